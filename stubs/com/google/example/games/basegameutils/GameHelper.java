package com.google.example.games.basegameutils;

/**
 * Stand-in for the Play Games game helper (shrunk names): holds its settings only.
 */
public class GameHelper {
	public int maxAutoSignInAttempts = 3;
	public boolean debugLog = false;

	/** Set how often a sign-in is tried on its own at start */
	public void a(int attempts) {
		maxAutoSignInAttempts = attempts;
	}
}
