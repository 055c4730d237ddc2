/*
 * An opponent figure on the playing field, driven by updateState once per tick as a timed state
 * machine: it walks to random points inside the field, throws snowballs, waits, turns dizzy when
 * hit, lies knocked out, or cheers. The current sprite doubles as the animation cursor, because
 * each get…Bitmap method picks the next frame by comparing it with the sprite now shown.
 * Timestamps from System.currentTimeMillis (nextFrameTime, nextMoveTime, dizzyUntil, waitUntil)
 * pace each state. handleHit applies snowball collisions; on knock-out it notifies the player
 * field and may leave a splat item that can later be drawn, tested against points and collected.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.RawPlayerField;

public class FieldCharacter extends GameCharacter {

    /*field which specifies the timestamp until which the character keeps waiting*/
    long waitUntil = 0;

    /*extra item which shows the splat left by a knocked-out character*/
    ExtraItem splat = null;

    public FieldCharacter(RawPlayerField field, FullscreenActivity activity)
    {
        super(field, activity);
        this.sprite = activity.figureImages.opponentFigure;
        this.state = GameCharacter.State.WALKING;
    }

    private void maybeSpawnSplat()
    {
        // Math.random returns a value in [0, 1), so a splat appears on roughly 15% of calls.
        if (Math.random() > 0.85)
        {
            splat = new ExtraItem(activity, field, x + margin - hitLeft, y + margin - hitTop);
        }
    }

    @Override
    Bitmap getKoBitmap()
    {
        return activity.figureImages.opponentFigureKo;
    }

    @Override
    void throwSnowball(float power, double compensate)
    {
        Snowball ball = new Snowball(activity, false, power, x, y, compensate);

        projectiles.add(ball);
        ball.launch();
    }

    /*function which initiates a waiting state*/
    public void startWaiting(long length)
    {
        // Resets the sprite to the idle frame so the figure stands still; updateState returns it
        // to NORMAL once waitUntil has passed.
        this.state = GameCharacter.State.WAITING;
        this.sprite = activity.figureImages.opponentFigure;
        this.waitUntil = System.currentTimeMillis() + length;
    }

    /*function which checks if a point is on top of the splat left by this knocked-out enemy*/
    public boolean isPointOnSplat(int x, int y)
    {
        // The && binds tighter than ?:, so the test runs only when the character is KO and has a
        // splat; the point becomes a 1×1 rectangle for Rect.intersects.
        return state.equals(GameCharacter.State.KO) && splat != null ? Rect.intersects(splat.bounds, new Rect(x, y, x + 1, y + 1)) : false;
    }

    /*function which checks if a snowball has hit this object and updates the status of the object and bitmap accordingly.
     * returns false if projectile did not hit, true otherwise*/
    public boolean handleHit(Snowball item)
    {
        boolean handled = false;
        // A RivalCharacter takes damage only from balls with power above 0.6, and a PlayerSnowball
        // calls hitHard; weaker balls trigger only a light-hit pose.
        if (this.intersects(item.bounds))
        {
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
            // Landing happens for every intersecting ball, light hits included, so one ball is
            // consumed by its first target.
            item.land();
            // The state is checked after the hit is applied, so the hit that knocks the character
            // out is the one reported to the player field.
            if (this.state.equals(GameCharacter.State.KO))
            {
                activity.gameView.playerField.onEnemyHit(this);
                if (activity.gameView.session.getAmmo() > 0)
                    maybeSpawnSplat();
            }
            handled = true;
        }
        // Also true for a light hit that did no damage; false only when the ball missed.
        return handled;
    }

    @Override
    Bitmap getDizzyBitmap()
    {
        Bitmap candidate;
        // Advances the dizzy cycle 1→2→3→4→1, entering at 1 from the idle frame, with the frozen
        // set used when frozen. Any other sprite, such as the hit frame from DIZZY frame 0, maps
        // to 4, so the following call gives 1.
        if (!frozen)
        {
            if (sprite.equals(activity.figureImages.opponentFigure) || sprite.equals(activity.figureImages.opponentFigureDizzy4))
                candidate = activity.figureImages.opponentFigureDizzy1;
            else if (sprite.equals(activity.figureImages.opponentFigureDizzy1))
                candidate = activity.figureImages.opponentFigureDizzy2;
            else if (sprite.equals(activity.figureImages.opponentFigureDizzy2))
                candidate = activity.figureImages.opponentFigureDizzy3;
            else
                candidate = activity.figureImages.opponentFigureDizzy4;

        }
        else
        {
            if (sprite.equals(activity.figureImages.opponentFigureFrozen) || sprite.equals(activity.figureImages.opponentFigureFrozenDizzy4))
                candidate = activity.figureImages.opponentFigureFrozenDizzy1;
            else if (sprite.equals(activity.figureImages.opponentFigureFrozenDizzy1))
                candidate = activity.figureImages.opponentFigureFrozenDizzy2;
            else if (sprite.equals(activity.figureImages.opponentFigureFrozenDizzy2))
                candidate = activity.figureImages.opponentFigureFrozenDizzy3;
            else
                candidate = activity.figureImages.opponentFigureFrozenDizzy4;
        }
        return candidate;
    }

    @Override
    Bitmap getWinBitmap()
    {
        Bitmap candidate;
        // Alternates the two winning frames; the WINNING case calls this every 200 ms.
        if (sprite.equals(activity.figureImages.opponentFigureWinning1))
            candidate = activity.figureImages.opponentFigureWinning2;
        else
            candidate = activity.figureImages.opponentFigureWinning1;
        return candidate;
    }

    /**
     * Any sprite other than idle or gathering launches a snowball with power in [0, 1). A throw
     * that starts from the frozen idle sprite therefore fires on its first frame.
     */
    @Override
    Bitmap getThrowBitmap()
    {
        Bitmap candidate = null;
        // In updateState, frames 0, 1 and 2 each call this once, so from idle the third call
        // launches the ball.
        if (sprite.equals(activity.figureImages.opponentFigure))
            candidate = activity.figureImages.opponentFigureGathering;
        else if (sprite.equals(activity.figureImages.opponentFigureGathering))
            candidate = activity.figureImages.opponentFigureThrowingStart;
        else
        {
            float pr = (float) Math.random();
            throwSnowball(pr, field.maxX / field.maxY);
            candidate = activity.figureImages.opponentFigureThrowingFinish;
        }
        return candidate;
    }

    @Override
    Bitmap getWalkBitmap()
    {
        Bitmap candidate;
        // Cycles idle → walking 1 → walking 2 → idle.
        if (sprite.equals(activity.figureImages.opponentFigure))
            candidate = activity.figureImages.opponentFigureWalking1;
        else if (sprite.equals(activity.figureImages.opponentFigureWalking1))
            candidate = activity.figureImages.opponentFigureWalking2;
        else
            candidate = activity.figureImages.opponentFigure;
        return candidate;
    }

    @Override
    public void drawKo(Canvas canvas)
    {
        if (state.equals(GameCharacter.State.KO))
        {
            canvas.drawBitmap(sprite, x, y, null);
        }
    }

    @Override
    Bitmap getNormalBitmap()
    {
        return !frozen ? activity.figureImages.opponentFigure : activity.figureImages.opponentFigureFrozen;
    }

    /*function which draws the splat left by this field character*/
    public void drawSplat(Canvas canvas)
    {
        if (state.equals(GameCharacter.State.KO) && splat != null)
            splat.draw(canvas);
    }

    /**
     * Called once per tick. A NORMAL character falls through to the default branch, which picks a
     * new action on the same tick.
     */
    public void updateState()
    {
        switch (this.state)
        {
            case DIZZY:
                // Frame 0 shows the hit frame for 200 ms; later frames step the dizzy cycle every
                // 100 ms until dizzyUntil, then frame resets to 0 and the state returns to NORMAL.
                if (dizzyUntil > System.currentTimeMillis())
                {
                    switch (this.frame)
                    {
                        case 0:
                            if (!frozen)
                                this.sprite = activity.figureImages.opponentFigureHit;
                            else
                                this.sprite = activity.figureImages.opponentFigureFrozenHit;
                            this.nextFrameTime = System.currentTimeMillis() + 200;
                            this.frame++;
                            break;
                        default:
                            if (nextFrameTime < System.currentTimeMillis())
                            {
                                this.sprite = getDizzyBitmap();
                                nextFrameTime = System.currentTimeMillis() + 100;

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
            case THROWING:
                if (nextFrameTime < System.currentTimeMillis())
                {
                    // Delays are 500–700 ms after frame 0, 500–1500 ms after frame 1 and 400 ms
                    // after frame 2, the frame that launches. Frame 3 adds no delay and only ends
                    // the action, so a throw from idle takes four timed ticks: gathering, start,
                    // launch, end.
                    if (this.frame != 3)
                        this.sprite = getThrowBitmap();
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
                    nextFrameTime = System.currentTimeMillis() + nextTime;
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
                // The walk animation advances every 50 ms and a movement step runs every 40 ms,
                // each on its own timestamp.
                if (nextFrameTime < System.currentTimeMillis())
                {
                    sprite = getWalkBitmap();
                    nextFrameTime = System.currentTimeMillis() + 50;
                }
                if (nextMoveTime < System.currentTimeMillis())
                {
                    moveTowardTarget();
                    nextMoveTime = System.currentTimeMillis() + 40;
                }
                break;
            case KO:

                // The shift runs only once, because afterward the sprite equals the KO bitmap and
                // this branch is skipped. For example, with a 100×80 KO bitmap, x moves left by 35
                // and y moves up by 16. Until nextFrameTime passes, the hit frame is shown.
                if (sprite != this.getKoBitmap())
                {
                    if (nextFrameTime < System.currentTimeMillis())
                    {
                        x -= activity.figureImages.opponentFigureKo.getWidth() * 0.35;
                        y -= activity.figureImages.opponentFigureKo.getHeight() * 0.2;
                        this.sprite = getKoBitmap();
                    }
                    else
                        this.sprite = activity.figureImages.opponentFigureHit;
                }
                break;
            case WAITING:
                // Any value of waitUntil that has already passed ends the wait on the next tick.
                if (waitUntil < System.currentTimeMillis())
                    this.state = GameCharacter.State.NORMAL;
                break;
            case WINNING:
                if (nextFrameTime < System.currentTimeMillis())
                {
                    nextFrameTime = System.currentTimeMillis() + 200;
                    sprite = this.getWinBitmap();
                }
                break;
            default:
                // A frozen character stays idle here, because no new action is chosen while
                // frozen.
                this.frame = 0;
                this.sprite = getNormalBitmap();
                if (!frozen)
                    chooseNextAction();

        }
    }

    public void chooseNextAction()
    {
        // Gives 45% throwing, 35% walking to a random in-field point, and 20% waiting for up to 2
        // s.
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
            waitUntil = (long) (System.currentTimeMillis() + 2000 * Math.random());
            this.state = GameCharacter.State.WAITING;
        }
    }

    /*function which shows the character frozen*/
    public void freeze()
    {
        // The next NORMAL tick replaces this sprite with getNormalBitmap, which shows the frozen
        // frame only if the frozen flag is set.
        this.state = GameCharacter.State.NORMAL;
        this.sprite = activity.figureImages.opponentFigureFrozen;
    }

    protected Point pickRandomPoint()
    {
        // Rejection sampling: it draws x in [0, width) and y in [0, height) until isInsideField
        // accepts the point. The cast requires the field to be a PlayerField.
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
        // The splat reference is kept after collect, so drawSplat and isPointOnSplat keep using it
        // while the character is KO.
        if (splat != null)
            splat.collect();
    }
}
