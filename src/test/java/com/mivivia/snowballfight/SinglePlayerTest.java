/*
 * Plays single-player games end to end under Robolectric, in landscape with native graphics, by
 * clicking through the real menus and sending synthetic touches into PlayerField. Each test starts
 * a level in startGame, steps frames by hand onto an off-screen canvas, and reads package-private
 * state through reflection: overlay state and buttons, status-bar rects, hit counts and snowball
 * steps. From these it checks figure states, score, coins and which screen follows. The order of
 * calls matters: holdFrames must run before the game starts, and endThread must stop the thread
 * before it opens the latch and joins it.
 */
package com.mivivia.snowballfight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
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
import com.mivivia.snowballfight.model.HighScoreEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The single-player game through the real FullscreenActivity. The field's render thread runs, but
 * a helper thread holds the lock RenderThread.run takes for each frame, so the test steps the
 * frames itself as run does (update while updating, then draw the field and the overlays).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayerTest {
	ActivityController<FullscreenActivity> controller;
	FullscreenActivity activity;
	PlayerField field;
	Canvas canvas;
	/**
	 * Opening this latch lets locker leave its synchronized block. holdFrames replaces it on each
	 * call, so endThread always opens the newest hold.
	 */
	CountDownLatch release;
	Thread locker;

	@Before
	public void startGame() throws Exception {
		controller = TestApp.controller();
		activity = controller.get();
		field = activity.gameView.playerField;
		// The hold is taken before the start clicks, so the render thread they start finds the
		// lock taken before it can draw a frame of its own.
		holdFrames();
		activity.findViewById(R.id.startplaying).performClick();
		activity.findViewById(R.id.startsingleplayer).performClick();
		// Runs the main-looper work queued by the clicks, so the field has its size before the
		// canvas is made from field.maxX and field.maxY.
		idle();
		canvas = new Canvas(Bitmap.createBitmap(field.maxX, field.maxY, Bitmap.Config.ARGB_8888));
	}

	@After
	public void endThread() throws Exception {
		// Running is cleared before the latch opens, so the thread that gets the lock next is
		// already told to stop; the join gives up after 2 s instead of hanging the suite.
		field.gameThread.setRunning(false);
		release.countDown();
		field.gameThread.join(2000);
	}

	/** Takes the surface holder's lock, so render threads wait before their next frame. */
	void holdFrames() throws InterruptedException {
		final CountDownLatch held = new CountDownLatch(1);
		release = new CountDownLatch(1);
		locker = new Thread() {
			public void run() {
				synchronized (field.getHolder()) {
					held.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						// ends the hold
					}
				}
			}
		};
		locker.start();
		// Returns only once locker owns the holder's monitor; without this wait the render thread
		// could take the lock first.
		held.await();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void frame() {
		TestApp.frame(field, canvas);
	}

	void frames(long millis) throws InterruptedException {
		TestApp.frames(field, canvas, millis);
	}

	void touch(int action, int x, int y) {
		TestApp.touch(field, action, x, y);
	}

	/**
	 * Presses and lifts at the rect's centre, then steps 40 ms of frames so the overlay or status
	 * bar can act on the tap.
	 */
	void tap(Rect r) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		frames(40);
	}

	/** Reads a field the game keeps package-private. */
	static Object get(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** The GameStatusOverlay (PlayerField's statusOverlay). */
	Rect overlayButton(String name) throws Exception {
		return (Rect) get(get(field, "statusOverlay"), name);
	}

	/** The StatusBar (PlayerField's controlPanel). */
	Object bar() throws Exception {
		return get(field, "controlPanel");
	}

	/** Lets the overlay fade in and tells which screen it shows. */
	String screen() throws Exception {
		// Polls for up to 5 s of wall time, 20 ms of frames per round. A state still APPEARING at
		// the deadline is returned as it is, and the caller's assertion fails on it.
		long end = System.currentTimeMillis() + 5000;
		while ("APPEARING".equals(overlayState()) && System.currentTimeMillis() < end) frames(20);
		return overlayState();
	}

	String overlayState() throws Exception {
		return get(get(field, "statusOverlay"), "state").toString();
	}

	PlayerCharacter standing() {
		// Returns the first figure not KO, or null once all are out; the losing test loops on that
		// null.
		for (PlayerCharacter p : field.players) if (p.state != State.KO) return p;
		return null;
	}

	/** Touches a standing figure, charges for the given time and releases: a throw. */
	PlayerCharacter throwFrom(long charge) throws InterruptedException {
		PlayerCharacter p = standing();
		// Bottom centre of the sprite. For example, p.x=100, p.y=200 and a 40×60 sprite press at
		// (120,255), 5 px inside the feet, and lift at (120,260). The THROWING assertion checks
		// that the press grabbed the figure.
		int x = p.x + p.sprite.getWidth() / 2, y = p.y + p.sprite.getHeight();
		touch(MotionEvent.ACTION_DOWN, x, y - 5);
		assertEquals(State.THROWING, p.state);
		// Charge time in milliseconds of frames; the tests use 20 for a light throw and 600 for a
		// strong one.
		frames(charge);
		touch(MotionEvent.ACTION_UP, x, y);
		return p;
	}

	/** Stands e where p's snowball flies next. */
	void standInPath(FieldCharacter e, PlayerCharacter p) {
		// Puts e's centre about 2 px right of and below p's top-left corner. With p.x=100 and a 40
		// px wide e, e.x=82 and its centre is at 102. Setting the target too keeps e from walking
		// off.
		e.x = e.targetX = p.x - e.sprite.getWidth() / 2 + 2;
		e.y = e.targetY = p.y - e.sprite.getHeight() / 2 + 2;
		e.state = State.WAITING;
		// Moves the hit box to the new position before the next frame checks collisions.
		e.updateHitBox();
	}

	void knockOut(FieldCharacter e, long charge) throws InterruptedException {
		while (e.state != State.KO) {
			// Waits 320 ms of frames before each throw, as the other tests do between throws; one
			// frame after the throw resolves the hit.
			frames(320);
			standInPath(e, throwFrom(charge));
			frame();
		}
	}

	/** An enemy's snowball flying onto p, as FieldCharacter.throwSnowball throws it. */
	void throwAt(PlayerCharacter p) {
		FieldCharacter e = field.enemies.get(0);
		// Aimed at p's top-left corner. Adding the ball to an enemy's projectiles makes the frame
		// treat it as that enemy's throw.
		Snowball ball = new Snowball(activity, false, 0.5f, p.x, p.y, 1.0);
		e.projectiles.add(ball);
		ball.launch();
		frame();
	}

	int thrownBack() {
		int n = 0;
		// Sums snowballs over all enemies, so any positive count means some enemy has thrown.
		for (FieldCharacter e : field.enemies) n += e.projectiles.size();
		return n;
	}

	@Test
	public void singlePlayerStartsALevelOnlyInLandscape() throws Exception {
		assertEquals(View.VISIBLE, activity.gameView.getVisibility());
		assertEquals(3, field.players.size());
		// Level 1 shows as many enemies as getRewardForLevel(1) gives.
		assertEquals(GameCounters.getRewardForLevel(1), field.enemies.size());
		assertEquals("Get ready...", get(get(field, "announcer"), "text"));
		PlayerCharacter p = field.players.get(0);
		// This touch comes while the intro still runs, so it must not start a throw.
		touch(MotionEvent.ACTION_DOWN, p.x + 20, p.y + 40);
		assertNotEquals("no touch during the intro", State.THROWING, p.state);
		touch(MotionEvent.ACTION_UP, p.x + 20, p.y + 40);
		TestApp.ready(field, canvas);
		for (PlayerCharacter c : field.players) assertEquals(State.NORMAL, c.state);

		// A new activity built in portrait must keep the game view hidden after the same clicks.
		RuntimeEnvironment.setQualifiers("port");
		FullscreenActivity portrait = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		portrait.findViewById(R.id.startplaying).performClick();
		portrait.findViewById(R.id.startsingleplayer).performClick();
		assertEquals(View.GONE, portrait.gameView.getVisibility());
	}

	@Test
	public void rivalsComeWhereTheLevelGivesNoFieldCharactersAndTakeTenHits() throws Exception {
		field.startLevel(10);
		// At level 10 the enemy count comes from getStarsForLevel, and the first enemy is a
		// RivalCharacter.
		assertEquals(GameCounters.getStarsForLevel(10), field.enemies.size());
		FieldCharacter rival = field.enemies.get(0);
		assertTrue(rival instanceof RivalCharacter);
		TestApp.ready(field, canvas);
		standInPath(rival, throwFrom(20));
		frame();
		assertEquals("a light throw only staggers", State.LIGHTHIT, rival.state);
		// The light throw leaves hitCount at 10. Each strong throw after it takes one away, and
		// the tenth one knocks the rival out.
		assertEquals(10, get(rival, "hitCount"));
		for (int hits = 1; hits <= 10; hits++) {
			frames(320);
			standInPath(rival, throwFrom(600));
			frame();
			assertEquals(10 - hits, get(rival, "hitCount"));
		}
		assertEquals(State.KO, rival.state);
		// 250 for the rival, the only enemy, and 50 for each figure left when the level is won
		assertEquals(250 + 50 * activity.gameView.session.getAmmo(), activity.gameView.session.getScore());
	}

	@Test
	public void touchDragAndReleaseThrowsFartherTheLongerItCharges() throws Exception {
		TestApp.ready(field, canvas);
		PlayerCharacter p = standing();
		int x = p.x + p.sprite.getWidth() / 2, y = p.y + p.sprite.getHeight();
		touch(MotionEvent.ACTION_DOWN, x, y - 5);
		assertEquals(State.THROWING, p.state);
		frames(200);
		touch(MotionEvent.ACTION_MOVE, x + 10, y + 10);
		// During a drag the figure's bottom centre follows the finger: p.x = x+10 − width/2.
		assertEquals(x + 10 - p.sprite.getWidth() / 2, p.x);
		assertEquals(y + 10 - p.sprite.getHeight(), p.y);
		touch(MotionEvent.ACTION_MOVE, 5, 5);
		// A drag toward the corner at (5,5) stops the figure on the field's diagonal for its x.
		assertEquals(field.getDiagonalPoint(5 - p.sprite.getWidth() / 2).y, p.y);
		touch(MotionEvent.ACTION_MOVE, x + 10, y + 10);
		touch(MotionEvent.ACTION_UP, x + 10, y + 10);
		assertEquals(State.NORMAL, p.state);
		assertEquals(1, p.projectiles.size());
		Snowball shortThrow = p.projectiles.get(0);
		assertTrue(shortThrow.active);
		// steps is read from the short throw so that the 600 ms throw can be compared with it.
		int shortSteps = (Integer) get(shortThrow, "steps");

		frames(320);
		throwFrom(600);
		Snowball longThrow = p.projectiles.get(p.projectiles.size() - 1);
		assertTrue((Integer) get(longThrow, "steps") > shortSteps);

		// Wall-clock limits of 8 s and 15 s keep these waits from running forever if nothing lands
		// or nobody throws back.
		long end = System.currentTimeMillis() + 8000;
		while (!p.projectiles.isEmpty() && System.currentTimeMillis() < end) frames(100);
		assertTrue("snowballs land and go", p.projectiles.isEmpty());

		end = System.currentTimeMillis() + 15000;
		while (thrownBack() == 0 && System.currentTimeMillis() < end) frames(100);
		assertTrue("field characters throw back", thrownBack() > 0);
	}

	@Test
	public void snowballsDazeAndKnockOutAndScore() throws Exception {
		TestApp.ready(field, canvas);
		FieldCharacter e = field.enemies.get(0);
		frames(320);
		PlayerCharacter p = throwFrom(20);
		Snowball ball = p.projectiles.get(0);
		standInPath(e, p);
		frame();
		// A light hit only dazes the enemy and takes one life, leaving 2, and it scores nothing.
		// Only the knockout adds the 100.
		assertEquals(State.DIZZY, e.state);
		assertEquals(2, e.lives);
		assertTrue(ball.landed);
		assertEquals(0, activity.gameView.session.getScore());
		knockOut(e, 20);
		assertEquals(100, activity.gameView.session.getScore());

		PlayerCharacter target = standing();
		// Three enemy balls knock a figure out, and ammo drops from 3 to 2.
		for (int i = 0; i < 3; i++) throwAt(target);
		assertEquals(State.KO, target.state);
		assertEquals(2, activity.gameView.session.getAmmo());
	}

	@Test
	public void knockingOutEveryEnemyPassesTheLevel() throws Exception {
		TestApp.ready(field, canvas);
		int coins = activity.gameStats.getCoins();
		for (FieldCharacter e : field.enemies) knockOut(e, 20);
		for (PlayerCharacter p : field.players) assertEquals(State.WINNING, p.state);
		// Three knockouts at 100 each, plus 50 for each of the 3 figures still standing, gives
		// 450.
		assertEquals(3 * 100 + 3 * 50, activity.gameView.session.getScore());
		assertEquals("LEVELPASSED", screen());
		assertEquals(coins + activity.gameView.session.getCoinsEarned(), activity.gameStats.getCoins());
		assertEquals("profile saved", 3, activity.getPreferences(0).getInt("totalOpponentsKOs", 0));

		tap(overlayButton("forwardBounds"));
		// The forward button starts level 2 with the 450 points carried over and the frames
		// running again.
		assertEquals(2, activity.gameView.session.getLevel());
		assertEquals(450, activity.gameView.session.getScore());
		assertEquals(GameCounters.getRewardForLevel(2), field.enemies.size());
		assertTrue(field.gameThread.updating);
	}

	@Test
	public void losingEveryFigureEndsTheGameInTheHighscoreTable() throws Exception {
		TestApp.ready(field, canvas);
		// One knockout gives 100 points, which is enough for a new high score once every figure
		// falls.
		knockOut(field.enemies.get(0), 20);
		while (standing() != null) {
			PlayerCharacter p = standing();
			for (int i = 0; i < 3; i++) throwAt(p);
		}
		// The first enemy is out, so only the rest are checked for WINNING.
		for (FieldCharacter e : field.enemies.subList(1, field.enemies.size())) assertEquals(State.WINNING, e.state);
		assertEquals("LEVELFAILED", screen());
		assertEquals(activity.getString(R.string.newhighscore), get(get(field, "statusOverlay"), "bannerText"));
		tap(overlayButton("backBounds"));
		assertEquals(View.GONE, activity.gameView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.highscoreview).getVisibility());
		HighScoreEntry stored = activity.dataStore.loadHighScores().getFirst();
		assertEquals(100, stored.points);
		assertEquals(1, stored.level);
	}

	@Test
	public void pauseStopsTheFieldAndForwardResumesTheSameLevel() throws Exception {
		TestApp.ready(field, canvas);
		// Score is added directly, so the test can check that pause and resume keep it.
		activity.gameView.addScore(100);
		tap((Rect) get(bar(), "pauseRect"));
		assertEquals("PAUSED", screen());
		assertFalse(field.gameThread.updating);

		tap(overlayButton("forwardBounds"));
		assertTrue(field.gameThread.updating);
		assertEquals("INVISIBLE", overlayState());
		assertEquals(1, activity.gameView.session.getLevel());
		assertEquals(100, activity.gameView.session.getScore());
	}

	@Test
	public void oneSoundtrackAfterAnAdOverThePausedScreen() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records every media player created from here on, across both levels, so the count below
		// sees them all.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		TestApp.ready(field, canvas);
		for (FieldCharacter e : field.enemies) knockOut(e, 20);
		tap(overlayButton("forwardBounds"));
		TestApp.ready(field, canvas);
		tap((Rect) get(bar(), "pauseRect"));
		// an interstitial ad shown over the paused game, as showInterstitialAd marks it
		activity.expectingResult = true;
		controller.pause();
		controller.resume();
		// Gives background work time to finish before the looper runs; after that exactly one
		// player may be STARTED.
		Thread.sleep(200);
		idle();
		int playing = 0;
		for (ShadowMediaPlayer p : players) playing += p.getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
		assertEquals(1, playing);
	}

	@Test
	public void backOnThePausedScreenAsksAndYesEndsTheGame() throws Exception {
		TestApp.ready(field, canvas);
		tap((Rect) get(bar(), "pauseRect"));
		assertEquals("PAUSED", screen());
		tap(overlayButton("backBounds"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Confirming in the dialog ends the game and shows the high-score view.
		d.findViewById(R.id.dialogbuttonyes).performClick();
		assertEquals(View.GONE, activity.gameView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.highscoreview).getVisibility());
	}

	@Test
	public void exitAndSoundButtonsOfTheStatusBar() throws Exception {
		TestApp.ready(field, canvas);
		tap((Rect) get(bar(), "exitRect"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		boolean sound = activity.soundOn;
		Bitmap icon = (Bitmap) get(bar(), "soundButton");
		tap((Rect) get(bar(), "soundRect"));
		assertEquals(!sound, activity.soundOn);
		// The toggle swaps the sound icon bitmap for a different object.
		assertNotSame(icon, get(bar(), "soundButton"));
	}

	@Test
	public void leavingMidLevelAndComingBack() throws Exception {
		TestApp.ready(field, canvas);
		RenderThread before = field.gameThread;
		controller.pause();
		// Opening the latch lets the old thread get the lock and finish, and the join waits for it
		// to end.
		release.countDown();
		before.join(2000);
		assertFalse("no render thread left running", before.isAlive());
		// The hold is taken again before resume, so the new render thread is blocked as well, and
		// endThread later opens this new latch.
		holdFrames();
		controller.resume();
		assertNotSame(before, field.gameThread);
		assertTrue(field.gameThread.isAlive());
		frames(100);
		// Coming back keeps level 1 and its enemy count.
		assertEquals(1, activity.gameView.session.getLevel());
		assertEquals(GameCounters.getRewardForLevel(1), field.enemies.size());
	}
}
