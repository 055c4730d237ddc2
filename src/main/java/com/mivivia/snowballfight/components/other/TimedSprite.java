/*
 * A timed effect with an icon. activate starts a clock, isActive and isExpiring compare the
 * elapsed milliseconds with duration, and stop backdates the start so the effect ends at once. The
 * icon bitmap can also be copied in gray and at 70% size.
 */
package com.mivivia.snowballfight.components.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class TimedSprite {

	public Bitmap bitmap = null;
	public Bitmap scaledBitmap = null;
	public Bitmap grayBitmap = null;
	public int counter = 0;
	public long startTime = 0;
	public int duration = 10000;
	public boolean active = false;
	public boolean iconVisible = false;
	public long lastBlinkTime = 0;
	public String label = null;

	public void activate(){
		active = true;
		iconVisible = true;
		startTime = System.currentTimeMillis();
	}

	public boolean isActive(){
		long now = System.currentTimeMillis();
		// Reads the clock, not the active field; before activate, startTime is 0, so this is
		// false.
		return (now - startTime) < duration;
	}

	public boolean isExpiring(){
		long now = System.currentTimeMillis();
		// True during the last 3000 ms and also after the duration has passed.
		return (now - startTime) > (duration - 3000);
	}

	public void stop(){
		active = false;
		startTime = System.currentTimeMillis() - duration;
	}

	public void makeGrayscale(){

		if(bitmap != null){
			grayBitmap = Bitmap.createBitmap(
					bitmap.getWidth(),
					bitmap.getHeight(),
					Bitmap.Config.ARGB_8888
					);
			Canvas canvas = new Canvas(grayBitmap);
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

	public void makeScaled(){

		if(bitmap != null){
			// Example: 100 by 50 gives 70 by 35, scaled without filtering; a null bitmap leaves
			// scaledBitmap as it was.
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*0.7), (int) (bitmap.getHeight()*0.7), false);
		}
	}

}
