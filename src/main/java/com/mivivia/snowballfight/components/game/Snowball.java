package com.mivivia.snowballfight.components.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.multiplayer.SnowballPOJO;

/**
 * Drawable for a thrown snowball. It moves step by step along its path
 * and draws its shadow through the companion class SnowballShadow.
 */

public class Snowball extends Drawable {

    FullscreenActivity activity = null;

    /**
     * Fields
     */
    boolean movingLeft = true;
    Rect bounds = new Rect(0,0,0,0);
    SnowballShadow shadow = null;

    public boolean active = false;
    Bitmap bitmap = null;
    float x = 0.0f;
    float y = 0.0f;

    /**
     * Remaining steps. The count continues past 0 down to -50 while the snowball lies on the
     * ground.
     */
    int steps = 1000;
    /**
     * Set once at launch and used to scale the shadow offset.
     */
    int totalSteps = 0;

    public boolean landed = false;

    float power = 0f;

    int dx = 0;
    int dy = 0;
    boolean hit = false;
    int spare = 0;
    public long startTime = 0;
    int padding = 2;
    /**
     * Vertical movement per unit of horizontal movement; 0.5 moves y half as far as x.
     */
    double shadowFactor;
    public Snowball (Context c,  boolean movingLeft, float power, int x, int y, boolean hit){

        /**
         * Constructor that records the start time and offsets the position by the snowball height
         */

        startTime = System.currentTimeMillis();
        activity = (FullscreenActivity) c;
        this.movingLeft = movingLeft;
        // Moves the start point up and left by one snowball height.
        int snowballHeight = (int)activity.getResources().getDimension(R.dimen.snowballheight);

        if (activity.isTablet){
            // A thicker hit-box inset on tablets; the second constructor keeps 2.
            padding = 3;
        }
        shadowFactor = 0.5;
        this.x = x-snowballHeight;
        this.y = y-snowballHeight;
        this.bitmap = activity.figureImages.snowball;
        this.shadow = new SnowballShadow(activity.figureImages.snowballShadow, (int)this.x, (int)this.y);
        // Rounded to two decimals, so 0.456 becomes 0.46.
        this.power = (float) (Math.round (power*100.0)/100.0);
    }

    /**
     * Constructor without start time, with a compensation factor for the vertical movement
     * @param c
     * @param movingLeft
     * @param power
     * @param x
     * @param y
     * @param compensate
     */
    public Snowball(Context c,  boolean movingLeft, float power, int x, int y,double compensate){
        // With startTime 0, launch lifts a rightward throw's power to at least 0.3.
        startTime = 0;
        activity = (FullscreenActivity) c;
        this.movingLeft = movingLeft;

        // Scales the vertical ratio; compensate 2.0 gives 1.0.
        shadowFactor = 0.5*compensate;
        this.x = x;

        this.y = y;
        this.bitmap = activity.figureImages.snowball;
        this.shadow = new SnowballShadow(activity.figureImages.snowballShadow, (int)this.x,(int) this.y);
        this.power = power;
    }

    /**
     * Launch snowball
     */
    public void launch(){
        // The shadow starts 80 density-scaled pixels below the snowball.
        this.shadow.setPosition((int)x,(int) ((int)y+80*activity.density));
        updateBounds();
        active = true;
        if (power < 0.1){
            power = 0.1f;
        }

        if ((startTime == 0)&&(!movingLeft)&&(power<0.3)){
            power = 0.3f;
        }

        // Pixels per step; power 0.5 at density 2 gives 13.
        double xmove= (6+power)*activity.density;

        if (activity.isTablet){
            xmove = (9+power)*activity.density;
        }


        // Splits the throw length fieldWidth*power into steps. For example, 1000,
        // power 0.5 and xmove 13 give 500/13 = 38 steps, so dx is 494 and dy 247. A result of 0
        // makes the next advance put it on the ground at once.
        totalSteps = (int) ((int) (activity.fieldWidth*power)/xmove);

        steps = totalSteps;


        dx =  (int)(xmove*steps);
        dy = (int)(xmove*shadowFactor*steps);
        activity.playSound("swoosh");

    }

