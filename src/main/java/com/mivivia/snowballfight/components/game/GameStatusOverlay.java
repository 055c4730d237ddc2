/*
 * Shows a full-screen overlay that darkens the game and displays the pause, level-result and
 * multiplayer round or match screens, each with back and forward buttons. Each show method sets
 * state to APPEARING, stores the target screen in nextState, sets the button hit rectangles and
 * starts sounds and ad placement. draw is called repeatedly and first runs fadeIn, which darkens
 * the background over several ticks and then copies nextState into state. After that, draw paints
 * the chosen screen on every frame. Touch code tests points with isBackHit and isForwardHit, swaps
 * button images with the press and release methods, and calls handleBackClick or
 * handleForwardClick, which branch on state and call hide. The hit rectangles are set by
 * layoutButtons or layoutBackOnly and must match where the draw methods place the bitmaps.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

/**
 * Drawable part of the game user interface, draws overlays for level-won, level-lost, paused and the like
 */

public class GameStatusOverlay extends Drawable {

    /**
     * Some state variables. state is the current state, nextState is the state to which the UI transitions after some animation finished.
     */
    State state = State.INVISIBLE;
    /**
     * Each show method sets this together with state = APPEARING; fadeIn copies it into state once
     * the background is dark enough.
     */
    State nextState = State.INVISIBLE;

    /**
     * pressBack sets this to true and releaseBack (also through releaseButtons) sets it to false;
     * pressForward and releaseForward handle forwardPressed the same way.
     */
    public boolean backPressed = false;
    public boolean forwardPressed = false;

    FullscreenActivity activity;
    Paint backgroundPaint;
    Paint textShadowPaint;
    Paint subtitlePaint;
    Paint highlightPaint;
    Paint titlePaint;
    String pausedText, levelCompleteText, gameOverText, roundLabel, roundWonText, roundLabelFailed;
    String roundLostText, gameWonText, gameLostText;

    String bannerText;
    private String youLabel;

    /**
     * Side length in pixels of the square button bitmaps; both layout methods use it, so the hit
     * rectangles have the same size as the drawn buttons.
     */
    int buttonSize;

    Bitmap forwardButton;
    Bitmap backButton;
    Bitmap coinIcon;
    /**
     * fadeIn raises this by 10 on each tick, and only hide sets it back to 0; lastFadeTime holds
     * the time of the last tick in milliseconds.
     */
    int fadeAlpha = 0;
    long lastFadeTime = 0;

    /**
     * Rectangles for hit-detection of the buttons
     */
    Rect forwardBounds = new Rect(0,0,0,0), backBounds = new Rect(0,0,0,0);

    /**
     * Set once in the constructor; every layout and drawing position is a fraction of these two
     * values.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Constructor
     * @param activity
     * @param screenWidth
     * @param screenHeight
     */
    public GameStatusOverlay(FullscreenActivity activity, int screenWidth, int screenHeight){
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.backgroundPaint = new Paint();
        backgroundPaint.setColor(0xff000000);
        // The alpha starts at 0, so the overlay stays transparent until fadeIn raises it.
        backgroundPaint.setAlpha(0);
        this.textShadowPaint = new Paint();
        this.textShadowPaint.setColor(0xff000000);
        this.textShadowPaint.setTextSize(activity.getResources().getDimension(R.dimen.statusbarshadowtextsize));
        this.textShadowPaint.setTypeface(FullscreenActivity.typeface);
        this.textShadowPaint.setAlpha(192);
        // Every text paint uses CENTER alignment, so drawText at screenWidth / 2 centres the line
        // horizontally.
        this.textShadowPaint.setTextAlign(Paint.Align.CENTER);

        this.titlePaint = new Paint();
        this.titlePaint.setColor(0xffffffff);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);
        this.titlePaint.setTypeface(FullscreenActivity.typeface);
        this.titlePaint.setTextSize(activity.getResources().getDimension(R.dimen.statusbartextsize));
        this.subtitlePaint = new Paint();
        this.subtitlePaint.setColor(0xffffffff);
        this.subtitlePaint.setTextAlign(Paint.Align.CENTER);
        this.subtitlePaint.setTypeface(FullscreenActivity.typeface);
        this.subtitlePaint.setTextSize(activity.getResources().getDimension(R.dimen.statusbartextsizesmall));

