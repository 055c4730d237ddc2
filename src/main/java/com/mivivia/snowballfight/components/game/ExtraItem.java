/*
 * A timed pickup placed at a given corner, with a random kind, that pays out coins, a heal or
 * reinforcements. The constructor rolls the kind, scales its bitmap to a square 40 density units
 * wide and gives it six seconds of life. draw shows it steadily, then blinking for the last two
 * seconds, and nothing once it has expired. collect pays out only while the item is still active.
 * The static pickedReinforcement flag is shared across items, so while one reinforcement is
 * pending, later rolls turn into heals.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.RawPlayerField;

public class ExtraItem 
{
	enum ItemType { HEAL, FIVECOINS, TENCOINS, TWENTYFIVECOINS, REINFORCEMENT }
	/**
	 * Static, so it is shared by all items. While set, new items roll heal instead of
	 * reinforcement. collect(), the item's expiry and the next level clear it.
	 */
	static boolean pickedReinforcement = false;
	ItemType itemType = null;
	Bitmap bitmap = null;
	RawPlayerField target = null;
	FullscreenActivity activity = null;
	long expiresAt = 0;
	Paint paint = new Paint();
	long blinkTime = 0;
	int blinkCount = 0;
	boolean visible = true;
	Rect bounds = new Rect(0, 0, 0, 0);
	public ExtraItem(FullscreenActivity activity, RawPlayerField target, int x, int y)
	{
		this.activity = activity;
		this.target = target; 
		// The side is 40 density units, for example 80 px at density 2, and bounds and the scaled
		// bitmap share it.
		int w = (int)(40*this.activity.density);
		double rand = Math.random();
		// This paint only dims the faint phase of blinking, at alpha 55 of 255.
		paint.setAlpha(55);
		bounds = new Rect(x, y, x+w, y+w);
		// Math.random falls in [0,1), giving 35% five-coin, 25% ten-coin, 5% twenty-five-coin, 25%
		// heal and 10% for the last branch. For example, rand 0.62 yields TWENTYFIVECOINS.
		if(rand < 0.35)
		{
			itemType = ItemType.FIVECOINS;
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.itemfivecoins), w, w, false);
		}
		else if(rand < 0.6)
		{
			itemType = ItemType.TENCOINS;
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.itemtencoins), w, w, false);
		}
		else if(rand < 0.65)
		{
			itemType = ItemType.TWENTYFIVECOINS;
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.itemtwentyfivecoins), w, w, false);
		}
		else if(rand < 0.9)
		{
			itemType = ItemType.HEAL;
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.extra_heal), w, w, false);
		}
		else if(rand <= 1)
		{
			// A reinforcement is offered only when session ammo is below 3 and none is pending;
			// otherwise this slice also becomes a heal.
			if(this.activity.gameView.session.ammo >= 3 || pickedReinforcement)
			{
				itemType = ItemType.HEAL;
				bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.extra_heal), w, w, false);
			}
			else
			{
				itemType = ItemType.REINFORCEMENT;
				pickedReinforcement = true;
				bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.extra_reinforce), w, w, false);
			}
		}
		// The item lives six seconds, and isBlinking turns true after four of them.
		expiresAt = System.currentTimeMillis()+6000;
	}
	public void draw(Canvas canvas)
	{
		if(canvas == null || bitmap == null) return;
		if(!visible) { visible = false; return; }
		// An expired reinforcement is gone, so the next one may come.
		if(!isActive() && itemType == ItemType.REINFORCEMENT) { pickedReinforcement = false; visible = false; }
		// The else below pairs with isBlinking, so an active item draws solid when it is not
		// blinking, and an expired one draws nothing.
		if(isActive())
		if(isBlinking())
		{
			// Every 250 ms the count flips parity, alternating the dimmed and the full bitmap; the
			// two-second blink gives about eight flips.
			if(System.currentTimeMillis() > blinkTime+250)
			{
				blinkTime = System.currentTimeMillis();
				blinkCount++;
			}
			if(blinkCount%2==0) canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
			else canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
			return;
		}
		else canvas.drawBitmap(bitmap, bounds.left, bounds.top, null); 
	}
	public boolean isActive()
	{
		return System.currentTimeMillis() < expiresAt;
	}
	public boolean isBlinking()
	{
		return System.currentTimeMillis() > expiresAt-2000;
	}
	public void collect()
	{
		if(isActive())
		{
			activity.playSound("click");
			visible = false;
			// The coin kinds add 2, 5 or 10 coins. Heal and reinforcement act on target, which
			// must be a PlayerField for the cast to succeed.
			if(itemType == ItemType.FIVECOINS) activity.gameStats.addCoins(2);
			else if(itemType == ItemType.TENCOINS) activity.gameStats.addCoins(5);
			else if(itemType == ItemType.TWENTYFIVECOINS) activity.gameStats.addCoins(10);
			else if(itemType == ItemType.HEAL) ((PlayerField) target).triggerHeal();
			else if(itemType == ItemType.REINFORCEMENT) { pickedReinforcement = false; ((PlayerField) target).scheduleReinforcement(); }
		}
	}
}
