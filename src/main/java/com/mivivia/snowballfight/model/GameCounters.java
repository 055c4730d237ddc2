/*
 * Tracks one game session's counters on top of the GameSessionState flags. Lives and ammo count
 * down one at a time, ammo refills to maxAmmo, the level advances by one, and score and the won
 * flag are set from outside. Static tables turn a level number into its coin reward and star
 * count, and getCoinsEarned applies the reward table to the current level. A new instance starts
 * with 3 lives, 3 ammo, level 1, score 0 and not won.
 */
package com.mivivia.snowballfight.model;

import android.util.SparseIntArray;

public class GameCounters extends GameSessionState {

    public int lives = 3;
    public int ammo = 3;
	public int maxAmmo = 3;

	int level = 1;
	int score = 0;
	boolean won = false;

	public GameCounters() {
	}

	/**
	 * Decrements with no floor check, so repeated calls can take lives below zero.
	 */
	public void loseLife() {
		lives--;
	}

	public void loseAmmo() {
		ammo--;
	}

	public int getLives() {
		return lives;
	}

	public int getAmmo() {
		return ammo;
	}

	public int getLevel() {
		return level;
	}

	public void setScore(int val) {
		score = val;
	}

	public int getScore() {
		return score;
	}

	public void nextLevel() {
		level++;
	}

	/**
	 * Restores ammo to maxAmmo; both start at 3.
	 */
	public void refillAmmo() {
		ammo = maxAmmo;
	}

	/**
	 * Reads the same level field as getLevel.
	 */
	public int getLevelNumber() {
		return level;
	}

	public void setWon(boolean val) {
		won = val;
	}

	public boolean isPassed() {
		return won;
	}

	/**
	 * The coins a passed level pays: the reward table for its level.
	 */
	public int getCoinsEarned() {
		return getRewardForLevel(level);
	}

	/**
	 * Below level 20 the table decides. Levels not listed, such as 0, give 0, and so do 10, 13 and
	 * 15. From 20 on the reward is 4 per level, so level 20 gives 80.
	 */
	public static int getRewardForLevel(int level) {
		SparseIntArray rewardLevels = new SparseIntArray();

		if (level < 20) {
			rewardLevels.put(1, 3);
			rewardLevels.put(2, 5);
			rewardLevels.put(3, 8);
			rewardLevels.put(4, 11);
			rewardLevels.put(5, 13);
			rewardLevels.put(6, 15);
			rewardLevels.put(7, 18);
			rewardLevels.put(8, 20);
			rewardLevels.put(9, 25);

			rewardLevels.put(10, 0);
			rewardLevels.put(11, 35);
			rewardLevels.put(12, 30);
			rewardLevels.put(13, 0);
			rewardLevels.put(14, 35);
			rewardLevels.put(15, 0);
			rewardLevels.put(16, 40);
			rewardLevels.put(17, 45);
			rewardLevels.put(18, 50);
			rewardLevels.put(19, 55);
			return rewardLevels.get(level);
		} else {
			return level * 4;
		}

	}

	/**
	 * Below 10 every level gets 0 stars, and 10 to 15 read the table, so 13 gives 3 and 11 gives
	 * 0. From 16 on the count is level / 5 with integer division, so 17 gives 3.
	 */
	public static int getStarsForLevel(int level) {
		SparseIntArray starLevels = new SparseIntArray();

		if (level < 10) {
			return 0;
		} else if (level < 16) {
			starLevels.put(10, 1);
			starLevels.put(11, 0);
			starLevels.put(12, 1);
			starLevels.put(13, 3);
			starLevels.put(14, 1);
			starLevels.put(15, 5);
			starLevels.put(16, 2);
			starLevels.put(17, 2);
			starLevels.put(18, 3);
			starLevels.put(19, 3);

			return starLevels.get(level);
		} else {
			return level / 5;
		}
	}
}
