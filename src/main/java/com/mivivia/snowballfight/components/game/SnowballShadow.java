/*
 * Draws a shadow bitmap at a position that can be changed, and skips drawing while visible is
 * false.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class SnowballShadow extends Drawable {
    int x = 0;
    int y = 0;
    Bitmap bitmap = null;
    boolean visible = true;
    public SnowballShadow(Bitmap bitmap, int x, int y){
        this.bitmap = bitmap;
        this.x = x;
        // The constructor places the shadow 80 pixels below the given y, while setPosition uses
        // the coordinates as given, with no offset.
        this.y = y+80;
    }

    public void setPosition(int x, int y){
        this.x = x;
        this.y = y;
    }

    @Override
    public void draw(Canvas canvas) {
        if (visible){
            canvas.drawBitmap(bitmap, x, y, null);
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
