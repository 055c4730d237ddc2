/*
 * Holds one device's player name, screen width and height, scale, and tablet and server flags as
 * plain fields with getters and setters.
 */
package com.mivivia.snowballfight.multiplayer;

public class DeviceConfiguration {

	/**
	 * Starts as an empty string, not null, so it can be read before a name is set.
	 */
	public String playerName = "";
	/**
	 * Width and height stay 0 and scale 1 until set; the empty constructor leaves every field at
	 * these defaults.
	 */
	public int width = 0;
	public int height = 0;
	public float scale = 1;
	public boolean isTablet = false;
	public boolean isServer = false;
	
	public DeviceConfiguration() {
	}

	public int getHeight() {
		return height;
	}
	public String getPlayerName() {
		return playerName;
	}
	public float getScale() {
		return scale;
	}
	public int getWidth() {
		return width;
	}
	public boolean isServer() {
		return isServer;
	}
	public boolean isTablet() {
		return isTablet;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setServer(boolean isServer) {
		this.isServer = isServer;
	}
	
	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	@Override
	public String toString() {
		// The text names every field except isServer.
		return "DeviceConfiguration[" + "playerName=" + playerName + ", width=" + width + ", height=" + height + ", scale="
				+ scale + ", isTablet=" + isTablet + "]";
	}

}
