package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivivia.snowballfight.activity.FullscreenActivity;

/**
 * Rival opponent. Overrides the animations so its walk, throw and hit cycles use the rival
 * bitmaps, and it loses hit points instead of going down at once.
 */
public class RivalCharacter extends FieldCharacter {


    /*field which represents the amount of pixels that the character will*/
    /*move in a single movement step*/
    public static int walkSpeed = 3;

    /*field which represents the minimum amount of time (in ms) between 
    *  two movement steps
    */
    public static int walkDelay = 35;

    /*count of hits left for the rival character before it gets knocked-out*/
    int hitCount = 10;

    /*field which stores, when the character is in a light-hit state, what is the previous state of the character before the light-hit was executed*/
    GameCharacter.State stateBeforeLightHit = null;

    /**
     * Hitbox insets in density-independent units; updateHitBox scales them by activity.density.
     * throwsLeft is the number of snowballs still to throw in the current THROWING action, and
     * chooseNextAction sets it to 1..6.
     */
    short hitboxTop = 8, hitboxBottom = 15, hitboxLeft = 14, hitboxRight = 26, throwsLeft = 0;
    
    public RivalCharacter(PlayerField field, FullscreenActivity act)
    {
        super(field, act);
        sprite = activity.figureImages.juggerFigure;
    }

    @Override
    Bitmap getKoBitmap()
    {
        return activity.figureImages.juggerFigureKo;
    }

    /**
     * The rival throws PlayerSnowball objects, which handleHit answers with hitHard rather than
     * hit when they strike a non-rival FieldCharacter.
     */
    @Override
    void throwSnowball(float power, double compensate)
    {
        PlayerSnowball ball = new PlayerSnowball(activity, false, power, x, y, compensate);

        projectiles.add(ball);
        ball.launch();
    }

    @Override
    public void startWaiting(long length)
    {
        this.state = GameCharacter.State.WAITING;
        this.sprite = activity.figureImages.juggerFigure;
        this.waitUntil = System.currentTimeMillis() + length;
    }

    /**
     * Advances the dizzy cycle 1→2→3→4→1, entering at 1 from the idle frame. The frozen set is
     * used when frozen. Any sprite outside the cycle, such as dizzyStart, maps to 4, so the call
     * after that gives 1.
     */
    @Override
    Bitmap getDizzyBitmap()
    {
        Bitmap candidate;
        if (!frozen)
        {
            if (sprite.equals(activity.figureImages.juggerFigure) || sprite.equals(activity.figureImages.juggerFigureDizzy4))
                candidate = activity.figureImages.juggerFigureDizzy1;
            else if (sprite.equals(activity.figureImages.juggerFigureDizzy1))
                candidate = activity.figureImages.juggerFigureDizzy2;
            else if (sprite.equals(activity.figureImages.juggerFigureDizzy2))
                candidate = activity.figureImages.juggerFigureDizzy3;
            else
                candidate = activity.figureImages.juggerFigureDizzy4;

        }
        else
        {
            if (sprite.equals(activity.figureImages.juggerFigureFrozen) || sprite.equals(activity.figureImages.juggerFigureFrozenDizzy4))
                candidate = activity.figureImages.juggerFigureFrozenDizzy1;
            else if (sprite.equals(activity.figureImages.juggerFigureFrozenDizzy1))
                candidate = activity.figureImages.juggerFigureFrozenDizzy2;
            else if (sprite.equals(activity.figureImages.juggerFigureFrozenDizzy2))
                candidate = activity.figureImages.juggerFigureFrozenDizzy3;
            else
                candidate = activity.figureImages.juggerFigureFrozenDizzy4;
        }
        return candidate;
    }

    /**
     * Alternates the two winning frames; WINNING calls this every 200 ms.
     */
    @Override
    Bitmap getWinBitmap()
    {
        Bitmap candidate;
        if (sprite.equals(activity.figureImages.juggerFigureWinning1))
            candidate = activity.figureImages.juggerFigureWinning2;
        else
            candidate = activity.figureImages.juggerFigureWinning1;
        return candidate;
    }

