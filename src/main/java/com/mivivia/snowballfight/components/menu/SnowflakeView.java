/*
 * Draws falling snowflakes on a transparent SurfaceView whose surface sits on top of its window.
 * Each constructor reads the default display's pixel size and checks the host FullscreenActivity's
 * isTablet. On a tablet it raises flakeCount from 50 to 80 and switches flakes to the slower
 * advance. start scatters flakes at random heights and launches a DrawThread on this view's
 * holder. update refills the list from the top edge and moves or drops flakes, draw clears the
 * canvas and paints each flake, and stop only clears the thread's running flag.
 */
package com.mivivia.snowballfight.components.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.b.DrawThread;

import java.util.Iterator;
import java.util.LinkedList;

public class SnowflakeView extends SurfaceView {
	
	DrawThread engine;
	/**
	 * Every flake lives here: update adds and removes, while draw only reads.
	 */
	private final LinkedList<SnowflakeDrawable> flakes = new LinkedList<SnowflakeDrawable>();
	public int flakeCount = 50;
	
	/**
	 * Full display size rather than the view's size; flakes are placed and dropped against these
	 * values.
	 */
	int screenHeight = 0;
	int screenWidth = 0;
	
	boolean largeFlakes = false;

	public SnowflakeView(Context context) {
		super(context);
		largeFlakes = ((FullscreenActivity) context).isTablet;
		if (largeFlakes) {
			flakeCount = 80;
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		this.setClickable(false);
		this.setZOrderOnTop(true);
		// The transparent format lets pixels no flake covers show the views beneath.
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}
	
	public SnowflakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		largeFlakes = ((FullscreenActivity) context).isTablet;
		if (largeFlakes) {
			flakeCount = 80;
		}
		
		this.setClickable(false);
		this.setZOrderOnTop(true);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}
	
	public SnowflakeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		largeFlakes = ((FullscreenActivity) context).isTablet;
		if (largeFlakes) {
			flakeCount = 80;
		}
		
		this.setClickable(false);
		this.setZOrderOnTop(true);
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
	}
	
	/**
	 * The first batch is spread over the whole screen height, unlike update's refills, which all
	 * start at y 0.
	 */
	public void start() {
         //add flakes, then start snowflake engine
		while (flakes.size() < flakeCount) {
			// Example: screenHeight 1920 and a random value of 0.25 give y 480. The int cast keeps
			// the result between 0 and screenHeight minus 1.
			int randYpos = (int) ((float) (screenHeight) * (float) Math.random());
			flakes.add(new SnowflakeDrawable(Math.random() > 0.5, screenWidth, screenHeight, randYpos));
		}
		
		engine = new DrawThread(this.getHolder(), this);
		engine.setRunning(true);
		engine.start();
    }

    public void stop() {
    	engine.setRunning(false);
    }
    
    /**
     * Refilling comes first, so the list is back at flakeCount before moving. Flakes removed in
     * this call are replaced on the next one.
     */
    public void update() {
    	while (this.flakes.size() < this.flakeCount) {
			flakes.add(new SnowflakeDrawable(Math.random() > 0.5, screenWidth, screenHeight, 0));
		}
    	
    	Iterator<SnowflakeDrawable> iter = this.flakes.iterator();
    	while (iter.hasNext()) {
    		SnowflakeDrawable flake = iter.next();
    		// A flake at or past screenHeight is removed through the iterator, which allows
    		// removal during the loop without a ConcurrentModificationException.
    		if (flake.y < screenHeight) {
    			if (!largeFlakes) {
    				flake.advance();
    			}
    			else {
    				flake.advanceSlowly();
    			}
    		}
    		else {
    			iter.remove();
    		}
    	}
    }
    
	@Override
    public void draw(Canvas canvas) {
		// A null canvas is skipped entirely.
		if (canvas != null) {
			super.draw(canvas);
			// CLEAR sets every pixel to transparent, so each frame starts empty rather than
			// showing the previous frame's flakes.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	    	//draw snowflakes
	    	
	    	for (SnowflakeDrawable flake : this.flakes) {
	    		flake.draw(canvas);
	    	}
		}
    }

}
