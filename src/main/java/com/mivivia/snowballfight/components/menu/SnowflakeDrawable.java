/*
 * A falling snowflake drawn as a white circle; its place and speed are fixed when it is built, and
 * a caller moves it down by calling advance or advanceSlowly.
 */
package com.mivivia.snowballfight.components.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SnowflakeDrawable extends Drawable {

	boolean large = true;

	public float x = 0;
	public float y = 0;
	float radius = 1;
	float speed = 1;
	Paint paint;

	public SnowflakeDrawable(boolean large, int width, int height, int initHeight) {
		this.large = large;
		this.y = initHeight;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		// Math.random()*63 truncates to 0..62, so alpha is 192 to 254, and setAlpha below never
		// changes it.
		int alpha = 192 + (int) (Math.random() * 63.0);
		paint.setAlpha(alpha);
		x = ((float) width) * ((float) Math.random());
		// Sizes follow the screen: for width 1000 and height 800, radius is 4 and speed 4 to 5.2
		// pixels per step, or 6.8 and 6 to 7.8 for a large flake.
		radius = 0.004f * width;
		speed = (float) (height * (0.005f + 0.0015f * Math.random()));
		if(large){
			speed = speed * 1.5f;
			radius = radius * 1.7f;
		}
	}

	public void advance(){
		y = y + speed;
	}

	public void advanceSlowly(){
		y = y + speed * 0.6f;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(x, y, radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		// DO NOTHING
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// DO NOTHING
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