    /**
     * One step of the throwing animation, called once per THROWING frame: idle → gathering →
     * throwing 1 → throwing 2 (launching a snowball) → idle.
     */
    @Override
    Bitmap getThrowBitmap()
    {
        Bitmap candidate = null;
        if (sprite.equals(activity.figureImages.juggerFigure))
            candidate = activity.figureImages.juggerFigureGathering;
        else if (sprite.equals(activity.figureImages.juggerFigureGathering))
            candidate = activity.figureImages.juggerFigureThrowing1;
        else if (sprite.equals(activity.figureImages.juggerFigureThrowing1))
        {
            // Power is raised to at least 0.6, so it lies in [0.6, 1). A value of exactly 0.6
            // still fails the power > 0.6 test in handleHit.
            float pr = (float) Math.random();
            if (pr < 0.6f)
                pr = 0.6f;
            throwSnowball(pr, field.maxX / field.maxY);
            candidate = activity.figureImages.juggerFigureThrowing2;
        }
        else
            candidate = activity.figureImages.juggerFigure;
        return candidate;
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawBitmap(sprite, x, y, null);

        if (state.equals(GameCharacter.State.DIZZY) || state.equals(GameCharacter.State.LIGHTHIT))
        {
            // Translucent background 50 dp wide, running from 15 dp to 5 dp above the sprite top.
            Paint barPaint = new Paint();
            barPaint.setAlpha(50);
            canvas.drawRect(new Rect(x, (int) (y - activity.density * 15), (int) (x + activity.density * 50), (int) (y - activity.density * 5)), barPaint);
            if (hitCount > 0)
            {
                // Bar width is hits left out of 10. For example, hitCount 4 at density 2 gives 0.4
                // × 100 = 40 px. Nothing is drawn at zero or below.
                float hitsLeftFraction = hitCount / 10.f;
                canvas.drawBitmap(activity.figureImages.powerBar, null, new Rect(x, (int) (y - activity.density * 15), (int) (x + hitsLeftFraction * (activity.density * 50)), (int) (y - activity.density * 5)), null);
            }
        }
    }

    @Override
    Bitmap getWalkBitmap()
    {
        Bitmap walkFrame;
        if (sprite.equals(activity.figureImages.juggerFigure))
            walkFrame = activity.figureImages.juggerFigureWalking1;
        else if (sprite.equals(activity.figureImages.juggerFigureWalking1))
            walkFrame = activity.figureImages.juggerFigureWalking2;
        else
            walkFrame = activity.figureImages.juggerFigure;
        return walkFrame;
    }

    @Override
    Bitmap getNormalBitmap()
    {
        return !frozen ? activity.figureImages.juggerFigure : activity.figureImages.juggerFigureFrozen;
    }

    /**
     * Sprite rectangle shrunk by the insets. At density 2 the left edge is x + 28 and the right
     * edge sits 52 px inside the sprite's right edge.
     */
    @Override
    public void updateHitBox()
    {
        this.hitBox.bottom = (int) (y + sprite.getHeight() - hitboxBottom * activity.density);
        this.hitBox.left = (int) (x + hitboxLeft * activity.density);
        this.hitBox.top = (int) (y + hitboxTop * activity.density);
        this.hitBox.right = (int) (x + sprite.getWidth() - hitboxRight * activity.density);
    }

    /**
     * Costs one hit point. While points remain, the rival is dizzy until 500 ms from now, and each
     * hit restarts that window. At zero it is knocked out.
     */
    @Override
    public void hit()
    {
        hitCount--;
        if (hitCount > 0)
        {
            // Coming from DIZZY or THROWING, frame may be past 0. Resetting it replays the dizzy
            // intro instead of continuing mid-sequence.
            if (state == GameCharacter.State.DIZZY || state == GameCharacter.State.THROWING)
            {
                this.sprite = getNormalBitmap();
                this.frame = 0;
            }

            activity.playSound("dizzy");
            this.state = GameCharacter.State.DIZZY;
            dizzyUntil = System.currentTimeMillis() + 500;
            nextFrameTime = System.currentTimeMillis();
        }
        else if (hitCount <= 0)
        {
            activity.playSound("faint");
            // The shift uses the size of the sprite being replaced, so it has to run before the
            // swap to the KO bitmap.
            this.x -= sprite.getWidth() * 0.65;
            y -= sprite.getHeight() * 0.2;
            this.sprite = getKoBitmap();
            nextFrameTime = System.currentTimeMillis();
            state = GameCharacter.State.KO;
        }
    }

