/*
 * Runs the menu view's update and draw in a loop at a fixed 40 ms frame period until
 * setRunning(false). Each pass locks the canvas, works under the holder's monitor, sleeps off
 * whatever time is left in the period, and then posts the canvas.
 */
package com.mivivia.snowballfight.b;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.mivivia.snowballfight.components.menu.SnowflakeView;

public class DrawThread extends Thread
{
    private SurfaceHolder holder;
    private SnowflakeView view;
    private boolean running = false;
    public boolean active = false;
     
    public DrawThread(SurfaceHolder holder, SnowflakeView view)
    {
        this.holder = holder;
        this.view = view;
     }
    
    public void setRunning(boolean run)
    { 
    	running = run; 
    }
    
    @Override
     public void run()
     {
    	long tickCount = 0L;
    	int framesSkipped;
    	int MAX_FRAME_SKIPS = 5;
    	int framePeriod = 40;
    	Canvas canvas;
    	
    	while(running)
        { 
	    	canvas = null;
	    		
            try
            {
            	canvas = holder.lockCanvas();
                 
            	synchronized (holder)
                {
		        	tickCount = System.currentTimeMillis();
		        	
		        	framesSkipped = 0;
		        				        	    			
	    			view.update();
	    			
	    			view.draw(canvas);
	    			
	    			// tickCount now holds the milliseconds left in the frame: if update and draw
	    			// took 130 ms, it is -90, there is no sleep, and the loop below runs three
	    			// extra updates (-50, -10, 30).
	    			tickCount = framePeriod - (System.currentTimeMillis() - tickCount);
	    			
	    			if(tickCount > 0)
	    			{
	    				try
	    				{
	    					Thread.sleep(tickCount);
	    				}
	    				catch(InterruptedException e){}
	    			}
	    			
	    			// Catch up on late frames by updating without drawing
	    			while(tickCount < 0 && framesSkipped < MAX_FRAME_SKIPS)
	    			{
	    				view.update();
	    				tickCount += framePeriod;
	    				framesSkipped++;
	    			}
                 }
             }
             finally 
             {
                 if(canvas != null)
                 {
                      // This runs in finally, so the canvas is posted and unlocked even if update
                      // or draw throws.
                      holder.unlockCanvasAndPost(canvas);
                 }
              }
         }
     }
}
