/*
 * Draws an in-game status bar onto a Canvas: a row of exit, pause and sound buttons at the top
 * right, blinking powerup icons under them, and level and score text (or multiplayer round info),
 * with each text drawn over four diagonally offset shadow copies. The constructor loads the scaled
 * button bitmaps and collects the powerup TimedSprites that the activity's gameStats holds.
 * updatePowerups then syncs activePowerups from their state, and draw or drawButtons paints
 * everything. Touch tests need updateRects to have run first, because the hit rectangles start
 * empty. The press, release and sound-icon methods swap the button bitmaps, and dimButtons and
 * restoreButtons change the alpha of the Paint objects that all drawing shares.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.TimedSprite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class StatusBar extends Drawable {
	// bitmap buttons
	public Bitmap pauseButton = null;
	/**
	 * Each press, release or sound-icon call assigns a newly decoded and scaled Bitmap to these
	 * fields instead of changing the existing one.
	 */
	public Bitmap exitButton = null;
	public Bitmap soundButton = null;

	/**
	 * Filled only in the constructor, keyed by extra name, with the same TimedSprite objects held
	 * in gameStats.extras, so their active and expiring state is read as it changes.
	 */
	HashMap<String,TimedSprite> powerups = new HashMap<String,TimedSprite>();
	/**
	 * Insertion order sets the drawing order: the first icon drawn sits furthest right.
	 */
	LinkedList<TimedSprite>     activePowerups = new LinkedList<TimedSprite>();

	public int spare = 0;

	// reference to the enclosing activity
	FullscreenActivity activity = null;

	// button hit areas
	Rect pauseRect = new Rect(0,0,0,0);
	/**
	 * Both this and soundRect stay (0,0,0,0) until updateRects runs, and a point never tests as
	 * inside such a rect.
	 */
	Rect exitRect = new Rect(0,0,0,0);
	Rect soundRect = new Rect(0,0,0,0);

	// Paint objects
	Paint bitmapPaint;
	/**
	 * textPaint and shadowPaint are right-aligned, so the x passed to drawText is the right edge
	 * of the text and longer numbers grow to the left.
	 */
	Paint textPaint;
	Paint shadowPaint;

	// status bar visibility
	public boolean visible = true;

	// whether the status bar is dimmed
	public boolean dimmed = false;

	// keep track of what's pressed
	public boolean exitPressed = false;
	/**
	 * Set by the press methods and cleared by the release methods.
	 */
	public boolean soundPressed = false;
	public boolean pausePressed = false;

	// screen dimensions
	int screenWidth = 0;
	/**
	 * Used only by updateRects; drawing uses canvas.getWidth() instead.
	 */
	int screenHeight = 0;

	// status bar constants
	int buttonSize;
	/**
	 * Pixel sizes from dimension resources, truncated to int by the casts in the constructor.
	 */
	int buttonMargin;

	public StatusBar(FullscreenActivity activity, int width, int height) {
		this.activity = activity;
		// getDimension returns pixels already scaled for screen density.
		this.buttonSize = (int) (activity.getResources().getDimension(R.dimen.statusbarbutton));
		this.buttonMargin = (int) (activity.getResources().getDimension(R.dimen.statusbarbuttonmargin));

		this.screenWidth = width;
		this.screenHeight = height;

		// load the button bitmaps
		pauseButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pause), buttonSize, buttonSize, true);
		exitButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.exit), buttonSize, buttonSize, true);

		// The initial sound icon matches the activity's current sound state.
		if(activity.isSoundOn()) {
			soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.soundon), buttonSize, buttonSize, true);
		} else {
			soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.soundoff), buttonSize, buttonSize, true);
		}

		// setup the Paint object for the bitmaps
		bitmapPaint = new Paint();
		// Full opacity; restoreButtons sets this same value again.
		bitmapPaint.setAlpha(255);

		// setup the Paint object for the text shadow
		shadowPaint = new Paint();
		shadowPaint.setColor(0xFF000000);
		shadowPaint.setTextSize(activity.getResources().getDimension(R.dimen.statusbarshadowtextsize));
		shadowPaint.setTypeface(FullscreenActivity.typeface);
		// 192 of 255, about 75 percent opacity; dimButtons lowers it and restoreButtons sets it
		// back.
		shadowPaint.setAlpha(192);
		shadowPaint.setTextAlign(Paint.Align.RIGHT);

		// setup the Paint object for the text
		textPaint = new Paint();
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTypeface(FullscreenActivity.typeface);
		textPaint.setTextSize(activity.getResources().getDimension(R.dimen.statusbartextsize));

		// setup powerups we want to add to the status bar
		if (this.activity.gameStats.hasExtra("Powerball")) {
			this.powerups.put("Powerball",this.activity.gameStats.extras.get("Powerball"));
		}
		if (this.activity.gameStats.hasExtra("Firerate")) {
			this.powerups.put("Firerate",this.activity.gameStats.extras.get("Firerate"));
		}
		if (this.activity.gameStats.hasExtra("Icewall")) {
			this.powerups.put("Icewall",this.activity.gameStats.extras.get("Icewall"));
		}
		if (this.activity.gameStats.hasExtra("Reinforcement")) {
			this.powerups.put("Reinforcement",this.activity.gameStats.extras.get("Reinforcement"));
		}
		if (this.activity.gameStats.hasExtra("Invincibility")) {
			this.powerups.put("Invincibility",this.activity.gameStats.extras.get("Invincibility"));
		}
		if (this.activity.gameStats.hasExtra("Slow-mo")) {
			this.powerups.put("Slow-mo",this.activity.gameStats.extras.get("Slow-mo"));
		}
		if (this.activity.gameStats.hasExtra("Freeze")) {
			this.powerups.put("Freeze",this.activity.gameStats.extras.get("Freeze"));
		}
		if (this.activity.gameStats.hasExtra("Phantom")) {
			this.powerups.put("Phantom",this.activity.gameStats.extras.get("Phantom"));
		}
	}

	/**
	 * Draws the score with a shadow.
	 */
	private void drawScore(Canvas canvas) {
		// the shadow
		synchronized (shadowPaint) {
			// shadow 1
			canvas.drawText("" + this.activity.gameView.session.getScore(), canvas.getWidth() - (buttonSize * (6.9f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 2
			canvas.drawText("" + this.activity.gameView.session.getScore(), canvas.getWidth() - (buttonSize * (6.9f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 3
			canvas.drawText("" + this.activity.gameView.session.getScore(), canvas.getWidth() - (buttonSize * (6.9f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 4
			canvas.drawText("" + this.activity.gameView.session.getScore(), canvas.getWidth() - (buttonSize * (6.9f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);
		}

		// the text
		synchronized (textPaint) {
			// The score's right edge is width minus 6.9 button sizes, e.g. 800 - 6.9*40 = 524 for
			// an 800-pixel canvas and 40-pixel buttons, with the baseline at half the margin plus
			// the text size. The four shadows above are the same text shifted by the offset
			// dimension in each diagonal direction.
			canvas.drawText("" + this.activity.gameView.session.getScore(), canvas.getWidth() - (buttonSize * (6.9f)), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize), textPaint);
		}
	}

	/**
	 * Draws the current level with a shadow.
	 */
	private void drawLevel(Canvas canvas) {
		// the shadow
		synchronized (shadowPaint) {
			// shadow 1
			canvas.drawText("Level " + this.activity.gameView.session.getLevel(), canvas.getWidth() - (buttonSize * (4.2f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 2
			canvas.drawText("Level " + this.activity.gameView.session.getLevel(), canvas.getWidth() - (buttonSize * (4.2f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 3
			canvas.drawText("Level " + this.activity.gameView.session.getLevel(), canvas.getWidth() - (buttonSize * (4.2f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 4
			canvas.drawText("Level " + this.activity.gameView.session.getLevel(), canvas.getWidth() - (buttonSize * (4.2f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);
		}

		// the text
		synchronized (textPaint) {
			// Level text is right-aligned at width minus 4.2 button sizes, e.g. 800 - 168 = 632,
			// left of the button row.
			canvas.drawText("Level " + this.activity.gameView.session.getLevel(), canvas.getWidth() - (buttonSize * (4.2f)), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize), textPaint);
		}
	}

	/**
	 * Draws the multiplayer round and the round score with a shadow.
	 */
	private void drawRoundInfo(Canvas canvas) {
		// the shadow
		synchronized (shadowPaint) {
			// shadow 1
			canvas.drawText(this.activity.getResources().getString(R.string.multiplayerround) + this.activity.multiplayerSession.currentRound, canvas.getWidth() - (buttonSize * (4.2f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 2
			canvas.drawText(this.activity.getResources().getString(R.string.multiplayerround) + this.activity.multiplayerSession.currentRound, canvas.getWidth() - (buttonSize * (4.2f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 3
			canvas.drawText(this.activity.getResources().getString(R.string.multiplayerround) + this.activity.multiplayerSession.currentRound, canvas.getWidth() - (buttonSize * (4.2f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 4
			canvas.drawText(this.activity.getResources().getString(R.string.multiplayerround) + this.activity.multiplayerSession.currentRound, canvas.getWidth() - (buttonSize * (4.2f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);
		}

		// the text
		synchronized (textPaint) {
			// The round label uses the level's x position, so it takes the level's place in the
			// layout.
			canvas.drawText(this.activity.getResources().getString(R.string.multiplayerround) + this.activity.multiplayerSession.currentRound, canvas.getWidth() - (buttonSize * (4.2f)), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize), textPaint);
		}

		// the shadow
		synchronized (shadowPaint) {
			// shadow 1
			canvas.drawText(this.activity.multiplayerSession.roundsWon + ":" + this.activity.multiplayerSession.roundsLost, canvas.getWidth() - (buttonSize * (6.9f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 2
			canvas.drawText(this.activity.multiplayerSession.roundsWon + ":" + this.activity.multiplayerSession.roundsLost , canvas.getWidth() - (buttonSize * (6.9f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 3
			canvas.drawText(this.activity.multiplayerSession.roundsWon + ":" + this.activity.multiplayerSession.roundsLost, canvas.getWidth() - (buttonSize * (6.9f)) + this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);

			// shadow 4
			canvas.drawText(this.activity.multiplayerSession.roundsWon + ":" + this.activity.multiplayerSession.roundsLost, canvas.getWidth() - (buttonSize * (6.9f)) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize) - this.activity.getResources().getDimension(R.dimen.statusbartextoffset), shadowPaint);
		}

		// the text
		synchronized (textPaint) {
			// Rounds won and lost appear as, e.g., "3:1", in the slot drawScore uses.
			canvas.drawText(this.activity.multiplayerSession.roundsWon + ":" + this.activity.multiplayerSession.roundsLost, canvas.getWidth() - (buttonSize * (6.9f)), (buttonMargin * 0.5f) + this.activity.getResources().getDimension(R.dimen.statusbartextsize), textPaint);
		}
	}

	/**
	 * Adds each active powerup to activePowerups once and removes inactive ones. While a powerup
	 * is expiring, iconVisible flips whenever more than 250 ms have passed since lastBlinkTime. draw
	 * paints only sprites with iconVisible set, so the icon blinks about 250 ms on, 250 ms off.
	 */
	public void updatePowerups() {
		// Only the powerups map is locked here; activePowerups is changed without a lock of its
		// own.
		synchronized(powerups) {
			Iterator it = powerups.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				// Active sprites are added to activePowerups; inactive ones are removed from it
				// below.
				if(((TimedSprite)pairs.getValue()).isActive()) {
					// blink the powerup indicator
					if(((TimedSprite)pairs.getValue()).isExpiring()) {
						// The contains check keeps each sprite in the list once, however often
						// this runs.
						if(!activePowerups.contains(pairs.getValue())) {
							activePowerups.add((TimedSprite)pairs.getValue());
						}
						// Example: with lastBlinkTime 1000 and the clock at 1251, 251 > 250 flips
						// iconVisible and stores 1251, so the next flip comes after 1501.
						if(System.currentTimeMillis() - ((TimedSprite)pairs.getValue()).lastBlinkTime > 250) {
							if(((TimedSprite)pairs.getValue()).iconVisible) {
								((TimedSprite)pairs.getValue()).iconVisible = false;
								((TimedSprite)pairs.getValue()).lastBlinkTime = System.currentTimeMillis();
							} else {
								((TimedSprite)pairs.getValue()).iconVisible = true;
								((TimedSprite)pairs.getValue()).lastBlinkTime = System.currentTimeMillis();
							}
						}
						// display powerup indicator
					} else {
						// A sprite that is active but not expiring is added, but its iconVisible
						// is left as it is.
						if(!activePowerups.contains(pairs.getValue())) {
							activePowerups.add((TimedSprite)pairs.getValue());
						}
					}
					// remove powerup as the effect is no longer in play
				} else {
					// Removing the sprite stops draw from painting its icon.
					if(activePowerups.contains(pairs.getValue())) {
						activePowerups.remove(pairs.getValue());
					}
				}
			}
		}
	}

	/**
	 * Paints the same three buttons as draw, then the multiplayer round info instead of powerup
	 * icons, level and score; drawRoundInfo dereferences activity.multiplayerSession.
	 */
	public void drawButtons(Canvas canvas) {
		synchronized (bitmapPaint) {
			if (this.visible) {
				synchronized (exitButton) {
					// Each button sits one margin plus one button size left of the previous one:
					// with an 800-pixel width, size 40 and margin 10, exit is at x 750, pause at
					// 700, sound at 650, all at y 5.
					canvas.drawBitmap(exitButton, canvas.getWidth() - buttonMargin - buttonSize, (buttonMargin/2), bitmapPaint);
				}

				synchronized (pauseButton) {
					canvas.drawBitmap(pauseButton, canvas.getWidth() - (buttonMargin*2) - (buttonSize*2), (buttonMargin/2), bitmapPaint);
				}

				synchronized (soundButton) {
					canvas.drawBitmap(soundButton, canvas.getWidth() - (buttonMargin*3) - (buttonSize*3), (buttonMargin/2), bitmapPaint);
				}

			this.drawRoundInfo(canvas);
			}
		}
	}

	/**
	 * Tests if the given coordinates intersect the rectangle for the exit button.
	 *
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @return true if the coordinates intersect the exit button; false otherwise
	 */
	public boolean isExitHit(int x, int y) {
		// Rect.intersects with a zero-size point box holds only when left < x < right and top < y
		// < bottom, so a touch exactly on an edge misses.
		return exitRect.intersects(x, y, x, y);
	}

	/**
	 * Uses the constructor's screenWidth, so the rects must be rebuilt by this call if that width
	 * no longer matches the canvas.
	 */
	public void updateRects() {
		// set the rectangle for the exit button
		this.exitRect = new Rect(this.screenWidth - buttonMargin - buttonSize, buttonMargin, this.screenWidth - buttonMargin, buttonMargin + buttonSize);

		// set the rectangle for the pause button
		this.pauseRect = new Rect(this.screenWidth - (buttonMargin*2) - (buttonSize*2), buttonMargin, this.screenWidth - buttonMargin - buttonSize, buttonMargin + buttonSize);

		// set the rectangle for the sound button
		this.soundRect = new Rect(this.screenWidth - (buttonMargin*3) - (buttonSize*3), buttonMargin, this.screenWidth - (buttonMargin*2) - (buttonSize*2), buttonMargin + buttonSize);
	}

	/**
	 * Tests if the given coordinates intersect the rectangle for the pause
	 * button.
	 *
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @return true if the coordinates intersect the pause button; false
	 *         otherwise
	 */
	public boolean isPauseHit(int x, int y) {
		// Same strict point test as isExitHit, against pauseRect.
		return pauseRect.intersects(x, y, x, y);
	}

	/**
	 * Pauses the session and the game. With no session, the bar stays visible.
	 */
	public void hide() {
		// visible goes false only after both pause calls, so draw and drawButtons paint nothing
		// while paused.
		if (this.activity.gameView.session != null) {
			this.activity.gameView.session.setPaused(true);
			this.activity.gameView.pauseGame();
			this.visible = false;
		}
	}

	/**
	 * Only swaps the icon to the opposite of activity.soundOn and reports whether the touch fell
	 * inside soundRect; it does not change the sound state itself.
	 */
	public boolean handleSoundClick(int x, int y) {
		boolean isHandled = false;

		if(soundRect.intersects(x,y,x,y)) {
			// toggle the bitmap
			if(this.activity.soundOn) {
				this.setSoundOffIcon();
			} else {
				this.setSoundOnIcon();
			}
			isHandled = true;
		}
		return isHandled;
	}

	/**
	 * The icon is chosen from the state before activity.toggleSound flips it; music is stopped
	 * when turning sound off, while turning it on only changes the icon here.
	 */
	public void toggleSoundState() {
		if(this.activity.soundOn) {
			this.setSoundOffIcon();
			this.activity.stopMusic();
		} else {
			this.setSoundOnIcon();
		}
		this.activity.toggleSound();
	}

	/**
	 * Draws only while visible. Paints the buttons, then the powerup icons whose iconVisible is
	 * set, then the level and score text.
	 */
	@Override
	public void draw(Canvas canvas) {
		// draw the buttons
		synchronized (bitmapPaint) {
			if (this.visible) {
				synchronized (exitButton) {
					canvas.drawBitmap(exitButton, canvas.getWidth() - buttonMargin - buttonSize, (buttonMargin/2), bitmapPaint);
				}

				synchronized (pauseButton) {
					canvas.drawBitmap(pauseButton, canvas.getWidth() - (buttonMargin*2) - (buttonSize*2), (buttonMargin/2), bitmapPaint);
				}

				synchronized (soundButton) {
					canvas.drawBitmap(soundButton, canvas.getWidth() - (buttonMargin*3) - (buttonSize*3), (buttonMargin/2), bitmapPaint);
				}

				// offset counts only icons actually drawn, so while a blinking icon is hidden the
				// icons after it move one slot to the right.
				int offset = 0;
				for(final TimedSprite t : activePowerups) {
					if(t != null) {
						if(t.iconVisible) {
							// Example: with 40-pixel icons, margin 10 and width 800, the first
							// visible icon is at x 750 and the second at 700; y is 1.25 times the
							// button dimension, below the button row.
							canvas.drawBitmap(	t.scaledBitmap,
									canvas.getWidth() - (offset+1)*buttonMargin - (offset+1)*t.scaledBitmap.getWidth(),
									this.activity.getResources().getDimension(R.dimen.statusbarbutton)*1.25f, bitmapPaint);
							offset++;
						}
					}
				}

				// Level and score are painted last, over any icon they overlap.
				this.drawLevel(canvas);
				this.drawScore(canvas);
			}
		}
	}

	/**
	 * Decodes the sound-off drawable and scales it to a square buttonSize bitmap, replacing the
	 * current sound icon.
	 */
	public void setSoundOffIcon() {
		synchronized (soundButton) {
			Bitmap tmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.soundoff);
			Log.v(null,"bitmap: " + tmp);
			soundButton = Bitmap.createScaledBitmap(tmp, buttonSize, buttonSize, true);
		}
	}

	/**
	 * Same as setSoundOffIcon but with the sound-on drawable.
	 */
	public void setSoundOnIcon() {
		synchronized (soundButton) {
			soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.soundon), buttonSize, buttonSize, true);
		}
	}

	/**
	 * Empties only the drawn list; the powerups map still holds its sprites, so the next
	 * updatePowerups call adds any still reported active.
	 */
	public void clearPowerups() {
		this.activePowerups = new LinkedList<TimedSprite>();
		// Resets the extras kept in the activity's gameStats as well.
		this.activity.gameStats.resetExtras();
	}

	/**
	 * PixelFormat.UNKNOWN makes no claim about transparency to callers of getOpacity.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Alpha and color filters passed through the Drawable API are ignored; dimming goes through
	 * dimButtons and restoreButtons instead.
	 */
	@Override
	public void setAlpha(int alpha) {
		// not implemented
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// not implemented
	}

	/**
	 * Twice the button size, e.g. 80 for 40-pixel buttons.
	 */
	public int getButtonSpacing() {
		return 2 * buttonSize;
	}

	/**
	 * Bitmaps and text drop to 96 of 255 (about 38 percent) and shadows to 8, nearly invisible;
	 * since the paints are shared, every later draw call is dimmed until restoreButtons.
	 */
	public void dimButtons() {
		synchronized (bitmapPaint) {
			bitmapPaint.setAlpha(96);
		}

		synchronized (shadowPaint) {
			shadowPaint.setAlpha(8);
		}

		synchronized (textPaint) {
			textPaint.setAlpha(96);
		}

		this.dimmed = true;
	}

	/**
	 * Sets the bitmap and text paints to full opacity, the shadow back to its 192, and clears
	 * dimmed.
	 */
	public void restoreButtons() {
		synchronized (bitmapPaint) {
			bitmapPaint.setAlpha(255);
		}

		synchronized (shadowPaint) {
			shadowPaint.setAlpha(192);
		}

		synchronized (textPaint) {
			textPaint.setAlpha(255);
		}

		this.dimmed = false;
	}

	/**
	 * Returns all three button icons to their unpressed look and clears all pressed flags.
	 */
	public void resetButtons() {
		this.releaseSound();
		this.releasePause();
		this.releaseExit();
	}

	/**
	 * Shows the pressed exit icon until releaseExit or resetButtons.
	 */
	public void pressExit() {
		this.exitPressed = true;
		synchronized (exitButton) {
			this.exitButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.exit_pressed), this.buttonSize, this.buttonSize, true);
		}
	}

	public void releaseExit() {
		this.exitPressed = false;
		synchronized (exitButton) {
			this.exitButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.exit), this.buttonSize, this.buttonSize, true);
		}
	}

	/**
	 * Shows the pressed pause icon until releasePause or resetButtons.
	 */
	public void pressPause() {
		this.pausePressed = true;
		synchronized (pauseButton) {
			this.pauseButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.pause_pressed), this.buttonSize, this.buttonSize, true);
		}
	}

	public void releasePause() {
		this.pausePressed = false;
		synchronized (pauseButton) {
			this.pauseButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.pause), this.buttonSize, this.buttonSize, true);
		}
	}

	/**
	 * The pressed icon shows the state a click would switch to: with sound on it shows the pressed
	 * sound-off image.
	 */
	public void pressSound() {
		this.soundPressed = true;
		synchronized (soundButton) {
			if(this.activity.soundOn) {
				this.soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.soundoff_pressed), this.buttonSize, this.buttonSize, true);
			} else {
				this.soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.soundon_pressed), this.buttonSize, this.buttonSize, true);
			}
		}
	}

	/**
	 * Restores the icon that matches the current sound state.
	 */
	public void releaseSound() {
		this.soundPressed = false;
		synchronized (soundButton) {
			if(this.activity.soundOn) {
				this.soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.soundon), this.buttonSize, this.buttonSize, true);
			} else {
				this.soundButton = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.soundoff), this.buttonSize, this.buttonSize, true);
			}
		}
	}

}