    /**
     * What to do when snowball hits character
     */
    public void onHit(CharacterHitBoxes hitBoxes){
        if (!movingLeft){
            active = false;
            landed = true;
            shadow.visible = false;
            // Stops at once; landed blocks advance, so the ground sprite is never swapped in.
            steps = -50;
            bounds = new Rect(0,0,0,0);
            activity.playSound("snowonground");
        } else {
            shadow.visible = false;
            // A body hit with more than two steps left ends in two steps covering four step
            // lengths. Otherwise one last step covers half a step length.
            if (hitsCharacter(hitBoxes) && steps>2){
                steps = 2;
                double xmove= (6+power)*activity.density;
                dx = (int)(xmove*4);
                dy = (int)(xmove*shadowFactor*4);

                bounds = new Rect(0,0,0,0);
            } else {
                steps = 1;
                double xmove= (6+power)*activity.density;
                dx = (int)(xmove*0.5);
                dy = (int)(xmove*shadowFactor*0.5);

                bounds = new Rect(0,0,0,0);
            }
            activity.gameStats.eagleEyeMissed = true;
            hit = true;
        }
    }

    /**
     * Move snowball to next step.
     */
    public void advance(){
        if (!this.landed) {
            if (steps>0){
                // Remaining distance divided by remaining steps. Integer remainders carry over, so
                // the step taken at steps == 1 covers all that is left.
                int stepdx = dx/steps;
                int stepdy = dy/steps;
                dx-=stepdx;
                dy-=stepdy;
                if (movingLeft) {
                    this.x -= stepdx;
                    this.y -= stepdy;
                } else {
                    this.x += stepdx;
                    this.y += stepdy;
                }
                // The shadow offset shrinks from 52 toward 10 density-scaled pixels as the steps
                // run out.
                this.shadow.setPosition((int)x,(int) (this.y + ((float) (steps)/totalSteps*42+10)*activity.density));
                updateBounds();
            } else {
                if (steps == 0){
                    this.bitmap = activity.figureImages.snowballSplash;
                    activity.playSound("snowonground");
                    activity.gameStats.eagleEyeMissed = true;
                    this.shadow.visible = false;
                    this.active = false;
                } else {
                    // The ground sprite lingers for 50 more calls before landed stops updates.
                    if (steps <= -50){
                        landed = true;
                    }
                }
            }
            steps--;

        }
    }

    /**
     * Returns whether snowball hits character
     * @param hitBoxes CharacterHitBox to check against
     * @return Whether the snowball's rectangle, four steps back along its path, intersects the hit boxes.
     */

    public boolean hitsCharacter(CharacterHitBoxes hitBoxes){
        Rect ll = new Rect();
        double xmove= (6+power)*activity.density;

        // The test box is shifted four step lengths toward smaller x and y, whichever way the
        // throw goes, and inset by padding on each side.
        int lx = (int) ((int)this.x-xmove*4);
        int ly = (int) ((int)this.y-xmove*shadowFactor*4);

        ll.bottom = (int) (ly+bitmap.getHeight()-padding*activity.density);
        ll.left = (int)(lx+padding*activity.density);
        ll.top = (int) (ly+padding*activity.density);
        ll.right = (int) (lx+bitmap.getWidth()-padding*activity.density);
        return hitBoxes.intersectsBody(ll);
    }

    /**
     * Stops the snowball at once and plays the punch sound
     */
    public void land(){
        this.active = false;
        activity.playSound("punch");
        this.shadow.visible = false;
        this.landed = true;
        this.bounds = new Rect(0,0,0,0);
    }

    /**
     * Update boundaries of the snowball
     */
    public void updateBounds(){
        // Inset by padding*density on every side of the bitmap.
        bounds.bottom = (int) (y+bitmap.getHeight()-padding*activity.density);
        bounds.left = (int) ((int)x+padding*activity.density);
        bounds.top = (int) ((int)y+padding*activity.density);
        bounds.right = (int) (x+bitmap.getWidth()-padding*activity.density);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, null);
        shadow.draw(canvas);

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Returns XY position relative to the screen size and power as SnowballPOJO
     * @return SnowballPOJO with power, x and y set
     */
    public SnowballPOJO toPojo(){
        SnowballPOJO snowballPOJO = new SnowballPOJO();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        snowballPOJO.strength = power;
        // Stored as fractions of the display size; x 540 on a 1080-wide display gives 0.5.
        snowballPOJO.xPos =  (this.x/width);
        snowballPOJO.yPos = (this.y/height);
        return snowballPOJO;
    }



}
