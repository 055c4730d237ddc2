/*
 * Snowball drawn as a power ball, the player's or the opponent's version by the direction the
 * Snowball constructor set; PlayerCharacter.takeHit answers it with hitHard.
 */
package com.mivivia.snowballfight.components.game;

import android.content.Context;

public class PlayerSnowball extends Snowball {
	/**
	 * Twice the charge; nothing reads it.
	 */
	float speed = 0;
	public PlayerSnowball(Context context, boolean playerBall,float charge, int x, int y, double compensate) {
		super(context, playerBall, charge, x, y, compensate);
		if(this.movingLeft){
			bitmap=activity.figureImages.powerball;
		}else{
			bitmap=activity.figureImages.powerballOpponent;
		}
		speed=charge*2;
	}

}