    /**
     * Like hit, but costs two points, so hitCount can reach -1. On knock-out the sprite is left
     * alone and nextFrameTime is set 100 ms ahead, so updateState shows dizzyStart for about 100 ms
     * before the KO bitmap.
     */
    @Override
    public void hitHard()
    {
        hitCount -= 2;
        if (hitCount > 0)
        {
            if (state == GameCharacter.State.DIZZY || state == GameCharacter.State.THROWING)
            {
                this.sprite = getNormalBitmap();
                this.frame = 0;
            }

            activity.playSound("dizzy");
            this.state = GameCharacter.State.DIZZY;
            dizzyUntil = System.currentTimeMillis() + 500;
            nextFrameTime = System.currentTimeMillis();
        }
        else if (hitCount <= 0)
        {
            activity.playSound("faint");
            if (this instanceof FieldCharacter)
            {
                this.x -= sprite.getWidth() * 0.65;
                y -= sprite.getHeight() * 0.2;
            }
            nextFrameTime = System.currentTimeMillis() + 100;
            state = GameCharacter.State.KO;
        }
    }

    /**
     * One step toward (targetX, targetY). Dizzy and knocked-out characters do not move. Otherwise
     * the state becomes WALKING, whatever it was before.
     */
    @Override
    public void moveTowardTarget()
    {
        if (state.equals(GameCharacter.State.DIZZY) || state.equals(GameCharacter.State.KO))
            return;
        this.state = GameCharacter.State.WALKING;
        if (!atTarget())
        {
            // Steps are rate-limited by walkDelay. When updateState calls this, it overwrites
            // nextMoveTime with 40 ms right afterwards.
            if (nextMoveTime < System.currentTimeMillis())
            {
                float dx = targetX - x;
                float dy = targetY - y;
                int dist = (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                if (dist == 0)
                {
                    state = GameCharacter.State.NORMAL;
                    sprite = activity.figureImages.juggerFigure;
                }
                else
                {
                    // Number of remaining steps at walkSpeed × density pixels each. For example,
                    // at density 2 with dist 60, steps are 6 px, stepsLeft is 10, and each step
                    // covers a tenth of the offset. Steps are truncated to whole pixels, so a
                    // small offset on one axis may not change until the final snap.
                    int stepsLeft = (int) (dist / (walkSpeed * activity.density));
                    if (stepsLeft > 0)
                    {
                        float stepX = dx / stepsLeft;
                        float stepY = dy / stepsLeft;
                        x += (int) stepX;
                        y += (int) stepY;
                        if (this instanceof FieldCharacter)
                        {
                            // Coordinates below -250 jump to margin. Coordinates past the field's
                            // width or height are held at that edge.
                            if (x < -250)
                                x = margin;
                            if (x > field.getWidth())
                                x = field.getWidth();
                            if (y < -250)
                                y = margin;
                            if (y > field.getHeight())
                                y = field.getHeight();
                        }
                        this.updateHitBox();
                        nextMoveTime = System.currentTimeMillis() + walkDelay;
                    }
                    else
                    {
                        // Less than one step away, so snap to the target and stop walking.
                        x = targetX;
                        y = targetY;
                        this.updateHitBox();
                        this.state = GameCharacter.State.NORMAL;
                        nextMoveTime = System.currentTimeMillis() + walkDelay;
                    }
                }
            }
        }
        else
        {
            state = GameCharacter.State.NORMAL;
        }
    }

    @Override
    public void updateState()
    {
        // Per-tick state machine; nextFrameTime times each animated state's frames.
        switch (this.state)
        {
            case DIZZY:
                if (dizzyUntil > System.currentTimeMillis())
                {
                    // Frame 0 shows dizzyStart for 200 ms. Later frames step the dizzy cycle every
                    // 100 ms until dizzyUntil.
                    switch (this.frame)
                    {
                        case 0:
                            this.sprite = activity.figureImages.juggerFigureDizzyHit;
                            nextFrameTime = System.currentTimeMillis() + 200;
                            this.frame++;
                            break;
                        default:
                            if (nextFrameTime < System.currentTimeMillis())
                            {
                                sprite = getDizzyBitmap();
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
                // Frames 0-2 advance getThrowBitmap, which launches on leaving throwing 1; frame 3 ends
                // one throw. Delays are 200-400 ms after frames 0 and 1 and 250 ms after frame 2.
                if (nextFrameTime < System.currentTimeMillis())
                {
                    if (this.frame != 3)
                        this.sprite = getThrowBitmap();
                    int nextTime = 0;
                    switch (this.frame)
                    {
                        case 0:
                            nextTime = (int) (200 + Math.random() * 200);
                            break;
                        case 1:
                            nextTime = (int) (200 + Math.random() * 200);
                            break;
                        case 2:
                            nextTime = 250;
                            break;
                        default:
                            break;
                    }
                    nextFrameTime = System.currentTimeMillis() + nextTime;
                    if (this.frame != 3)
                        this.frame++;
                    else
                    {
                        // Restarting at frame 1 with throwing 1 launches the next snowball on the
                        // following tick. Both checks run in turn, so the decrement that reaches
                        // zero ends the action at once. An initial throwsLeft of 3 gives exactly 3
                        // throws.
                        if (throwsLeft > 0)
                        {
                            throwsLeft--;
                            this.frame = 1;
                            sprite = activity.figureImages.juggerFigureThrowing1;
                            nextFrameTime = System.currentTimeMillis() + (int) (100 + Math.random() * 200);
                        }
                        if (throwsLeft <= 0)
                        {
                            sprite = activity.figureImages.juggerFigure;
                            this.state = GameCharacter.State.NORMAL;
                            this.frame = 0;
                        }
                    }
                }
                break;
            case WALKING:
                // While walking, the sprite cycles through the walk bitmaps every 50 ms.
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
                // Shows dizzyStart until nextFrameTime, then the KO bitmap.
                if (nextFrameTime < System.currentTimeMillis())
                {
                    this.sprite = this.getKoBitmap();
                }
                else
                    this.sprite = activity.figureImages.juggerFigureDizzyHit;
                break;
            case WAITING:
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
            case LIGHTHIT:
                // Holds the light-hit pose until the 200 ms set by startLightHit pass, then
                // resumes the recorded state. That state's nextFrameTime has been overwritten in the
                // meantime.
                this.sprite = getLightHitBitmap();
                if (nextFrameTime < System.currentTimeMillis())
                    state = stateBeforeLightHit;
                break;
            // NORMAL and any other state: back to the idle pose and, unless frozen, a new action
            // chosen on the same tick.
            default:
                this.frame = 0;
                this.sprite = getNormalBitmap();
                if (!frozen)
                    chooseNextAction();
        }
    }

    /**
     * 55% throw a volley of 1-6 snowballs, 37% walk to a random point, 8% wait up to 1.5 s.
     */
    @Override
    public void chooseNextAction()
    {
        double pr = Math.random();
        if (pr < 0.55)
        {
            this.state = GameCharacter.State.THROWING;
            throwsLeft = (short) (1 + (int) (Math.random() * 6));
        }
        else if (pr < 0.92)
        {
            this.state = GameCharacter.State.WALKING;
            Point d = pickRandomPoint();
            this.sprite = getWalkBitmap();
            targetX = d.x;
            targetY = d.y;
        }
        else
        {
            waitUntil = (long) (System.currentTimeMillis() + 1500 * Math.random());
            this.state = GameCharacter.State.WAITING;
        }
    }

    /*function which returns the light-hit bitmap, frozen or not*/
    Bitmap getLightHitBitmap()
    {
        return !frozen ? activity.figureImages.juggerFigureDizzyHit2 : activity.figureImages.juggerFigureFrozenHit;
    }

    /**
     * Records the current state so LIGHTHIT can return to it. A light hit costs no hit points.
     */
    public void startLightHit()
    {
        this.stateBeforeLightHit = this.state;
        nextFrameTime = System.currentTimeMillis() + 200;
        this.state = GameCharacter.State.LIGHTHIT;
    }

    @Override
    public void freeze()
    {
        this.state = GameCharacter.State.NORMAL;
        this.sprite = activity.figureImages.juggerFigureFrozen;
    }
}
