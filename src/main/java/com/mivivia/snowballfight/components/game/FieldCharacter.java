package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.RawPlayerField;

/**
 * Base for characters on the field. Tracks a wait deadline and an optional splat that is shown
 * only once knocked out.
 */
public class FieldCharacter extends GameCharacter {

    /*field which specifies the timestamp until which the character keeps waiting*/
    long waitUntil = 0;

    /*extra item which shows the splat left by a knocked-out character*/
    ExtraItem splat = null;

    /**
     * Starts in WALKING with the idle sprite.
     */
    public FieldCharacter(RawPlayerField field, FullscreenActivity go)
    {
        super(field, go);
        this.sprite = activity.overlayHelper.idle;
        this.state = GameCharacter.State.WALKING;
    }

    private void maybeSpawnSplat()
    {
        // A splat appears with a 15% chance.
        if (Math.random() > 0.85)
        {
            splat = new ExtraItem(activity, field, x + margin - hitLeft, y + margin - hitTop);
        }
    }

    @Override
    Bitmap getKoBitmap()
    {
        return activity.overlayHelper.ko;
    }

    @Override
    void animate(float power, double angle)
    {
        Snowball ans = new Snowball(activity, false, power, x, y, angle);

        projectiles.add(ans);
        ans.launch();
    }

    /*function which initiates a waiting state*/
    public void startWaiting(long length)
    {
        this.state = GameCharacter.State.WAITING;
        this.sprite = activity.overlayHelper.idle;
        this.waitUntil = System.currentTimeMillis() + length;
    }

    /*function which checks if a point is on top of the splat left by this knocked-out enemy*/
    public boolean isPointOnSplat(int x, int y)
    {
        // The point is tested as a one-pixel rect. The result is false unless KO and a splat
        // exists.
        return state.equals(GameCharacter.State.KO) && splat != null ? splat.bounds.intersect(new Rect(x, y, x + 1, y + 1)) : false;
    }

