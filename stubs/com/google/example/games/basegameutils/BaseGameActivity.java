package com.google.example.games.basegameutils;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.c;

/**
 * Stand-in for the Play Games base activity (shrunk names): a local sign-in with no network.
 * Signing in always succeeds and is reported, posted like a real connection, through t().
 */
public abstract class BaseGameActivity extends FragmentActivity {
	private final GameHelper helper = new GameHelper();
	private final c client = new c(new Runnable() {
		public void run() {
			t();
		}
	});

	/** @return the game helper */
	public GameHelper K() {
		return helper;
	}

	/** @return the API client */
	public c L() {
		return client;
	}

	/** @return the API client, as the games calls take it */
	public c v() {
		return client;
	}

	/** @return whether the player is signed in */
	public boolean M() {
		return client.i();
	}

	/** Begin the sign-in the user asked for */
	public void N() {
		client.e();
	}

	/** Sign out */
	public void O() {
		client.disconnect();
	}

	/** Turn debug logging on or off */
	public void e(boolean enabled) {
		helper.debugLog = enabled;
	}

	/** Sign-in failed */
	public abstract void s();

	/** Sign-in succeeded */
	public abstract void t();
}