        this.highlightPaint = new Paint();
        // Yellow paint, used only for bannerText on the level-failed screen.
        this.highlightPaint.setColor(0xffffff00);
        this.highlightPaint.setTextAlign(Paint.Align.CENTER);
        this.highlightPaint.setTypeface(FullscreenActivity.typeface);
        this.highlightPaint.setTextSize(activity.getResources().getDimension(R.dimen.statusbartextsizesmall));
        pausedText = activity.getResources().getString(R.string.gamepaused);
        levelCompleteText = activity.getResources().getString(R.string.levelcomplete);
        gameOverText = activity.getResources().getString(R.string.gameover);
        roundLabel =activity.getResources().getString(R.string.multiplayerround);
        roundWonText = activity.getResources().getString(R.string.multiplayerroundwon);
        roundLabelFailed = activity.getResources().getString(R.string.multiplayerround);
        roundLostText = activity.getResources().getString(R.string.multiplayerroundlost);
        // The match-won and match-lost titles are built once here, joining the game label and the
        // round-won or round-lost text with a space.
        gameWonText = activity.getResources().getString(R.string.multiplayergame)+ " "  +activity.getResources().getString(R.string.multiplayerroundwon);
        gameLostText = activity.getResources().getString(R.string.multiplayergame) +" " +  activity.getResources().getString(R.string.multiplayerroundlost);
        bannerText = "";
        youLabel = activity.getResources().getString(R.string.multiplayeryou);