    /*function which checks if a snowball has hit this object and updates the status of the object and bitmap accordingly.
     * returns false if projectile did not hit, true otherwise*/
    public boolean handleHit(Snowball item)
    {
        boolean handled = false;
        if (this.intersects(item.hitBox))
        {
            // Rivals have a power threshold. Above 0.6, a PlayerSnowball causes hitHard and any
            // other snowball causes hit; at 0.6 or less only a light hit follows. Other characters
            // take hitHard or hit whatever the power.
            if (this instanceof RivalCharacter)
            {
                if (item.power > 0.6)
                {
                    if (item instanceof PlayerSnowball)
                        hitHard();
                    else
                        hit();
                }
                else
                    ((RivalCharacter) this).startLightHit();
            }
            else
            {
                if (item instanceof PlayerSnowball)
                    hitHard();
                else
                    hit();
            }
            // Destroyed on every hit, light ones included, so one snowball cannot count twice.
            item.destroy();
            if (this.state.equals(GameCharacter.State.KO))
            {
                activity.gameView.overlayLayout.onEnemyHit(this);
                // A splat is only possible while players remain.
                if (activity.gameView.players.remainingPlayers() > 0)
                    maybeSpawnSplat();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    Bitmap getWalkBitmap()
    {
        Bitmap candidate;
        if (!selected)
        {
            if (sprite.equals(activity.overlayHelper.idle) || sprite.equals(activity.overlayHelper.walkD))
                candidate = activity.overlayHelper.walkA;
            else if (sprite.equals(activity.overlayHelper.walkA))
                candidate = activity.overlayHelper.walkB;
            else if (sprite.equals(activity.overlayHelper.walkB))
                candidate = activity.overlayHelper.walkC;
            else
                candidate = activity.overlayHelper.walkD;

        }
        else
        {
            if (sprite.equals(activity.overlayHelper.idleFlip) || sprite.equals(activity.overlayHelper.walkFlipD))
                candidate = activity.overlayHelper.walkFlipA;
            else if (sprite.equals(activity.overlayHelper.walkFlipA))
                candidate = activity.overlayHelper.walkFlipB;
            else if (sprite.equals(activity.overlayHelper.walkFlipB))
                candidate = activity.overlayHelper.walkFlipC;
            else
                candidate = activity.overlayHelper.walkFlipD;
        }
        return candidate;
    }

    @Override
    Bitmap getThrowBitmap()
    {
        Bitmap candidate;
        if (sprite.equals(activity.overlayHelper.throwA))
            candidate = activity.overlayHelper.throwB;
        else
            candidate = activity.overlayHelper.throwA;
        return candidate;
    }

    /**
     * Any sprite other than idle or winStepA launches a snowball with power in [0, 1). A throw
     * that starts from idleFlip therefore fires on its first frame.
     */
    @Override
    Bitmap getWinBitmap()
    {
        Bitmap candidate = null;
        if (sprite.equals(activity.overlayHelper.idle))
            candidate = activity.overlayHelper.winStepA;
        else if (sprite.equals(activity.overlayHelper.winStepA))
            candidate = activity.overlayHelper.winStepB;
        else
        {
            float pr = (float) Math.random();
            animate(pr, field.maxX / field.maxY);
            candidate = activity.overlayHelper.winStepC;
        }
        return candidate;
    }

    /**
     * Walking frames cycle idle → walkStepA → walkStepB → idle. Any other sprite returns to idle.
     */
    @Override
    Bitmap getHitBitmap()
    {
        Bitmap candidate;
        if (sprite.equals(activity.overlayHelper.idle))
            candidate = activity.overlayHelper.walkStepA;
        else if (sprite.equals(activity.overlayHelper.walkStepA))
            candidate = activity.overlayHelper.walkStepB;
        else
            candidate = activity.overlayHelper.idle;
        return candidate;
    }

    @Override
    public void drawKo(Canvas canva)
    {
        if (state.equals(GameCharacter.State.KO))
        {
            canva.drawBitmap(sprite, x, y, null);
        }
    }

    @Override
    Bitmap getDizzyBitmap()
    {
        return !selected ? activity.overlayHelper.idle : activity.overlayHelper.idleFlip;
    }

    /*function which draws the splat left by this field character*/
    public void drawSplat(Canvas canva)
    {
        if (state.equals(GameCharacter.State.KO) && splat != null)
            splat.draw(canva);
    }

    @Override
    public void updateState()
    {
        switch (this.state)
        {
            case DIZZY:
                if (dizzyUntil > System.currentTimeMillis())
                {
                    switch (this.frame)
                    {
                        case 0:
                            if (!selected)
                                this.sprite = activity.overlayHelper.dizzy;
                            else
                                this.sprite = activity.overlayHelper.dizzyFlip;
                            this.koTime = System.currentTimeMillis() + 200;
                            this.frame++;
                            break;
                        default:
                            if (koTime < System.currentTimeMillis())
                            {
                                this.sprite = getWalkBitmap();
                                koTime = System.currentTimeMillis() + 100;

                            }
                            break;
                    }
                }
                else
                {
                    this.frame = 0;
                    this.state = GameCharacter.State.NORMAL;
                }
                break;
            // Four frames with 500-700 ms, 500-1500 ms and 400 ms delays, then back to NORMAL; one
            // snowball per action.
            case THROWING:
                if (koTime < System.currentTimeMillis())
                {
                    if (this.frame != 3)
                        this.sprite = getWinBitmap();
                    int nextTime = 0;
                    switch (this.frame)
                    {
                        case 0:
                            nextTime = (int) (500 + 200 * Math.random());
                            break;
                        case 1:
                            nextTime = (int) (500 + 1000 * Math.random());
                            break;
                        case 2:
                            nextTime = 400;
                            break;
                        default:
                            break;
                    }
                    koTime = System.currentTimeMillis() + nextTime;
                    if (this.frame != 3)
                        this.frame++;
                    else
                    {
                        this.frame = 0;
                        this.state = GameCharacter.State.NORMAL;
                    }
                }
                break;
            case WALKING:
                if (koTime < System.currentTimeMillis())
                {
                    sprite = getHitBitmap();
                    koTime = System.currentTimeMillis() + 50;
                }
                if (nextMoveTime < System.currentTimeMillis())
                {
                    moveTowardTarget();
                    nextMoveTime = System.currentTimeMillis() + 40;
                }
                break;
            case KO:

                // Reference check so the offset applies once. After the KO bitmap is set, this
                // block is skipped.
                if (sprite != this.getKoBitmap())
                {
                    if (koTime < System.currentTimeMillis())
                    {
                        // Shifts by 35% of the KO bitmap's width and 20% of its height before the
                        // swap.
                        x -= activity.overlayHelper.ko.getWidth() * 0.35;
                        y -= activity.overlayHelper.ko.getHeight() * 0.2;
                        this.sprite = getKoBitmap();
                    }
                    else
                        this.sprite = activity.overlayHelper.dizzy;
                }
                break;
            case WAITING:
                if (waitUntil < System.currentTimeMillis())
                    this.state = GameCharacter.State.NORMAL;
                break;
            case WINNING:
                if (koTime < System.currentTimeMillis())
                {
                    koTime = System.currentTimeMillis() + 200;
                    sprite = this.getThrowBitmap();
                }
                break;
            default:
                this.frame = 0;
                this.sprite = getDizzyBitmap();
                if (!selected)
                    chooseNextAction();

        }
    }

    /**
     * 45% throw, 35% walk to a random point, 20% wait up to 2 s.
     */
    public void chooseNextAction()
    {
        double pr = Math.random();
        if (pr < 0.45)
            this.state = GameCharacter.State.THROWING;
        else if (pr < 0.8)
        {
            this.state = GameCharacter.State.WALKING;
            Point d = pickRandomPoint();
            targetX = d.x;
            targetY = d.y;
        }
        else
        {
            waitUntil = (long) (+System.currentTimeMillis() + 2000 * Math.random());
            this.state = GameCharacter.State.WAITING;
        }
    }

    /*function which resets the status of the object*/
    public void reset()
    {
        this.state = GameCharacter.State.NORMAL;
        this.sprite = activity.overlayHelper.idleFlip;
    }

    /**
     * Rejection sampling: draws points in the field's width × height until isInsideField accepts
     * one. The field has to be a PlayerField, otherwise the cast throws ClassCastException. If no
     * point inside is ever drawn, this does not return.
     */
    protected Point pickRandomPoint()
    {
        Point d = new Point();
        int h = 0;
        do
        {
            h = field.getHeight();
            d.x = (int) (field.getWidth() * Math.random());
            d.y = (int) (Math.random() * h);
        } while (!((PlayerField) field).isInsideField(d));
        return d;
    }

    public void updateSplat()
    {
        if (splat != null)
            splat.collect();
    }
}
