/*
 * Shows one line of large white text at the centre of the canvas and shrinks and fades it over
 * successive frames until it hides itself. show resets the text, alpha and size, and draw advances
 * the fade on a 40 ms clock for as long as it is called.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

public class FadingText extends Drawable {
	int fieldWidth = 0;
	int fieldHeight = 0;
	boolean visible = false;
	String text = "";
	long lastFadeTime = 0;
	Paint paint;
	FullscreenActivity activity;
	public FadingText(FullscreenActivity activity, int fieldWidth, int fieldHeight)
	{
		this.activity = activity;
		this.fieldHeight = fieldHeight;
		this.fieldWidth = fieldWidth;
		paint = new Paint();
		paint.setAlpha(255);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Align.CENTER);
		paint.setTypeface(FullscreenActivity.typeface);
		// The size is a dimension resource times 3.2; show repeats this so each message starts at
		// full size.
		paint.setTextSize(this.activity.getResources().getDimension(R.dimen.resultoverlayheader)*3.2f);
		paint.setShadowLayer(.5f, 3f, 3f, Color.BLACK);
	}
	public void show(String incomingtext)
	{
		text = incomingtext;
		paint.setAlpha(255);
		paint.setTextSize(this.activity.getResources().getDimension(R.dimen.resultoverlayheader)*3.2f);
		visible = true;
	}
	@Override
	public void draw(Canvas canvas) {
		if(visible)
		{
			// Each step, at most once every 40 ms, cuts the size by 2 and the alpha by 3. From 255
			// it takes 59 steps to reach 78, roughly 2.4 seconds, and the next step hides the
			// text.
			if(System.currentTimeMillis()-lastFadeTime > 40)
			{
				lastFadeTime = System.currentTimeMillis();
				if(paint.getAlpha()>80){ paint.setTextSize(paint.getTextSize()-2); paint.setAlpha(paint.getAlpha()-3); }
				else visible = false;
			}
			canvas.drawText(this.text, canvas.getWidth()/2, canvas.getHeight()/2, paint);
		}
	}
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	@Override
	public int getOpacity() {
		return 0;
	}
}
