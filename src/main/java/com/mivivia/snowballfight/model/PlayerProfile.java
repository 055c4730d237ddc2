/*
 * Keeps the player's lasting progress and ties it to the activity's stores. The constructor reads
 * KO and game counts from the activity's private preferences, and coins, extras and achievements
 * from activity.dataStore; save writes them all back. During play the per-level fields hasShot,
 * eagleEyeMissed, baseKills and lastShots feed unlockAchievements, which only appends strings to
 * the in-memory list, and that list reaches the database in save. Extras are TimedSprite objects
 * keyed by label that useExtra activates and the reset methods stop, while addExtra also records
 * the title in the database.
 */
package com.mivivia.snowballfight.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.TimedSprite;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PlayerProfile {

	FullscreenActivity activity = null;

	/**
	 * Used with level in unlockAchievements: a gap of 3 or 5 grants a caretaker achievement.
	 */
	public int baseKills = 3;
	/**
	 * Level at which a shot, or level 1, was last recorded; a three-level gap grants
	 * more_nimble_than_a_mouse.
	 */
	public int lastShots = 3;
	public boolean hasShot = false;
	public boolean eagleEyeMissed = false;

	public int totalKOs = 0;
	public int lastPostedKOs = 0;

	/**
	 * Null until the constructor loads it from the database; holds localized achievement strings.
	 */
	public LinkedList<String> achievements=null;
	
	public int coins = 0;
	
	/**
	 * Keyed by each sprite's label, which is also the title stored in the extras table.
	 */
	public HashMap<String, TimedSprite> extras = new HashMap<String, TimedSprite>();

	public int gamesPlayed = 0;
	public int gamesPlayedPosted = 0;

	public String playerColor = "red";

	public PlayerProfile(FullscreenActivity activity) {
		this.activity = activity;
		
		SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);
		this.totalKOs = settings.getInt("totalOpponentsKOs", 0);
		this.lastPostedKOs = settings.getInt(
				"lastTotalOpponentsKOsPosted", 0);
		this.gamesPlayed = settings.getInt("gamesPlayed", 0);
		this.gamesPlayedPosted = settings.getInt("gamesPlayedPosted", 0);
		// Coins, extras and achievements come from the database; the KO and game counts above come
		// from preferences.
		this.coins = activity.dataStore.loadCoins();
		
		// Each stored title becomes a TimedSprite with its icon, keyed by label.
		for (String s : activity.dataStore.loadExtras()) {
			TimedSprite extra = new TimedSprite();
			extra.label = s;
			extra.bitmap = loadExtraIcon(s);
			extra.makeGrayscale();
			extra.makeScaled();
			this.extras.put(extra.label, extra);
		}
		this.achievements = activity.dataStore.loadAchievements();
	}

	/*
	 * Performs a commit to persist the data of the player profile.
	 */
	public void save() {
		// Clearing first is needed because the table's key rejects ids already stored; afterwards
		// the rows mirror the list, including any removed entry.
		this.activity.dataStore.clearAchievements();
		this.activity.dataStore.saveAchievements(this.achievements);

		SharedPreferences settings = activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("totalOpponentsKOs", this.totalKOs);
		editor.putInt("gamesPlayed", this.gamesPlayed);
		editor.putInt("gamesPlayedPosted", this.gamesPlayedPosted);
		
		// Coins go to the database at once, before the preference edits are committed.
		this.activity.dataStore.saveCoins(this.coins);
		
		editor.putInt("lastTotalOpponentsKOsPosted",
				this.lastPostedKOs);
		// commit writes the preferences synchronously and returns whether it succeeded.
		editor.commit();
	}

	/*
	 * Determines which achievements to grant based on the players actions of a
	 * certain level.
	 */
	public void unlockAchievements(int level) {

		// Rewards are strict thresholds. Level 18 gives 50, which earns nothing; 19 gives 55, which
		// earns toughie; 26 gives 104, which earns both.
		int reward = GameCounters.getRewardForLevel(level);
		if (reward > 50
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_toughie))) {
			this.achievements.add(activity.getResources().getString(R.string.achievement_toughie));
		}
		if (reward > 100
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_uber_toughie))) {
			this.achievements.add(activity.getResources().getString(R.string.achievement_uber_toughie));
		}

		// The gap level - baseKills must be exactly 3 or exactly 5. baseKills starts at 3, and
		// resetCounters sets it to 1.
		if (level - this.baseKills == 3) {
			// After resetCounters baseKills is 1, so level 4 grants this and level 6 the uber one;
			// with the default of 3 those levels are 6 and 8.
			if (!this.achievements.contains(activity.getResources().getString(
					R.string.achievement_comprehensive_caretaker))) {
				this.achievements.add(activity.getResources().getString(
						R.string.achievement_comprehensive_caretaker));
			}
		} else {
			if (level - this.baseKills == 5
					&& !this.achievements.contains(activity.getResources().getString(
							R.string.achievement_uber_comprehensive_caretaker))) {
				this.achievements.add(activity.getResources().getString(
						R.string.achievement_uber_comprehensive_caretaker));
			}
		}

		// With no shot and a level other than 1, nimble is granted and lastShots is kept. Otherwise
		// lastShots becomes level, so the check below sees a gap of 0 and cannot fire.
		if (!this.hasShot && level != 1) {
			if (!this.achievements.contains(activity.getResources().getString(
					R.string.achievement_nimble_as_a_mouse))) {
				this.achievements.add(activity.getResources().getString(
						R.string.achievement_nimble_as_a_mouse));
			}
		} else {
			this.lastShots = level;
		}

		// Last recorded at level 2, with no shot through level 5, gives 5 - 2 = 3 and grants it.
		if (level - this.lastShots == 3
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_more_nimble_than_a_mouse))) {
			this.achievements.add(activity.getResources().getString(
					R.string.achievement_more_nimble_than_a_mouse));
		}

		// Each grant is guarded by contains, so an achievement string is added at most once.
		if (!this.eagleEyeMissed && level != 1
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_eagle_eye))) {
			this.achievements.add(activity.getResources().getString(R.string.achievement_eagle_eye));
		}

		// The coin and games thresholds read activity.gameStats, not this profile's coins and
		// gamesPlayed.
		if (activity.gameStats.coins >= 1000
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_from_rags_to_riches))) {
			this.achievements.add(activity.getResources().getString(
					R.string.achievement_from_rags_to_riches));
		}

		if (activity.gameStats.gamesPlayed >= 25
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_snow_craft_novice))) {
			this.achievements.add(activity.getResources().getString(
					R.string.achievement_snow_craft_novice));
		}
		if (activity.gameStats.gamesPlayed >= 100
				&& !this.achievements.contains(activity.getResources().getString(
						R.string.achievement_sophisticated_snow_crafter))) {
			this.achievements.add(activity.getResources().getString(
					R.string.achievement_sophisticated_snow_crafter));
		}
	}

	public void addExtra(TimedSprite extra) {

		// put replaces any sprite with the same label, and the database keeps that title once.
		this.extras.put(extra.label, extra);
		this.activity.dataStore.addExtra(extra.label);
	}

	/**
	 * True for a present extra whose timer is running; hasExtra checks presence alone.
	 */
	public boolean isExtraActive(String label) {
		TimedSprite extra = this.extras.get(label);
		if (extra != null) {
			return extra.isActive();
		} else {
			return false;
		}
	}

	/**
	 * Sets baseKills and lastShots to 1 rather than the field defaults of 3, which moves the
	 * caretaker and nimble level targets.
	 */
	public void resetCounters() {
		this.baseKills = 1;
		this.lastShots = 1;
		this.hasShot = false;
		this.eagleEyeMissed = false;
	}

	public void addCoins(int coins) {
		this.coins += coins;
	}

	/**
	 * True when the extra is present but its active field is false; an absent label gives false.
	 */
	public boolean isExtraNew(String label) {
		TimedSprite extra = this.extras.get(label);
		if (extra != null) {
			return !extra.active;
		} else
			return false;
	}

	public int getCoins() {
		return this.coins;
	}

	public boolean hasExtra(String label) {
		return this.extras.get(label) != null;
	}

	/**
	 * Calls stop on every extra; none are removed from the map.
	 */
	public void resetExtras() {

		for (Map.Entry<String, TimedSprite> entry : this.extras.entrySet()) {
			entry.getValue().stop();
		}
	}
	
	public void useExtra(String label) {
		TimedSprite ex = this.extras.get(label);
		if (ex != null) {
			// Activation runs while holding the sprite's monitor, so it cannot interleave with
			// other code synchronized on the same sprite.
			synchronized (ex) {
				ex.activate();
			}
		}
		
	}

	public void resetExtrasExceptReinforcement() {
		for (Map.Entry<String, TimedSprite> entry : this.extras.entrySet()) {
			// Same as resetExtras, but the extra labelled Reinforcement is left unstopped.
			if (!entry.getValue().label.equals("Reinforcement"))
				entry.getValue().stop();
		}
	}
	
	public Bitmap loadExtraIcon(String s) {
		// getDimension returns pixels as a float; the cast truncates it to the side of the square
		// icon.
		int size = (int) activity.getResources().getDimension(R.dimen.extraIcon);

		// Each known title decodes its drawable and scales it to size by size with filtering off.
		if (s.equals("Powerball"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_powerball), size, size, false);
		else if (s.equals("Firerate"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_firerate), size, size, false);
		else if (s.equals("Freeze"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_freeze), size, size, false);
		else if (s.equals("Icewall"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_icewall), size, size, false);
		else if (s.equals("Invincibility"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_invincible), size, size, false);
		else if (s.equals("Phantom"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_phantom), size, size, false);
		else if (s.equals("Reinforcement"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_reinforce), size, size, false);
		else if (s.equals("Slow-mo"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_slowmo), size, size, false);
		else if (s.equals("Heal"))
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(activity.getResources(), R.drawable.extra_heal), size, size, false);
		// Any other title, including one that differs only in case, gets null.
		return null;
	}
}
