/*
 * Abstract base for a game session: flags for whether it is active or paused, and package-visible
 * lists of player and enemy characters that subclasses such as GameCounters share.
 */
package com.mivivia.snowballfight.model;

import com.mivivia.snowballfight.components.game.FieldCharacter;
import com.mivivia.snowballfight.components.game.PlayerCharacter;

import java.util.LinkedList;

public abstract class GameSessionState {

	boolean active = false;
	boolean paused = false;
	LinkedList<PlayerCharacter> players = new LinkedList<PlayerCharacter>();
	LinkedList<FieldCharacter> enemies = new LinkedList<FieldCharacter>();

	public GameSessionState() {
	}

	public void setActive(boolean val) {
		active = val;
	}

	public boolean isActive() {
		return active;
	}

	public void setPaused(boolean val) {
		paused = val;
	}

}
