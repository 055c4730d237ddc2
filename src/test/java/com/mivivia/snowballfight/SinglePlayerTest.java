package com.mivivia.snowballfight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.game.FieldCharacter;
import com.mivivia.snowballfight.components.game.GameCharacter.State;
import com.mivivia.snowballfight.components.game.PlayerCharacter;
import com.mivivia.snowballfight.components.game.PlayerField;
import com.mivivia.snowballfight.components.game.RivalCharacter;
import com.mivivia.snowballfight.components.game.Snowball;
import com.mivivia.snowballfight.components.other.RenderThread;
import com.mivivia.snowballfight.model.GameCounters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * The single-player game through the real FullscreenActivity. The test stops the field's render
 * thread and steps its frames itself, as RenderThread.run does (update while updating, then draw
 * the field and the overlays), so every frame runs on the test's thread in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SinglePlayerTest {
	ActivityController<FullscreenActivity> controller;
	FullscreenActivity activity;
	PlayerField field;
	Canvas canvas;

	@Before
	public void startGame() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
		activity = controller.get();
		activity.findViewById(R.id.startplaying).performClick();
		activity.findViewById(R.id.startsingleplayer).performClick();
		field = activity.gameView.playerField;
		halt();
		idle();
		canvas = new Canvas(Bitmap.createBitmap(field.maxX, field.maxY, Bitmap.Config.ARGB_8888));
	}

	@After
	public void stopThread() throws Exception {
		halt();
	}

	/** Ends the field's render thread; the test steps the frames. */
	void halt() throws InterruptedException {
		RenderThread t = field.gameThread;
		t.setRunning(false);
		t.join(2000);
		assertFalse(t.isAlive());
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame as RenderThread.run makes it. */
	void frame() {
		RenderThread t = field.gameThread;
		if (!t.paused) {
			if (t.updating) field.update();
			field.drawField(canvas);
			field.drawOverlays(canvas);
		}
		idle();
	}

	void frames(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			frame();
			Thread.sleep(20);
		}
	}

	/** Runs the intro until everyone stands and touches are taken. */
	void ready() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (field.enabled && System.currentTimeMillis() < end) frames(20);
		assertFalse("intro ended", field.enabled);
		frames(field.nextFreezeTime - System.currentTimeMillis() + 20);
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		field.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(Rect r) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		frames(40);
	}

	static Object get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	Object overlay() throws Exception {
		return get(field, "statusBar");
	}

	Object bar() throws Exception {
		return get(field, "controlPanel");
	}

	/** Fades the overlay in and tells the screen it shows. */
	String screen() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while ("APPEARING".equals(get(overlay(), "state").toString()) && System.currentTimeMillis() < end) frames(20);
		return get(overlay(), "state").toString();
	}

	PlayerCharacter standing() {
		for (PlayerCharacter p : field.players) if (p.state != State.KO) return p;
		return null;
	}

	/** Throws from a standing player after charging for the given time. */
	PlayerCharacter throwFrom(long charge) throws InterruptedException {
		PlayerCharacter p = standing();
		int x = p.x + p.sprite.getWidth() / 2, y = p.y + p.sprite.getHeight();
		touch(MotionEvent.ACTION_DOWN, x, y - 5);
		assertEquals(State.THROWING, p.state);
		frames(charge);
		touch(MotionEvent.ACTION_UP, x, y);
		return p;
	}

	/** Stands e where p's snowball flies next, so the next frame's flight hits it. */
	void standInPath(FieldCharacter e, PlayerCharacter p) {
		e.x = e.targetX = p.x - e.sprite.getWidth() / 2 + 2;
		e.y = e.targetY = p.y - e.sprite.getHeight() / 2 + 2;
		e.state = State.WAITING;
		e.updateHitBox();
	}

	/** Knocks out e with thrown snowballs. */
	void knockOut(FieldCharacter e) throws InterruptedException {
		while (e.state != State.KO) {
			frames(320);
			PlayerCharacter p = throwFrom(20);
			standInPath(e, p);
			frame();
		}
	}

	/** An enemy's snowball flying onto p. */
	void throwAt(PlayerCharacter p) throws InterruptedException {
		FieldCharacter e = field.enemies.get(0);
		Snowball ball = new Snowball(activity, false, 0.5f, p.x, p.y, 1.0);
		e.projectiles.add(ball);
		ball.launch();
		frame();
	}

	@Test
	public void singlePlayerStartsALevelOnlyInLandscape() throws Exception {
		assertEquals(View.VISIBLE, activity.gameView.getVisibility());
		assertEquals(3, field.players.size());
		assertEquals(GameCounters.getRewardForKills(1), field.enemies.size());
		assertEquals("Get ready...", get(get(field, "announcer"), "text"));
		// touches wait until everyone stands
		PlayerCharacter p = field.players.get(0);
		touch(MotionEvent.ACTION_DOWN, p.x + 20, p.y + 40);
		assertNotEquals(State.THROWING, p.state);
		touch(MotionEvent.ACTION_UP, p.x + 20, p.y + 40);
		ready();
		for (PlayerCharacter c : field.players) assertEquals(State.NORMAL, c.state);
		for (FieldCharacter e : field.enemies) assertTrue(e.atTarget() || e.state != State.WALKING);

		RuntimeEnvironment.setQualifiers("port");
		FullscreenActivity portrait = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		portrait.findViewById(R.id.startplaying).performClick();
		portrait.findViewById(R.id.startsingleplayer).performClick();
		assertEquals(View.GONE, portrait.gameView.getVisibility());
	}

	@Test
	public void rivalsComeWhereTheLevelGivesNoFieldCharacters() throws Exception {
		field.startLevel(13);
		halt();
		assertEquals(GameCounters.getStarsForLevel(13), field.enemies.size());
		for (FieldCharacter e : field.enemies) assertTrue(e instanceof RivalCharacter);
	}

	@Test
	public void touchDragAndReleaseThrowsFartherTheLongerItCharges() throws Exception {
		ready();
		PlayerCharacter p = standing();
		int x = p.x + p.sprite.getWidth() / 2, y = p.y + p.sprite.getHeight();
		touch(MotionEvent.ACTION_DOWN, x, y - 5);
		assertEquals(State.THROWING, p.state);
		frames(200);
		touch(MotionEvent.ACTION_MOVE, x + 10, y + 10);
		assertEquals(x + 10 - p.sprite.getWidth() / 2, p.x);
		assertEquals(y + 10 - p.sprite.getHeight(), p.y);
		touch(MotionEvent.ACTION_UP, x + 10, y + 10);
		assertEquals(State.NORMAL, p.state);
		assertEquals(1, p.projectiles.size());
		Snowball shortThrow = p.projectiles.get(0);
		assertTrue(shortThrow.active);
		int shortSteps = (Integer) get(shortThrow, "steps");

		frames(320);
		throwFrom(600);
		Snowball longThrow = p.projectiles.get(p.projectiles.size() - 1);
		assertTrue((Integer) get(longThrow, "steps") > shortSteps);

		frames(2500);
		assertTrue("snowballs land and go", p.projectiles.isEmpty());
	}

	@Test
	public void snowballsDazeAndKnockOutAndScore() throws Exception {
		ready();
		FieldCharacter e = field.enemies.get(0);
		frames(320);
		PlayerCharacter p = throwFrom(20);
		Snowball ball = p.projectiles.get(0);
		standInPath(e, p);
		frame();
		assertEquals(State.DIZZY, e.state);
		assertEquals(2, e.lives);
		assertTrue(ball.landed);
		assertEquals(0, activity.gameView.session.getScore());
		knockOut(e);
		assertEquals(100, activity.gameView.session.getScore());

		PlayerCharacter target = standing();
		for (int i = 0; i < 3; i++) throwAt(target);
		assertEquals(State.KO, target.state);
		assertEquals(2, activity.gameView.session.getAmmo());
	}

	@Test
	public void knockingOutEveryEnemyPassesTheLevel() throws Exception {
		ready();
		int coins = activity.gameStats.getCoins();
		for (FieldCharacter e : field.enemies) knockOut(e);
		for (PlayerCharacter p : field.players) assertEquals(State.WINNING, p.state);
		assertEquals(3 * 100 + 3 * 50, activity.gameView.session.getScore());
		assertEquals("LEVELPASSED", screen());
		assertEquals(coins + activity.gameView.session.getCoinsEarned(), activity.gameStats.getCoins());

		tap((Rect) get(overlay(), "forwardBounds"));
		assertTrue(activity.gameView.session.getLevel() == 2);
		assertEquals(450, activity.gameView.session.getScore());
		assertEquals(GameCounters.getRewardForKills(2), field.enemies.size());
		assertTrue((Boolean) activity.gameView.playerField.gameThread.updating);
	}

	@Test
	public void losingEveryFigureEndsTheGameInTheHighscoreTable() throws Exception {
		ready();
		while (standing() != null) {
			PlayerCharacter p = standing();
			for (int i = 0; i < 3; i++) throwAt(p);
		}
		for (FieldCharacter e : field.enemies) assertEquals(State.WINNING, e.state);
		assertEquals("LEVELFAILED", screen());
		tap((Rect) get(overlay(), "backBounds"));
		assertEquals(View.GONE, activity.gameView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.highscoreview).getVisibility());
	}

	@Test
	public void pauseStopsTheFieldAndForwardResumesTheSameLevel() throws Exception {
		ready();
		activity.gameView.addScore(100);
		tap((Rect) get(bar(), "pauseRect"));
		assertEquals("PAUSED", screen());
		assertFalse(field.gameThread.updating);
		PlayerCharacter p = standing();
		assertTrue(p.x > 0);

		tap((Rect) get(overlay(), "forwardBounds"));
		assertTrue(field.gameThread.updating);
		assertTrue(((Boolean) get(overlay(), "state").toString().equals("INVISIBLE")));
		assertEquals(1, activity.gameView.session.getLevel());
		assertEquals(100, activity.gameView.session.getScore());
	}

	@Test
	public void backOnThePausedScreenAsksAndYesEndsTheGame() throws Exception {
		ready();
		tap((Rect) get(bar(), "pauseRect"));
		assertEquals("PAUSED", screen());
		tap((Rect) get(overlay(), "backBounds"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialogbuttonyes).performClick();
		assertEquals(View.GONE, activity.gameView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.highscoreview).getVisibility());
	}

	@Test
	public void exitAndSoundButtonsOfTheStatusBar() throws Exception {
		ready();
		tap((Rect) get(bar(), "exitRect"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		boolean sound = activity.soundOn;
		Bitmap icon = (Bitmap) get(bar(), "soundButton");
		tap((Rect) get(bar(), "soundRect"));
		assertEquals(!sound, activity.soundOn);
		assertNotSame(icon, get(bar(), "soundButton"));
	}

	@Test
	public void leavingMidLevelAndComingBack() throws Exception {
		ready();
		tap((Rect) get(bar(), "pauseRect"));
		controller.pause();
		assertFalse(field.gameThread.isAlive());
		controller.resume();
		halt();
		tap((Rect) get(overlay(), "forwardBounds"));
		assertEquals(1, activity.gameView.session.getLevel());
	}
}