        // Both button images are scaled to a buttonSize square to agree with the hit rectangles;
        // pressBack and the other press and release methods scale their replacements the same way.
        buttonSize = (int)activity.getResources().getDimension(R.dimen.bottomnavigation_buttons);
        forwardButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.buttonforward),
                                                                            buttonSize,
                                                                            buttonSize,
                                                                            true);

        backButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.buttoback),
                                                buttonSize,
                                                buttonSize,
                                                true);

        // The coin icon keeps its resource size and, unlike the buttons, is not scaled.
        coinIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coins_small);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    /**
     * Determine banner text (whether the new high score text is displayed)
     * @param score
     */
    private void updateBanner(int score){


        // A score equal to minHighScore counts as a new high score. A score of 0 never does, even
        // when minHighScore is 0.
        if ((score >= activity.minHighScore) && (score > 0)){
            bannerText = activity.getResources().getString(R.string.newhighscore);
        } else {
            bannerText = "";
        }
    }

    /**
     * Draw paused multiplayer screen
     * @param canvas
     */
    private void drawPausedMultiplayer(Canvas canvas){
        // backgroundPaint still has the alpha fadeIn left on it, so every screen is drawn over the
        // darkened game.
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
        canvas.drawText(pausedText, screenWidth / 2, screenHeight * 0.15f, titlePaint);
        // The score line reads name, youLabel, then "local:opponent" and the opponent name;
        // youLabel follows the name with no space. The session, its field and the peer's
        // configuration must be non-null whenever a multiplayer state is drawn.
        canvas.drawText(activity.multiplayerSession.deviceConfiguration.playerName +youLabel + " " + activity.multiplayerSession.roundsWon+ ":"+ activity.multiplayerSession.roundsLost + " " + activity.multiplayerSession.field.deviceConfig.playerName , screenWidth / 2, screenHeight * 0.25f, subtitlePaint);
        // These positions must match layoutButtons, which showPausedMultiplayer calls. With width
        // 1000 and buttonSize 100, back is drawn at x 350 and forward at x 575.
        canvas.drawBitmap(backButton, screenWidth / 2 - buttonSize * 1.5f, screenHeight * 0.75f, null);
        canvas.drawBitmap(forwardButton, screenWidth / 2 + buttonSize * 0.75f, screenHeight * 0.75f, null);
    }

    /**
     * Draw multiplayer game won screen
     * @param canvas
     */
    private void drawMultiplayerWon(Canvas canvas){
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
        canvas.drawText(gameWonText, screenWidth / 2, screenHeight * 0.15f, titlePaint);
        canvas.drawText(activity.multiplayerSession.deviceConfiguration.playerName + youLabel + " " + activity.multiplayerSession.roundsWon+ ":"+ activity.multiplayerSession.roundsLost + " " + activity.multiplayerSession.field.deviceConfig.playerName , screenWidth / 2, screenHeight * 0.25f, subtitlePaint);
        // The back button is centred, matching layoutBackOnly, which showMultiplayerWon calls;
        // buttonSize / 2 is integer division.
        canvas.drawBitmap(backButton, screenWidth / 2-buttonSize/2, screenHeight * 0.75f, null);
    }

    /**
     * Draw multiplayer game lost screen
     * @param canvas
     */
    private void drawMultiplayerLost(Canvas canvas){
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);

        canvas.drawText(gameLostText, screenWidth / 2, screenHeight * 0.15f, titlePaint);
        canvas.drawText(activity.multiplayerSession.deviceConfiguration.playerName + youLabel + " " + activity.multiplayerSession.roundsWon+ ":"+ activity.multiplayerSession.roundsLost + " " + activity.multiplayerSession.field.deviceConfig.playerName , screenWidth / 2, screenHeight * 0.25f, subtitlePaint);
        canvas.drawBitmap(backButton, screenWidth / 2-buttonSize/2, screenHeight * 0.75f, null);
    }

    /**
     * Draw multiplayer round won screen
     * @param canvas
     */
    private void drawRoundWon(Canvas canvas){
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
        // The title joins roundLabel, currentRound and roundWonText with no spaces added between
        // them.
        canvas.drawText(roundLabel + activity.multiplayerSession.currentRound + roundWonText, screenWidth / 2, screenHeight * 0.15f, titlePaint);
        canvas.drawText(activity.multiplayerSession.deviceConfiguration.playerName + youLabel+ " " + activity.multiplayerSession.roundsWon+ ":"+ activity.multiplayerSession.roundsLost + " " + activity.multiplayerSession.field.deviceConfig.playerName , screenWidth / 2, screenHeight * 0.25f, subtitlePaint);
        canvas.drawBitmap(backButton, screenWidth / 2 - buttonSize * 1.5f, screenHeight * 0.75f, null);
        canvas.drawBitmap(forwardButton, screenWidth / 2 + buttonSize * 0.75f, screenHeight * 0.75f, null);
    }

    /**
     * Draw multiplayer round lost screen
     * @param canvas
     */
    private void drawRoundLost(Canvas canvas){
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
       canvas.drawText(roundLabelFailed + activity.multiplayerSession.currentRound + roundLostText, screenWidth / 2, screenHeight * 0.15f, titlePaint);
        canvas.drawText(activity.multiplayerSession.deviceConfiguration.playerName +youLabel + " " + activity.multiplayerSession.roundsWon+ ":"+ activity.multiplayerSession.roundsLost + " " + activity.multiplayerSession.field.deviceConfig.playerName , screenWidth / 2, screenHeight * 0.25f, subtitlePaint);
        canvas.drawBitmap(backButton, screenWidth / 2 - buttonSize * 1.5f, screenHeight * 0.75f, null);
        canvas.drawBitmap(forwardButton, screenWidth / 2 + buttonSize * 0.75f, screenHeight * 0.75f, null);
    }

    /**
     * Lay out buttons
     */
    public void layoutButtons() {
        // Example: screenWidth 1000, screenHeight 600 and buttonSize 100 give back
        // (350,450)-(450,550) and forward (575,450)-(675,550), the same places the two-button
        // screens draw the bitmaps.
        backBounds = new Rect((int) (screenWidth / 2 - buttonSize * 1.5f),
                (int) (screenHeight * 0.75f),
                (int) (screenWidth / 2 - buttonSize * 1.5f + buttonSize),
                (int) (screenHeight * 0.75f + buttonSize));
        forwardBounds = new Rect((int) (screenWidth / 2 + buttonSize * 0.75),
                (int) (screenHeight * 0.75),
                (int) (screenWidth / 2 + buttonSize * 0.75 + buttonSize),
                (int) (screenHeight * 0.75 + buttonSize));
    }

    /**
     * Fade in animation
     * @param canvas
     */
    public void fadeIn(Canvas canvas) {
        // At most one tick runs per 50 ms, whatever the frame rate. From 0, the alpha reaches 150
        // on the 15th tick, and the 16th tick (160) switches to nextState, so the fade takes about
        // 800 ms. The target screen keeps alpha 150. Because lastFadeTime starts at 0, the very
        // first call ticks at once.
        if (System.currentTimeMillis() - lastFadeTime > 50) {
            fadeAlpha += 10;
            lastFadeTime = System.currentTimeMillis();
            if (fadeAlpha <=150) {
                backgroundPaint.setAlpha(fadeAlpha);
            } else {
                // If hide did not reset fadeAlpha beforehand, the first tick already goes past 150
                // and the switch happens immediately.
                state = nextState;
            }
        }
        // The rectangle is drawn on every call, whether or not it ticked, so the darkening stays
        // visible between ticks.
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
    }

    /**
     * Determine if forward-button is hit
     * @param x
     * @param y
     * @return
     */
    public boolean isForwardHit(int x, int y){
        // The 1x1 rectangle at the point intersects only when left <= x < right and top <= y <
        // bottom. The empty rectangle set by layoutBackOnly never matches, so this returns false
        // on back-only screens.
        return forwardBounds.intersects(x, y, x + 1, y + 1);
    }

    /**
     * Restores the two-button hit rectangles and replaces any back-only layout.
     */
    public void refreshLayout(){
        layoutButtons();
    }

    /**
     * Level passed screen
     * @param canvas
     */
    public void drawLevelPassed(Canvas canvas) {
        canvas.drawRect(0, 0, screenWidth, screenHeight, backgroundPaint);
        canvas.drawText(this.levelCompleteText, screenWidth / 2, screenHeight * 0.15f,this.titlePaint);
        // Shows the coins earned in this level; showLevelPassed already passed the same amount to
        // gameStats.addCoins.
        canvas.drawText("+" + activity.gameView.session.getCoinsEarned(), screenWidth / 2, screenHeight * 0.25f, subtitlePaint);
        // screenWidth / 2 is integer division before the 1.1f factor, so a width of 1000 puts the
        // icon at x 550, just right of the centred number.
        canvas.drawBitmap(coinIcon, screenWidth / 2 * 1.1f, screenHeight * 0.2f, null);
        drawCoinScore(canvas);
        canvas.drawBitmap(backButton, screenWidth / 2 - buttonSize * 1.5f, screenHeight * 0.75f, null);
        canvas.drawBitmap(forwardButton, screenWidth / 2 + buttonSize * 0.75f, screenHeight * 0.75f, null);
    }

    /**
     * Determine if back-button is hit
     * @param x
     * @param y
     * @return
     */
    public boolean isBackHit(int x, int y){
        return backBounds.intersects(x, y, x + 1, y + 1);
    }

    /**
     *  Screen design only has back button displayed in center of screen
     */
    public void layoutBackOnly(){
        // Example: width 1000 and buttonSize 100 give x from 450 to 550, starting at 75% of the
        // height and extending buttonSize downward.
        backBounds = new Rect(screenWidth / 2 - buttonSize / 2,
                (int) (screenHeight * 0.75f),
                screenWidth / 2 - buttonSize / 2 + buttonSize,
                (int) (screenHeight * 0.75f + buttonSize));
        // An empty rectangle, so isForwardHit returns false on screens that have no forward
        // button.
        forwardBounds = new Rect(0,0,0,0);
    }

    /**
     * Level failed screen
     * @param canvas
     */
    public void drawLevelFailed(Canvas canvas){
        canvas.drawRect(0,0,screenWidth,screenHeight, backgroundPaint);
        canvas.drawText(gameOverText, screenWidth / 2, screenHeight * 0.15f, titlePaint);
        // showLevelPassed sets bannerText through updateBanner; it is empty when there is no new
        // high score, and then nothing visible is drawn.
        canvas.drawText(bannerText, screenWidth / 2, screenHeight * 0.25f, highlightPaint );
        canvas.drawBitmap(backButton, screenWidth/2-buttonSize/2, screenHeight * 0.75f, null);
    }

    /**
     * Set pause screen state
     */
    public void showPaused() {
        // The paused screen has both buttons, so the two-button layout is restored here.
        state = State.APPEARING;
        nextState = State.PAUSED;
        layoutButtons();
    }

    /**
     * Game paused screen
     * @param canvas
     */
    public void drawPaused(Canvas canvas){
        canvas.drawRect(0,0, screenWidth, screenHeight,backgroundPaint);
        canvas.drawText(pausedText, screenWidth / 2, screenHeight*0.15f, titlePaint);
        canvas.drawBitmap(backButton, screenWidth / 2- buttonSize*1.5f, screenHeight * 0.75f, null);
        canvas.drawBitmap(forwardButton, screenWidth / 2 + buttonSize * 0.75f, screenHeight * 0.75f, null);

    }

    /**
     * Draws the appropriate screen depending on current state
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // INVISIBLE draws nothing and APPEARING draws only the fading background; every other
        // state draws its own screen at the alpha the fade left.
        if (this.state != State.INVISIBLE) {
            switch (state){
                case APPEARING:
                    fadeIn(canvas);
                    break;
                case PAUSED:
                    drawPaused(canvas);
                    break;
                case LEVELPASSED:
                    drawLevelPassed(canvas);
                    break;
                case LEVELFAILED:
                    drawLevelFailed(canvas);
                    break;
                case LEVELFAILEDMULTIPLAYER:
                    drawRoundLost(canvas);
                    break;
                case LEVELPASSEDMULTIPLAYER:
                    drawRoundWon(canvas);
                    break;
                case MULTIPLAYERGAMEWON:
                    drawMultiplayerWon(canvas);
                    break;
                case MULTIPLAYERGAMEFAILED:
                    drawMultiplayerLost(canvas);
                    break;
                case PAUSEDMULTIPLAYER:
                    drawPausedMultiplayer(canvas);
                    break;
            }
        }
    }

    /**
     * Set multiplayer pause screen state
     */
    public void showPausedMultiplayer(){
        state = State.APPEARING;
        nextState = State.PAUSEDMULTIPLAYER;
        layoutButtons();
    }

    /**
     * When player passes level, we display new coins earned and total coin count
     * @param canvas
     */
    public void drawCoinScore(Canvas canvas){
        // The coin total sits at the top left, 5% of the width in and with its baseline at 10% of
        // the height, and the icon is drawn just to its right.
        canvas.drawText("" +activity.gameStats.getCoins(), screenWidth * 0.05f, screenHeight * 0.1f, subtitlePaint );
        canvas.drawBitmap(coinIcon, screenWidth * 0.11f, screenHeight * 0.06f, null);
    }

    /**
     * Show level passed screen, or level failed screen if the level was not passed
     */
    public void showLevelPassed() {
        // Used for both outcomes; isPassed chooses between the passed and failed screens.
        state = State.APPEARING;
        this.activity.layoutAds(true);
        if (activity.gameView.session.isPassed()){
            // Coins are credited once, when this screen is requested, not on each frame that draws
            // it.
            this.activity.gameStats.addCoins(activity.gameView.session.getCoinsEarned());
            // runOnUiThread calls run on the Thread object, so the wrapped Runnable runs on the UI
            // thread. interstitialCounter goes down by one per passed level; when it reaches 0 it
            // is reset to 5 and an interstitial ad is shown.
            this.activity.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.interstitialCounter--;
                    if (activity.interstitialCounter == 0){
                        activity.interstitialCounter = 5;
                        activity.showInterstitialAd();

                    }
                }
            }));

            nextState = State.LEVELPASSED;
            refreshLayout();
            // The timer has one 1000 ms interval and only onFinish does anything, so the cheer
            // plays about one second after the screen is requested.
            new CountDownTimer(1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    activity.playSound("woohoo");
                }
            }.start();

        } else {
            nextState = State.LEVELFAILED;
            activity.playSound("gameover");
            // A failed level shows only the centred back button, and updateBanner decides whether
            // the new-high-score line appears.
            layoutBackOnly();
            updateBanner(activity.gameView.session.getScore());
        }
    }

    /**
     * Show multiplayer round lost screen
     */
    public void showRoundLost(){
        // Only the ad layout is posted to the UI thread; the state changes and the layout run on
        // the calling thread.
        state = State.APPEARING;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.layoutAds(true);
            }
        });
        refreshLayout();

        nextState = State.LEVELFAILEDMULTIPLAYER;


        // A main-looper Handler delays the game-over sound by 1000 ms, the same delay the timer
        // gives in showLevelPassed.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.playSound("gameover");
            }
        }, 1000);
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    /**
     * Multiplayer round won screen
     */
    public void showRoundWon(){
        state = State.APPEARING;
        bannerText = activity.getResources().getString(R.string.multiplayergameswon);
        this.activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the same countdown field used for passed levels, so passed levels and
                // won rounds both move it toward the next interstitial.
                activity.interstitialCounter--;
                activity.layoutAds(true);
                if (activity.interstitialCounter == 0){
                    activity.interstitialCounter = 5;
                    activity.showInterstitialAd();
                }
            }
        }));
        nextState = State.LEVELPASSEDMULTIPLAYER;
        refreshLayout();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.playSound("woohoo");
            }
        }, 1000);
    }

    /**
     * Changes graphic for back (left bottom) button
     */
    public void pressBack(){
        // draw reads backButton on every frame, so the next frame shows the pressed image. The
        // bitmap is decoded and scaled again on every press and every release.
        backPressed = true;
        synchronized (backButton){
            this.backButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.buttoback_pressed),
                                                        buttonSize,
                                                        buttonSize,
                                                        true);
        }
    }

    /**
     * Restores back button graphic to normal
     */
    public void releaseBack(){
        backPressed = false;
        synchronized (backButton){
            backButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.buttoback),
                                                    buttonSize,
                                                    buttonSize,
                                                    true);
        }
    }

    /**
     * Changes graphic for forward (right bottom) button
     */
    public void pressForward(){
        forwardPressed = true;
        synchronized (forwardButton){

            forwardButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.buttonforward_pressed),
                    buttonSize,
                    buttonSize,
                    true);
        }
    }

    /**
     * Restores forward button graphic to normal
     */
    public void releaseForward(){
        forwardPressed = false;
        synchronized (forwardButton){
            forwardButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.buttonforward),
                    buttonSize,
                    buttonSize,
                    true);

        }
    }

    /**
     * Hides Drawable
     */
    public void hide(){
        // Resetting fadeAlpha lets the next show method fade in from 0. backgroundPaint keeps its
        // last alpha until the first fadeIn tick sets it again.
        state = State.INVISIBLE;
        fadeAlpha = 0;
    }

    /**
     * Returns whether Drawable is currently hidden
     * @return
     */
    public boolean isHidden(){
        return state == State.INVISIBLE;
    }

    /**
     * Handles users press on the forward button. Logic forks depending on current screen displayed
     */
    public void handleForwardClick() {
        // Only LEVELPASSED, PAUSED, the two round-result states and PAUSEDMULTIPLAYER respond; any
        // other state, including APPEARING, ignores the click.
        if (state == State.LEVELPASSED) {
            this.hide();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.layoutAds(false);
                    activity.hideAds();
                }
            });
            // hide runs before startNextLevel, so the overlay is already invisible when the next
            // level starts.
            activity.gameView.startNextLevel();

        } else if (state == State.PAUSED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.layoutAds(false);
                    activity.hideAds();
                }
            });
            this.hide();
            activity.gameView.resumeGame();

        } else if ((state == State.LEVELFAILEDMULTIPLAYER)||(state == State.LEVELPASSEDMULTIPLAYER)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.layoutAds(false);
                    activity.hideAds();
                }
            });
            this.hide();
            // Whether the round was won or lost, play continues by calling restartMatch on the
            // multiplayer field.
            activity.multiplayerSession.field.restartMatch();
        } else if (state == State.PAUSEDMULTIPLAYER) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.layoutAds(false);
                    activity.hideAds();
                }
            });
            this.hide();
            activity.multiplayerSession.field.resumeGame();


        }
    }

    /**
     * Handles clicks on back/home button
     */
    public void handleBackClick() {
        // The multiplayer screens leave the match. Every other state except LEVELFAILED,
        // including APPEARING and INVISIBLE, opens the exit dialog. LEVELFAILED stops the game
        // view and ends the game.
        if ((state == State.MULTIPLAYERGAMEFAILED)||(state ==State.LEVELFAILEDMULTIPLAYER)
                ||(state == State.LEVELPASSEDMULTIPLAYER)||(state== State.MULTIPLAYERGAMEWON)||(state == State.PAUSEDMULTIPLAYER)){
            // leaving is expected here, so the closed link shows no connection-lost alert
            activity.multiplayerSession.connection.finished = true;
            activity.multiplayerSession.endGame();
            // The field view is hidden on the calling thread; only the ad layout and the
            // interstitial are posted to the UI thread.
            activity.findViewById(R.id.multiPlayerfield).setVisibility(View.GONE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.layoutAds(false);
                    activity.showInterstitialAd();
                }
            });

        } else if (state != State.LEVELFAILED) {
            activity.showExitDialog();
        } else {
            if (state != State.APPEARING) {
                // The game view is stopped first, and then the activity ends the game.
                activity.gameView.stopGame();
                activity.endGame();
            }
        }
    }

    /**
     * Restore all buttons graphic to normal
     */
    public void releaseButtons(){
        // Both flags become false and both default bitmaps are decoded again, even for a button
        // that was not pressed.
        releaseForward();
        releaseBack();
    }

    /**
     * Multiplayer game won screen
     */
    public void showMultiplayerWon(){
        // A match-over screen shows only the back button, so layoutBackOnly empties the forward
        // rectangle and a forward tap does nothing.
        state = State.APPEARING;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.layoutAds(true);
            }
        });
        layoutBackOnly();
        nextState = State.MULTIPLAYERGAMEWON;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.playSound("woohoo");
            }
        }, 1000);

    }

    /**
     * Multiplayer game loss screen
     */
    public void showMultiplayerLost(){
        state = State.APPEARING;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.layoutAds(true);
            }
        });
        layoutBackOnly();
        nextState = State.MULTIPLAYERGAMEFAILED;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.playSound("gameover");
            }
        }, 1000);

    }

    /**
     * Possible states
     */
    public enum State {
        /**
         * APPEARING is the state used while fading in; every other value except INVISIBLE selects
         * one screen in draw.
         */
        INVISIBLE, APPEARING, PAUSED, PAUSEDMULTIPLAYER, LEVELPASSED, LEVELFAILED,
        LEVELFAILEDMULTIPLAYER, LEVELPASSEDMULTIPLAYER, MULTIPLAYERGAMEFAILED, MULTIPLAYERGAMEWON
    }

}
