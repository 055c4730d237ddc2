/*
 * Draws and animates the remote opponent from network snapshots. updateFromPojo mirrors each
 * CharacterPOJO's fractional position and snowballs onto this field, sets the state, then advances
 * the sprite through updateAnimation. Incoming balls go into the snowballs map under its lock.
 * drawBehindProjectiles and drawActiveProjectiles split those balls by their hit flag, and only
 * the latter drops landed balls. takeHit checks local balls against the hitBox built by
 * getBoundsAt, and moveTowardTarget steps toward the target while the field is positioning.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.multiplayer.CharacterPOJO;
import com.mivivia.snowballfight.multiplayer.MultiPlayerField;
import com.mivivia.snowballfight.multiplayer.SnowballPOJO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OpponentCharacter extends GameCharacter {
	long waitUntil=0;
	/**
	 * Keyed by spawn time in ms; a ball of the same millisecond takes the next free key, so each
	 * ball keeps its own entry.
	 */
	public HashMap<Long,Snowball> snowballs=new HashMap<Long,Snowball>();
	/**
	 * Draw offsets in dp, turned into pixels by the constructor; at density 2 they become 8 and 16
	 * px.
	 */
	int offsetY=4;
	int offsetX=8;
	public OpponentCharacter(MultiPlayerField field, FullscreenActivity context) {
		super(field, context);
		sprite = activity.figureImages.opponentFigure;
		state=State.WALKING;
		offsetY=(int)(offsetY*activity.density);
		offsetX=(int)(offsetX*activity.density);

	}
	@Override
	Bitmap getKoBitmap() {
		return activity.figureImages.opponentFigureKo;
	}

	@Override
	void throwSnowball(float power, double compensate) {
	}

	/**
	 * Each inset trims the opposite edge from the player's bounds (hitBottom trims the top,
	 * hitRight the left), matching the mirrored coordinates from updateFromPojo; s is the square
	 * side in pixels.
	 */
	public Rect getBoundsAt(int x,int y,float s){
		Rect bounds=new Rect();
		bounds.top=y+hitBottom;
		bounds.left=x+hitRight;
		bounds.bottom=(int)(y+s)-hitTop;
		bounds.right=(int)(x+s)-hitLeft;
		
		return bounds;
	}
	public void spawnSnowball(long currentTime,int x, int y,float s,float speed){
		Snowball ball=new Snowball(activity,false,s, x, y,true);//a snowball thrown by the opponent
		synchronized(snowballs){
			// balls of one update come within the same millisecond, each under its own key
			long key = System.currentTimeMillis();
			while(snowballs.containsKey(key)) key++;
			snowballs.put(key, ball);
		}
		ball.launch();
	}
	@Override
	public void drawShadow(Canvas canvas){
		if(!state.equals(State.KO)){
			// The shadow sits a quarter of the sprite's width in and half its height down, and is
			// not drawn while KO.
			canvas.drawBitmap(shadow,x+(sprite.getWidth()*0.25f),y+(sprite.getHeight()*0.5f), null);
		}
	}
	@Override
	Bitmap getWalkBitmap() {
		Bitmap walkFrame;
		// Cycles standing, step one, step two, standing; any other sprite restarts at standing.
		if(sprite.equals(activity.figureImages.opponentFigure)){
			walkFrame= activity.figureImages.opponentFigureWalking1;
		}else if(sprite.equals(activity.figureImages.opponentFigureWalking1)){
			walkFrame= activity.figureImages.opponentFigureWalking2;
		}else{
			walkFrame=activity.figureImages.opponentFigure;
		}
		return walkFrame;
	}
	@Override
	Bitmap getNormalBitmap() {
		return activity.figureImages.opponentFigure;
	}
	public void updateFromPojo(CharacterPOJO pojo){
		// The snapshot's state replaces any DIZZY that takeHit set locally. Each snapshot
		// reporting dizzy plays the sound again and restarts the 1900 ms window.
		state=CharacterPOJO.makeNormalState(pojo.s);
		if(state==State.DIZZY){
			activity.playSound("dizzy");
			dizzyUntil=System.currentTimeMillis()+1900;
			nextFrameTime=System.currentTimeMillis();
		}
		updateAnimation();
		float squareSize=activity.getResources().getDimension(R.dimen.figureheight);
		// Positions arrive as fractions and are mirrored: with pojo.x 0.25, width 800 and
		// squareSize 100, x = 0.75*800-100 = 500.
		x=(int)((1.0-pojo.x)*field.getWidth()-squareSize);
		y=(int)((1.0-pojo.y)*field.getHeight()-squareSize);
		// Every ball in the snapshot is spawned with mirrored coordinates, each under its own map
		// key.
		for(SnowballPOJO ball:pojo.sb){
			spawnSnowball(0,(int)((1-ball.xPos)*field.getWidth()),(int)((1-ball.yPos)*field.getHeight()),ball.strength,(float)field.getHeight()/(float)field.getWidth());
		}
		lives=pojo.e;
		// hitBox is rebuilt after x and y change so that takeHit tests the new position.
		hitBox=getBoundsAt(x,y,squareSize);
	}
	public boolean takeHit(Snowball ball){
		boolean isHit=true;
		// A KO opponent lets balls pass. lives is not changed here; it comes from the next
		// snapshot, so the sound reflects the last reported count. With lives at 0 the ball still
		// lands and true is returned, with no state change.
		if(intersects(ball.bounds) && !state.equals(State.KO)){
			ball.land();
			if(lives>0){
				if(state==State.DIZZY || state==State.THROWING){//restart the animation when hit while dizzy or throwing
					sprite=getNormalBitmap();
					frame=0;
				}
				if(lives>1){
					activity.playSound("dizzy");
				}else{
					activity.playSound("faint");
				}
				state=State.DIZZY;
				dizzyUntil=System.currentTimeMillis()+500;
				nextFrameTime=System.currentTimeMillis();
			}
			
		}else{
			isHit=false;
		}
		return isHit;
	}
	@Override
	Bitmap getDizzyBitmap() {
		Bitmap dizzyFrame; 
		// Starting from the hit sprite that updateAnimation shows first, the else branch gives
		// Dizzy4, and the cycle then runs 1, 2, 3, 4.
		if(sprite.equals(activity.figureImages.opponentFigure) || sprite.equals(activity.figureImages.opponentFigureDizzy4)){
			dizzyFrame=activity.figureImages.opponentFigureDizzy1;
		}else if(sprite.equals(activity.figureImages.opponentFigureDizzy1)){
			dizzyFrame=activity.figureImages.opponentFigureDizzy2;
		}else if(sprite.equals(activity.figureImages.opponentFigureDizzy2)){
			dizzyFrame=activity.figureImages.opponentFigureDizzy3;
		}else{
			dizzyFrame=activity.figureImages.opponentFigureDizzy4;
		}
		return dizzyFrame;
	}

	@Override
	public void drawActiveProjectiles(Canvas canvas) {
		synchronized(snowballs){
			Iterator<Map.Entry<Long, Snowball>> iter = snowballs.entrySet().iterator();
	
			while (iter.hasNext()) {
				Map.Entry<Long, Snowball> entry = iter.next();
				Snowball ball=entry.getValue();
				// Balls flagged hit are drawn in this pass, and landed balls are removed only
				// here; drawBehindProjectiles keeps landed balls until this runs.
				if(!ball.landed && ball.hit){
					ball.draw(canvas);
				}else if(ball.landed) {
					iter.remove();
				}
			}
		}
	}
	@Override
	Bitmap getWinBitmap() {
		Bitmap winFrame;
		if(sprite.equals(activity.figureImages.opponentFigureWinning1)){
			winFrame=activity.figureImages.opponentFigureWinning2;
		}else{
			winFrame=activity.figureImages.opponentFigureWinning1;
		}
		return winFrame;
	}
	@Override
	public void drawBehindProjectiles(Canvas canvas) {
		synchronized(snowballs){
			Iterator it = snowballs.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry pairs = (Map.Entry)it.next();
				Snowball ball=(Snowball)pairs.getValue();
				if(!ball.landed && !ball.hit){
					ball.draw(canvas);
				}
				
			}
		}
	}

	@Override
	Bitmap getThrowBitmap() {
		return activity.figureImages.opponentFigureThrowingStart;
	}
	
	@Override
	public void draw(Canvas canvas){
		if(!state.equals(State.KO)){
			canvas.drawBitmap(sprite,x+offsetX, y+offsetY, null);
		}
	}
	
	@Override
	public void moveTowardTarget(){
		// Moves only while the field is positioning and the opponent is not dizzy, KO or throwing.
		if(!state.equals(State.DIZZY) && !state.equals(State.KO) && !state.equals(State.THROWING)){
			if(((MultiPlayerField) field).positioning){
				state=State.WALKING;
				if(!atTarget()){
					if(nextMoveTime<System.currentTimeMillis()){
						float xDiff=(targetX-x);
						float yDiff=(targetY-y);
						int gap=(int)Math.sqrt(Math.pow(xDiff, 2)+Math.pow(yDiff, 2) );
						
						if(gap==0){
							state=State.NORMAL;
						}else{
							// Splits the gap into steps of moveSpeed*density: xDiff 30 and yDiff
							// 40 give gap 50, and a 10 px step gives moves 5, so x grows by 6 and
							// y by 8. A gap under one step gives moves 0 and snaps to the target
							// instead of dividing by zero.
							int moves=(int) (gap/(moveSpeed*activity.density));
							if(moves>0){
								x+=(int)(xDiff/moves);
								y+=(int)(yDiff/moves);
								updateHitBox();
								nextMoveTime=System.currentTimeMillis()+moveDelay;
							}else{
								x=targetX;
								y=targetY;
								updateHitBox();
								state=State.NORMAL;
								nextMoveTime=System.currentTimeMillis()+moveDelay;
							}
						}
					}
				}else{
					state=State.NORMAL;
				}
			}
		}
	}
	public void updateAnimation(){
		switch (state) {
		case KO:
			// Shows opponentHit until nextFrameTime passes, then the KO sprite.
			if (nextFrameTime < System.currentTimeMillis()) {
				sprite=getKoBitmap();

			}else{
				sprite=activity.figureImages.opponentFigureHit;
			}
			break;
		case WINNING:
			if (nextFrameTime < System.currentTimeMillis()) {
				nextFrameTime=System.currentTimeMillis()+200;
				sprite=getWinBitmap();
			}
			break;
		case WALKING:
			if (nextFrameTime < System.currentTimeMillis()) {
				sprite=getWalkBitmap();
				nextFrameTime=System.currentTimeMillis()+50;
			}
			// Walking also moves the character at most once per 40 ms, overwriting the delay that
			// moveTowardTarget set.
			if(nextMoveTime<System.currentTimeMillis()){
				moveTowardTarget();
				nextMoveTime=System.currentTimeMillis()+40;
			}
			
			break;
		case THROWING:
			int thisTime;
			
			if (nextFrameTime < System.currentTimeMillis()) {
				sprite=getThrowBitmap();
			
				// Frames last 500-700 ms, then 500-1500 ms, then 400 ms, then 0, after which frame
				// wraps from 3 to 0; every frame uses the same throw-start bitmap.
				switch (frame) {
				case 0:
					thisTime=(int) (Math.random()*200+500);
					break;
				case 1:
					thisTime=(int) (Math.random()*1000+500);
					break;
				case 2:
					thisTime=400;
					break;
				default:
					thisTime=0;
				}
				
				
				nextFrameTime=System.currentTimeMillis()+thisTime;

				
				if(frame==3){
					frame=0;
				}else{
					frame++;
				}
			}
			break;
		case DIZZY:
			if(dizzyUntil>System.currentTimeMillis()){
				// Frame 0 shows the hit sprite for 200 ms; later frames step the dizzy cycle every
				// 100 ms until dizzyUntil passes, then frame resets and the state returns to
				// NORMAL.
				switch (frame) {
				case 0:
					sprite=activity.figureImages.opponentFigureHit;
					nextFrameTime=System.currentTimeMillis()+200;
					frame++;
					break;
				default:
					if (nextFrameTime < System.currentTimeMillis()) {
						sprite=getDizzyBitmap();
						nextFrameTime=System.currentTimeMillis()+100;
					}
					break;
				}
			}else{
				frame=0;
				state=State.NORMAL;
			}
			break;
		case WAITING:
			if(waitUntil<System.currentTimeMillis()){
				state=State.NORMAL;
			}
			break;
		// Any other state resets the frame counter and shows the standing sprite.
		default:
			frame=0;
			sprite=getNormalBitmap();
			break;

		}
	}
	
}
