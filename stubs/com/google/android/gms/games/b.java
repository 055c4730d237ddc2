package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Intent;

import com.google.android.gms.common.api.c;

/**
 * Stand-in for the Play Games entry points (shrunk names): g achievements, j leaderboards,
 * o players. Nothing is sent; what is reported is kept here.
 */
public class b {
	/** unlocked achievement ids */
	public static final Set<String> unlocked = new HashSet<String>();
	/** revealed achievement ids */
	public static final Set<String> revealed = new HashSet<String>();
	/** steps added per achievement id */
	public static final Map<String, Integer> steps = new HashMap<String, Integer>();
	/** last score submitted per leaderboard id */
	public static final Map<String, Long> scores = new HashMap<String, Long>();

	/** Achievements */
	public static class g {
		/** @return the intent of the achievements screen */
		public static Intent a(c client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		/** Unlock an achievement */
		public static void b(c client, String id) {
			unlocked.add(id);
		}

		/** Reveal a hidden achievement */
		public static void a(c client, String id) {
			revealed.add(id);
		}

		/** Add steps to an incremental achievement */
		public static void a(c client, String id, int count) {
			Integer old = steps.get(id);
			steps.put(id, (old == null ? 0 : old) + count);
		}
	}

	/** Leaderboards */
	public static class j {
		/** @return the intent of the screen of all leaderboards */
		public static Intent a(c client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		/** @return the intent of the screen of one leaderboard */
		public static Intent a(c client, String id) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", id);
		}

		/** Submit a score */
		public static void a(c client, String id, long score) {
			scores.put(id, score);
		}
	}

	/** Players */
	public static class o {
		/** @return the signed-in player */
		public static o a(c client) {
			return new o();
		}

		/** @return the player's display name */
		public String c() {
			return "Snowballer";
		}
	}
}
