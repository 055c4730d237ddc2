/*
 * Abstract surface for a playing field that takes touch and surface events and gives subclasses
 * geometry tests in pixels. These are triangle checks by cross-product signs, field and area tests
 * from the current view size, and five parallel lines built on maxX and maxY, which must be set
 * before those lines are used.
 */
package com.mivivia.snowballfight.components.other;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public abstract class RawPlayerField extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener {

	public boolean enabled = true;
	public int maxX = 0;// width
	public int maxY = 0;// height
	/**
	 * Only the one-argument constructor reads the display density; the others keep 1, so dp
	 * margins below count as plain pixels.
	 */
	public float density = 1;

	public RawPlayerField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RawPlayerField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RawPlayerField(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Twice the signed area of p1, p2, p3; its sign tells on which side of the line through p2 and
	 * p3 the point p1 lies.
	 */
	public float cross(Point p1, Point p2, Point p3) {
		return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
	}
	
	public boolean isInsideField(Point point) {
		if(point.y > this.getHeight() - (50 * density)){
			return false;
		}

		return isInsideTriangle(point, new Point(0, (int) (this.getHeight() - (50 * density))),
				new Point(0, 0), new Point((int) (this.getWidth() - (50 * density)), 0));
	}

	public boolean isInsideTriangle(Point pt, Point p1, Point p2, Point p3) {
		boolean b1, b2, b3;

		// All three signs must agree, which works for either vertex order; a zero result counts as
		// not negative.
		b1 = cross(pt, p1, p2) < 0.0f;
		b2 = cross(pt, p2, p3) < 0.0f;
		b3 = cross(pt, p3, p1) < 0.0f;

		return ((b1 == b2) && (b2 == b3));
	}

	/**
	 * For a 1000 by 1000 view at density 2, y starts at 900 and falls by 900/850 per x, so x 425
	 * gives 450, and x 0 is clamped to 880.
	 */
	public Point getDiagonalPoint(int x) {
		double lineHeight = this.getHeight() - (this.getHeight() * 0.1f);
		double lineWidth = (double) this.getWidth() - (this.getWidth() * 0.15f);
		double slope = lineHeight / lineWidth;
		
		Point p = new Point();
		p.x = x;
		p.y = (int) (lineHeight - slope * x);
		
		if(p.y > this.getHeight() - (60 * density)){
			p.y = (int) (this.getHeight() - (60 * density));
		}

		return p;
	}

	/**
	 * Points beyond 85% of width or height count as inside; others must lie in the lower-right
	 * triangle below the line from (0, maxHeight+1) to (maxWidth+1, 0).
	 */
	public boolean isInsideArea(int x, int y) {
		int maxWidth = (int) (this.getWidth() - (this.getWidth() * 0.15f));
		int maxHeight = (int) (this.getHeight() - (this.getHeight() * 0.15f));
		Point p1 = new Point(0, maxHeight + 1);
		Point p2 = new Point(maxWidth + 1, maxHeight + 1);
		Point p3 = new Point(maxWidth + 1, 0);

		if (x <= maxWidth && y <= maxHeight) {
			return isInsideTriangle(new Point(x, y), p1, p2, p3);
		}

		return true;
	}

	public abstract void onPlayerKnockedOut();

	public int getTopLineY(int x) {
		// maxX and maxY must be set first, e.g. by initGame; with maxX 0 the slope is infinite or
		// NaN. All line methods share this slope and differ only in their start value.
		float slope = maxY / (float) maxX;
		int ret = (int) (maxY * 1.4);
		ret -= slope * x;
		return ret;
	}

	protected boolean isInsideSlope(int x, int y) {
		int tr = getTopLineY(0);
		// tr is 1.4*maxY and bl 0.4*maxY, so the triangle spans from the top line's left end to
		// the right edge between bl and maxY.
		int bl = getTopLineY(maxX);
		return isInsideTriangle(new Point(x, y), new Point(maxX, maxY), new Point(
				maxX, bl), new Point(0, tr));
	}

	public int getCenterLineY(int x) {
		float slope = maxY / (float) maxX;
		int ret = (int) (getHeight() * 0.5);
		ret -= slope * x;
		return ret;
	}

	protected int getBottomLineY(int x) {
		float slope = maxY / (float) maxX;
		int ret = (int) (maxY * 0.4);
		ret -= slope * x;
		return ret;
	}

	public int getLowestLineY(int x) {
		float slope = maxY / (float) maxX;
		int ret = (int) (maxY * 0.3);
		ret -= slope * x;
		return ret;
	}

	public int getMiddleLineY(int x) {
		float slope = maxY / (float) maxX;
		int ret = (int) (maxY * 0.52);
		ret -= slope * x;
		return ret;
	}

}
