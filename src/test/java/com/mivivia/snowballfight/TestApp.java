/*
 * Drives the app under Robolectric so tests can play levels on the test thread. controller
 * installs a media info provider and then builds FullscreenActivity through its full setup. frame
 * repeats one pass of the field's render loop and then drains the main looper, and frames repeats
 * that on wall-clock time. ready runs frames until the PlayerField's enabled flag clears and
 * playStartTime has passed. touch hands a single-pointer MotionEvent straight to the field.
 */
package com.mivivia.snowballfight;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.game.PlayerField;
import com.mivivia.snowballfight.components.other.RenderThread;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the README's start does, and steps a level's frames. Robolectric's MediaPlayer
 * needs media info for the soundtrack that MusicTask plays: a minute long, as a short looping one
 * floods the main looper with completions when a test moves the clock on.
 */
public final class TestApp {

	private TestApp() {
	}

	public static ActivityController<FullscreenActivity> controller() {
		// The provider is set before buildActivity so it is in place for any MediaPlayer that
		// setup creates; every data source gets the same info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(FullscreenActivity.class).setup();
	}

	public static FullscreenActivity start() {
		return controller().get();
	}

	/** A one-finger touch on the field at this moment. */
	public static void touch(PlayerField field, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the last argument is metaState 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		field.dispatchTouchEvent(e);
		// The event goes back to the pool once dispatch returns, so the field must not keep a
		// reference to it.
		e.recycle();
	}

	/** One frame of a level as RenderThread.run makes it. */
	public static void frame(PlayerField field, Canvas canvas) {
		RenderThread t = field.gameThread;
		// A paused thread draws nothing, but the main looper is still idled below.
		if (!t.paused) {
			if (t.updating) field.update();
			field.drawField(canvas);
			field.drawOverlays(canvas);
		}
		// Runs the tasks already posted to the main looper, so anything that update or drawing
		// posted is handled before the next frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A frame every 20 ms, for this long, and at least one. */
	public static void frames(PlayerField field, Canvas canvas, long millis) throws InterruptedException {
		// Uses wall-clock time because Thread.sleep moves real time. With millis 0 or negative the
		// do-while still makes one frame, and with 50 it makes about three.
		long end = System.currentTimeMillis() + millis;
		do {
			frame(field, canvas);
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs a level's intro until everyone stands and touches are taken. */
	public static void ready(PlayerField field, Canvas canvas) throws InterruptedException {
		// Plays 20 ms batches of frames for up to 5 s while enabled is true; the assert fails the
		// test if the intro never clears it.
		long end = System.currentTimeMillis() + 5000;
		while (field.enabled && System.currentTimeMillis() < end) frames(field, canvas, 20);
		assertFalse("intro ended", field.enabled);
		// Assumes playStartTime is on the System.currentTimeMillis clock. If it is 300 ms ahead,
		// about 320 ms of frames run; if it has passed, one frame runs.
		frames(field, canvas, field.playStartTime - System.currentTimeMillis() + 20);
	}
}
