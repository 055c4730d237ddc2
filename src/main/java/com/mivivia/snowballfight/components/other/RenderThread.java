package com.mivivia.snowballfight.components.other;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.mivivia.snowballfight.components.game.PlayerField;

/**
 * Renders at a 20 ms frame target, about 50 frames per second, and calls update only while
 * updating is set.
 */
public class RenderThread extends Thread {

	private volatile boolean running = false;
	public boolean updating = true;
	public boolean alive = false;
	public Handler handler = null;
	public volatile boolean paused = false;

	private SurfaceHolder surfaceHolder;
	private PlayerField playerField;

	public RenderThread(SurfaceHolder surfaceHolder, PlayerField playerField) {
		this.surfaceHolder = surfaceHolder;
		this.playerField = playerField;

		handler = new Handler();
	}

	/**
	 * Must be set to true before starting, or run exits at once. Setting it to false ends the loop
	 * after the current frame.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Starts the thread drawing frames without ever calling update.
	 */
	public void startNoUpdate(){
		alive = true;
		updating = false;
		super.start();
	}

	@Override
	public void run() {
		Log.v(null, "Thread started");
		while (running) {
			Canvas canvas = null;

			try {
				if (!paused) {
					canvas = surfaceHolder.lockCanvas();					
					synchronized (surfaceHolder) {
						long startTime = System.currentTimeMillis();// start
																	// measuring
																	// time

						// update every game object
						if (updating) {
							playerField.update();
						}

						// draw every game object
						playerField.drawField(canvas);
						playerField.drawOverlays(canvas);

						// now it's time to make up for lost time
						int timetoSleep = (int) (20 - (System
								.currentTimeMillis() - startTime));

						if (timetoSleep > 0) {

							// if we are faster than 20 ms per frame, just sleep :)
							try {
								// The sleep happens while holding the holder lock and the locked
								// canvas.
								sleep(timetoSleep);
							} catch (InterruptedException ee) {
								// should never occur
							}

						}

						// if we are slower than 20 ms per frame, catch up (at most 5 frames)
						int skippedFrames = 0;
						while (timetoSleep < 0
								&& skippedFrames < 5) {

							// update without drawing
							if (updating) {
								playerField.update();
							}

							timetoSleep += 20;
							skippedFrames++;
						}

					}
				}

			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}

			}

		}
		Log.v(null, "Thread ended");
		// Cleared only after the loop has ended, so a true value means run has not finished yet.
		alive = false;
	}
	
	@Override
	public void start() {
		alive = true;
		updating = true;
		super.start();
	}
}
