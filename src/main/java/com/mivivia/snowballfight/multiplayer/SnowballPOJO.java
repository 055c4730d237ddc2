/*
 * Plain data holder for a snowball's x and y position and its strength, built through a
 * no-argument constructor that sets all three to 0, with getters, setters and a readable toString.
 */
package com.mivivia.snowballfight.multiplayer;

public class SnowballPOJO {
	
	public float xPos;
	public float yPos;
	public float strength;
	
	public SnowballPOJO()
	{
		this.xPos = 0;
		this.yPos = 0;
		this.strength = 0;
	}
	
	public float getStrength() {
		return strength;
	}
	public float getxPos() {
		return xPos;
	}
	public float getyPos() {
		return yPos;
	}
	public void setStrength(float strength) {
		this.strength = strength;
	}
	public void setxPos(float xPos) {
		this.xPos = xPos;
	}
	public void setyPos(float yPos) {
		this.yPos = yPos;
	}
	
    @Override
    public String toString() {
        return "SnowballPOJO["
                + "xPos=" + this.xPos +  ", yPos=" + this.yPos + ", strength=" + this.strength
                + ']';
    }

}
