/*
 * Draws one bitmap at a screen position with a shadow behind it, and keeps eight hit rectangles
 * laid out as offsets from that position. setPosition stores the corner, switches the bitmap and
 * rebuilds every rectangle through updateRects. Until then all rectangles are empty, so the point
 * and overlap tests return false. Collision code then asks about the arm, leg and body areas with
 * intersectsArms and intersectsBody, and about the two halves of the figure with containsPoint and
 * intersectsSides.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mivivia.snowballfight.activity.FullscreenActivity;

public class CharacterHitBoxes extends Drawable
{
	public int x = 0;
	public int y = 0;
	Bitmap sprite = null;
	FullscreenActivity activity = null;
	Rect bodyRect = new Rect(0, 0, 0, 0);
	Rect hatRect = new Rect(0, 0, 0, 0);
	Rect scarfRect = new Rect(0, 0, 0, 0);
	Rect leftArmRect = new Rect(0, 0, 0, 0);
	Rect rightArmRect = new Rect(0, 0, 0, 0);
	Rect legRect = new Rect(0, 0, 0, 0);
	Rect frontRect = new Rect(0, 0, 0, 0);
	Rect backRect = new Rect(0, 0, 0, 0);
	public CharacterHitBoxes(FullscreenActivity activity)
	{
		this.activity = activity;
		sprite = this.activity.figureImages.iceWallSetupOk;
		leftArmRect = new Rect(0, 0, 0, 0);
	}
	public void updateRects()
	{
		// Offsets are in density units, and tablets scale them by a further 1.5. For example,
		// density 2 on a phone with x=100 and y=50 gives bodyRect (168, 120, 210, 236).
		float factor = activity.density;
		if(activity.isTablet)
		{
			Log.v(null, "ISTABLET");
			factor *= 1.5f;
			Log.v(null, "factor="+factor);
		}
		bodyRect = new Rect((int)(x+34*factor), (int)(y+35*factor), x+(int)(55*factor), y+(int)(93*factor));
		hatRect = new Rect((int)(x+55*factor), (int)(y+30*factor), x+(int)(99*factor), y+(int)(75*factor));
		scarfRect = new Rect((int)(x+75*factor), (int)(y+20*factor), x+(int)(99*factor), y+(int)(30*factor));
		leftArmRect = new Rect((int)(x+10*factor), (int)(y+27*factor), x+(int)(55*factor), y+(int)(85*factor));
		rightArmRect = new Rect((int)(x+55*factor), (int)(y+15*factor), x+(int)(93*factor), y+(int)(55*factor));
		legRect = new Rect((int)(x+33*factor), (int)(y+19*factor), x+(int)(55*factor), y+(int)(27*factor));
		frontRect = new Rect(this.x, (int)(y+20*factor), x+(int)(55*factor), y+(int)(120*factor));
		backRect = new Rect((int)(x+55*factor), y, x+(int)(105*factor), (int)(factor*100)+y);
	}
	public void setPosition(int x, int y)
	{ 
		// The placed bitmap replaces the constructor's one, and draw and drawShadow use whichever
		// bitmap is current.
		sprite = this.activity.figureImages.iceWall;
		this.x = x;
		this.y = y;
		updateRects();
	}
	public void drawShadow(Canvas canvas)
	{
		// The shadow sits 32% of the sprite width to the right and 15% of its height down from the
		// corner, so it follows the sprite's size.
		canvas.drawBitmap(this.activity.figureImages.iceWallShadow, x+sprite.getWidth()*0.32f, y+sprite.getHeight()*0.15f, null);
	}
	public boolean intersectsArms(Rect rect)
	{
		if (leftArmRect!=null && rightArmRect!=null && legRect!=null)
		{
			// Checks the left arm, the right arm and the leg in turn and stops at the first
			// overlap. On a hit, Rect.intersect replaces rect with the overlap, so the caller's
			// rect comes back reduced.
			boolean hit = rect.intersect(leftArmRect);
			if(!hit) { hit = rect.intersect(rightArmRect); if (!hit) { hit = rect.intersect(legRect); } }
			return hit;
		}
		return false;
	}
	public boolean containsPoint(int x, int y)
	{
		if (bodyRect!=null && hatRect!=null && scarfRect!=null)
		{
			boolean hit = frontRect.contains(x, y);
			if(!hit) { hit = backRect.contains(x, y); }
			return hit;
		}
		return false;
	}
	public boolean intersectsBody(Rect rect)
	{
		if (bodyRect != null && hatRect != null && scarfRect != null)
		{
			boolean hit = rect.intersect(bodyRect);
			if(!hit) { hit = rect.intersect(hatRect); if(!hit) { hit = rect.intersect(scarfRect); } }
			return hit;
		}
		return false;
	}
	public boolean intersectsSides(Rect rect)
	{
		if (bodyRect != null && hatRect != null && scarfRect != null)
		{
			// The static Rect.intersects is used here, so unlike the other overlap tests the
			// caller's rect is left unchanged.
			boolean hit = Rect.intersects(frontRect, rect);
			if(!hit) { hit = Rect.intersects(backRect, rect); }
			return hit;
		}			
		return false;
	}
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(sprite, x, y, null);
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
