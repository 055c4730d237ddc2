package com.mivivia.snowballfight.multiplayer;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop: update and draw on the surface every 20 ms until running is false. Up to 5 missed
 * updates are caught up without drawing.
 */
public class GameRenderThread extends Thread
{
	private volatile boolean running = false;
	private SurfaceHolder holder;
	private MultiPlayerField field;
	public boolean updating = true;
	public boolean alive = false;
	/**
	 * Set from other threads (startRound) while the loop spins on it, so it is volatile: a loop
	 * that cached it would never draw again after the next round's pause.
	 */
	public volatile boolean drawingPaused = false;
	public boolean finished = false;
	public GameRenderThread(SurfaceHolder surfaceHolder, MultiPlayerField gameView)
	{
		holder = surfaceHolder;
		field = gameView;
	}
	
	public void setRunning(boolean value)
	{
		running = value;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public void launch()
	{
		alive=true;
		updating = true;
		super.start();
	}
	@Override
	public void run()
	{
		int framesSkipped = 0;
		int updateTimeLeft;
		while (running)
		{
			Canvas canvas = null;
			try
			{
			    if (!drawingPaused)
			    {
			    	// The canvas is unlocked in finally, so an exception while drawing still
			    	// releases it.
			    	canvas = holder.lockCanvas();
					
					synchronized(holder)
					{
						long startTime = System.currentTimeMillis();
						
						if (updating)
						{
							field.updateGame();
						}
						field.drawFrame(canvas);
						field.drawOverlay(canvas);
			            framesSkipped = 0;

						// 20 ms per frame; catch up on at most 5 missed updates
						int maxFrames = 5;
						// A frame that took 55 ms leaves -35. That gives two catch-up updates (-35
						// to -15 to 5).
						updateTimeLeft = (int)((20L-(System.currentTimeMillis() - startTime)));
						if (updateTimeLeft > 0)
						{
							try
							{
								Thread.sleep(updateTimeLeft);
							}
							catch (InterruptedException e)
							{
							}
						}
						while (updateTimeLeft < 0 && framesSkipped < maxFrames)
						{
							if (updating)
							{
							
								field.updateGame();
							
							}
							updateTimeLeft = updateTimeLeft + 20;
				    		framesSkipped++;
						}
					}
			    }


			}
	
			
			finally
			{
				
				if (canvas != null)
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
		//the loop has ended, the thread is no longer alive
		alive = false;
	}
	
	/**
	 * Sets alive and updating before the thread starts. A second call throws
	 * IllegalThreadStateException.
	 */
	public void start()
	{
		alive = true;
		updating = true;
		super.start();
	}


}
