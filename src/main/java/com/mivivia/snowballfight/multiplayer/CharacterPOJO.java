/*
 * Carries one character's state, position, a count e starting at 3 and a snowball list under short
 * field names, and converts between its state codes and GameCharacter.State. Public fields and the
 * getter and setter pairs reach the same values.
 */
package com.mivivia.snowballfight.multiplayer;

import com.mivivia.snowballfight.components.game.GameCharacter;

import java.util.ArrayList;

public class CharacterPOJO {

    /**
     * Each code maps to exactly one GameCharacter.State: N normal, WK walking, T throwing, W
     * winning, D dizzy, K KO, WT waiting.
     */
    public enum POJOState {
        N, WK, T, W, D, K, WT
    }
    
    public POJOState s = POJOState.N;
    public double x = 0;
    public double y = 0;
    
    public int e = 3;
    public ArrayList<SnowballPOJO> sb = new ArrayList<SnowballPOJO>();
    
    public static GameCharacter.State makeNormalState(POJOState state){
        switch (state) {
        case N:
            return GameCharacter.State.NORMAL;
        case WK:
            return GameCharacter.State.WALKING;
        case T:
            return GameCharacter.State.THROWING;
        case W:
            return GameCharacter.State.WINNING;
        case D:
            return GameCharacter.State.DIZZY;
        case K:
            return GameCharacter.State.KO;
        case WT:
            return GameCharacter.State.WAITING;
        }
        // Reached only for a value not listed above, which falls back to NORMAL; a null state
        // throws in the switch before this.
        return GameCharacter.State.NORMAL;
    }
    
    public static POJOState makePOJOSTATE(GameCharacter.State state){
        switch (state) {
        case NORMAL:
            return POJOState.N;
        case WALKING:
            return POJOState.WK;
        case THROWING:
            return POJOState.T;
        case WINNING:
            return POJOState.W;
        case DIZZY:
            return POJOState.D;
        case KO:
            return POJOState.K;
        case WAITING:
            return POJOState.WT;
        }
        // Same fallback the other way: any unlisted state becomes N.
        return POJOState.N;
    }
    
    public POJOState getCurrentState() {
        return s;
    }

    public int getEnergy() {
        return e;
    }

    public ArrayList<SnowballPOJO> getSnowballs() {
        // Returns the stored list itself, so a caller's changes show in this object; setSnowballs
        // likewise keeps the list passed in.
        return sb;
    }

    public double getxPos() {
        return x;
    }

    public double getyPos() {
        return y;
    }

    public void setCurrentState(POJOState s) {
        this.s = s;
    }

    public void setEnergy(int e) {
        this.e = e;
    }

    public void setSnowballs(ArrayList<SnowballPOJO> sb) {
        this.sb = sb;
    }

    public void setxPos(double x) {
        this.x = x;
    }

    public void setyPos(double y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "OpponentPOJO[s=" + s + ", x=" + x + ", y=" + y + ", e=" + e + ",sb=" + sb + "]";
    }

}
