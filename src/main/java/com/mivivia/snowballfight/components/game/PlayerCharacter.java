/*
 * Controls the local player's figure: throws, hits, sprite animation and an overlay with life dots
 * and a charge bar. updateBitmap picks the sprite for the current state and, while throwing,
 * derives chargeLevel, which draw then renders over the bar. throwSnowball and throwPlayerSnowball
 * add balls to the shared projectiles list under its lock. In a MultiPlayerField throwSnowball
 * also queues a pojo in snowballPojos, which resetPojos swaps for an empty list. takeHit applies
 * hits, vibrates and reports a knockout to the field.
 */
package com.mivivia.snowballfight.components.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.RawPlayerField;
import com.mivivia.snowballfight.multiplayer.MultiPlayerField;

import java.util.ArrayList;

/**
 * Locally controlled character.
 */
public class PlayerCharacter extends GameCharacter {
	/**
	 * Latch read by atTarget: it is set once the exact target is reached and cleared by
	 * getKoBitmap.
	 */
	private boolean wasAtTarget = false;
	public float chargeLevel=0;
	public long chargeStartTime=0;
	long lastThrowTime =0;
	public boolean isHidden=false;
	public int lane=-1;
	/**
	 * Alpha 55 of 255, used for the faint blinking sprite, the bar background and the phantom
	 * drawing.
	 */
	Paint shadowPaint = new Paint();
	public boolean wasHit=false;
	int blinkFrame=0;
	boolean isBlinking=false;
	long lastBlinkTime=0;
	int startingLives=3;
	int lifeSpacing=0;

	public PlayerCharacter(RawPlayerField field, FullscreenActivity activity) {
		super(field, activity);
		sprite = activity.figureImages.playerFigure;
		state=State.WALKING;
		wasAtTarget=false;
		shadowPaint.setAlpha(55);
		if(activity.gameStats.hasExtra("Life Bonus")){
			lives=4;
			startingLives=4;
		}
		// The first dot sits 15dp in from the bar's left edge and the last 15dp in from its right.
		// A 150 px bar at density 2 with 3 lives gives (150-60)/2 = 45 px. startingLives is 3 or 4, so
		// the divisor is never zero.
		lifeSpacing=(int)((activity.figureImages.powerBar.getWidth()-30*activity.density)/(startingLives-1));

	}
	@Override
	Bitmap getKoBitmap() {
		// Clearing the latch means a knocked-out character no longer counts as at target;
		// updateBitmap calls this on every frame while KO.
		wasAtTarget=false;
		return activity.figureImages.playerFigureKo;
	}
	@Override
	public void throwSnowball(float power, double compensate) {
		// The drawing flag blocks throws, and throws closer than 300 ms apart are dropped.
		if (!drawing && (System.currentTimeMillis()-lastThrowTime)>300) {
			Snowball ball=new Snowball(activity,true,power, x, y,compensate);
			// In a MultiPlayerField the ball is rebuilt with the boolean constructor variant in
			// place of the compensate value, and its pojo is queued for sending.
			if(field instanceof MultiPlayerField){
				ball=new Snowball(activity,true,power, x, y,true);
			}
			synchronized(projectiles){
				projectiles.add(ball);
			}
			if(field instanceof MultiPlayerField){
				synchronized (snowballPojos) {
					snowballPojos.add(ball.toPojo());
				}
			}
			ball.launch();
			lastThrowTime =System.currentTimeMillis();
		}

	}
	public boolean containsPoint(int x, int y){
		Rect fatRect =new Rect(hitBox);//this rect contains the target, plus some cushion so that it is easier to grab the target
		// Grows the box by 20dp on each side; at density 2 a 60x80 px box becomes 140x160 px.
		fatRect.bottom=(int) (fatRect.bottom+(20*activity.density));
		fatRect.left=(int) (fatRect.left-(20*activity.density));
		fatRect.top=(int) (fatRect.top-(20*activity.density));
		fatRect.right=(int) (fatRect.right+(20*activity.density));
		
		return fatRect.contains(x, y);
	}

	public boolean takeHit(Snowball ball){
		boolean isHit=false;
		// The Phantom extra lets every ball pass through. A PlayerSnowball triggers hitHard, and
		// any other ball triggers hit.
		if(intersects(ball.bounds) && !activity.gameStats.isExtraActive("Phantom")){
			if(ball instanceof PlayerSnowball){
				hitHard();
			}else{
				hit();
			}
			wasHit=true;
			// State is read after the hit is applied, so a hit that leaves the character KO does
			// not vibrate here but tells the field, through onPlayerKnockedOut.
			if(activity.vibrateOn && !state.equals(State.KO)){
				Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(75);
			}
			ball.land();
			if(state.equals(State.KO)){
				field.onPlayerKnockedOut();
			}
			isHit=true;
		}

		return isHit;
	}
	@Override
	Bitmap getDizzyBitmap() {
		Bitmap dizzyFrame; 
		if(sprite.equals(activity.figureImages.playerFigure) || sprite.equals(activity.figureImages.playerFigureDizzy4)){
			dizzyFrame=activity.figureImages.playerFigureDizzy1;
		}else if(sprite.equals(activity.figureImages.playerFigureDizzy1)){
			dizzyFrame=activity.figureImages.playerFigureDizzy2;
		}else if(sprite.equals(activity.figureImages.playerFigureDizzy2)){
			dizzyFrame=activity.figureImages.playerFigureDizzy3;
		}else{
			dizzyFrame=activity.figureImages.playerFigureDizzy4;
		}
		return dizzyFrame;
	}
	public Rect getBoundsAt(int x,int y){
		Rect bounds=new Rect();
		// The box is inset from the current sprite's edges by the hit margins, so it follows the
		// bitmap's size.
		bounds.bottom=y+sprite.getHeight()-hitBottom;
		bounds.left=x+hitLeft;
		bounds.top=y+hitTop;
		bounds.right=x+sprite.getWidth()-hitRight;
		
		return bounds;
	}
	public void throwPlayerSnowball(float power, double compensate) {
		// Shares lastThrowTime with throwSnowball, so the two kinds of throw rate-limit each other; this
		// one needs only 250 ms.
		if (!drawing && (System.currentTimeMillis()-lastThrowTime)>250) {
			final PlayerSnowball ball=new PlayerSnowball(activity,true,power, x, y,compensate);
			synchronized(projectiles){
				
				projectiles.add(ball);
				
			}
			ball.launch();
			lastThrowTime =System.currentTimeMillis();
		}
	
	}
	@Override
	Bitmap getWinBitmap() {
		Bitmap winFrame;
		if(sprite.equals(activity.figureImages.playerFigureWinning1)){
			winFrame=activity.figureImages.playerFigureWinning2;
		}else{
			winFrame=activity.figureImages.playerFigureWinning1;
		}
		return winFrame;
	}
	@Override
	Bitmap getThrowBitmap() {
		return activity.figureImages.playerFigureThrowing;
	}
	@Override
	public void draw(Canvas canvas){
		if(!isBlinking){
			super.draw(canvas);
		}else{
			long thisTime=System.currentTimeMillis();
			// Each blink step lasts 200 ms. Steps 0, 2, 4 and 6 draw normally and odd steps draw
			// the translucent sprite. Reaching step 7 ends blinking, about 1.4 s in all.
			if(thisTime>(lastBlinkTime+200)){//blink every 200ms
				lastBlinkTime=thisTime;
				blinkFrame++;
				if(blinkFrame>=7){
					isBlinking=false;
					blinkFrame=0;
				}
			}
			if(blinkFrame%2==0){
				super.draw(canvas);//draw the normal frame
			}else{//don't draw sprite, just draw the shadow instead
				canvas.drawBitmap(sprite, x, y, shadowPaint);
			}
			
			
		}
		// While throwing, a 10dp bar background sits 10-20dp above the figure. Life dots sit 35dp
		// above it, starting 15dp in from x and lifeSpacing apart: green for 4 or 3 lives, yellow
		// for 2, red for 1; any other count draws no dots.
		if(state.equals(State.THROWING)){
			int width=activity.figureImages.powerBar.getWidth();
			canvas.drawRect(new Rect(x,(int)(y-(activity.density*20)),x+width,(int)(y-(activity.density*10))), shadowPaint);
			switch (lives) {
			case 4:
				Paint paint4=new Paint();
				paint4.setColor(0xff3cc300);
				canvas.drawCircle(x+(float)(15*activity.density), y-(float)(35*activity.density), (float)(4*activity.density), paint4);
				canvas.drawCircle(x+(float)(15*activity.density)+lifeSpacing, y-(float)(35*activity.density), (float)(4*activity.density), paint4);
				canvas.drawCircle(x+(float)(15*activity.density)+(2*lifeSpacing), y-(float)(35*activity.density), (float)(4*activity.density), paint4);
				canvas.drawCircle(x+(float)(15*activity.density)+(3*lifeSpacing), y-(float)(35*activity.density), (float)(4*activity.density), paint4);
				break;
			case 3:
				Paint paint3=new Paint();
				paint3.setColor(0xff3cc300);
				canvas.drawCircle(x+(float)(15*activity.density), y-(float)(35*activity.density), (float)(4*activity.density), paint3);
				canvas.drawCircle(x+(float)(15*activity.density)+lifeSpacing, y-(float)(35*activity.density), (float)(4*activity.density), paint3);
				canvas.drawCircle(x+(float)(15*activity.density)+(2*lifeSpacing), y-(float)(35*activity.density), (float)(4*activity.density), paint3);
				break;
			case 2:
				Paint paint2=new Paint();
				paint2.setColor(0xffffd200);
				canvas.drawCircle(x+(float)(15*activity.density), y-(float)(35*activity.density), (float)(4*activity.density), paint2);
				canvas.drawCircle(x+(float)(15*activity.density)+lifeSpacing, y-(float)(35*activity.density), (float)(4*activity.density), paint2);
				break;
			case 1:
				Paint paint1=new Paint();
				paint1.setColor(0xffe70000);
				canvas.drawCircle(x+(float)(15*activity.density), y-(float)(35*activity.density), (float)(4*activity.density), paint1);
				break;			
			}
			if(chargeLevel!=0){
				// The power bar bitmap is stretched to chargeLevel of its width, so 0.5 fills half
				// of the background.
				canvas.drawBitmap(activity.figureImages.powerBar, null,new Rect(x,(int)(y-(activity.density*20)),(int)(x+width*chargeLevel),(int)(y-(activity.density*10))), null);
			}
		}		
	}
	
	@Override
	public void resetPojos(){
		synchronized (snowballPojos) {
			// The list is replaced rather than cleared, so a reference taken earlier still holds
			// the queued pojos.
			snowballPojos=new ArrayList<>();
		}
	}
	@Override
	Bitmap getWalkBitmap() {
		Bitmap walkFrame;
		if(sprite.equals(activity.figureImages.playerFigure)){
			walkFrame= activity.figureImages.playerFigureWalking1;
		}else if(sprite.equals(activity.figureImages.playerFigureWalking1)){
			walkFrame= activity.figureImages.playerFigureWalking2;
		}else{
			walkFrame=activity.figureImages.playerFigure;
		}
		return walkFrame;
	}
	@Override
	Bitmap getNormalBitmap() {
		return activity.figureImages.playerFigure;
	}
	public void drawPhantom(Canvas canvas){

		if(!state.equals(State.KO)){
			canvas.drawBitmap(sprite, x, y, shadowPaint);
		}
		if(state.equals(State.THROWING)){
			// The phantom bar background is a fixed 60dp wide, while its fill uses the power bar's
			// own width.
			canvas.drawRect(new Rect(x,(int)(y-(activity.density*20)),(int)(x+(activity.density*60)),(int)(y-(activity.density*10))), shadowPaint);
			if (chargeLevel != 0) {
				canvas.drawBitmap(activity.figureImages.powerBar, null, new Rect(x, (int) (y - (activity.density * 20)), (int) (x + activity.figureImages.powerBar.getWidth() * chargeLevel), (int) (y - (activity.density * 10))), null);
			}
		}
	}
	public void drawPhantomShadow(Canvas canvas){
		canvas.drawBitmap(shadow, x+(sprite.getWidth()*0.2f), y+(sprite.getHeight()*0.38f), shadowPaint);
	}
	public void updatePosition(){
		// Places the sprite's bottom-right corner at field.maxX, field.maxY.
		x = field.maxX - sprite.getWidth();
		y = field.maxY - sprite.getHeight();

	}
	public void updateBitmap(){
		// nextFrameTime is the next-frame deadline; each state advances its frame only after it has
		// passed.
		switch (state) {
		case THROWING:
			if (nextFrameTime < System.currentTimeMillis()) {
				sprite=getThrowBitmap();
				nextFrameTime=System.currentTimeMillis()+100;
			}
			// Charge grows linearly over 800 ms from chargeStartTime and caps at 1: 400 ms gives
			// 0.5, and 1000 ms gives 1.
			chargeLevel=(float)(System.currentTimeMillis()-chargeStartTime)/(float)800;
			if(chargeLevel>1){
				chargeLevel=1;
			}
			break;
		case KO:
			sprite = getKoBitmap();
			break;
		case DIZZY:
			if(dizzyUntil>System.currentTimeMillis()){
				if (nextFrameTime < System.currentTimeMillis()) {
					sprite=getDizzyBitmap();
					nextFrameTime=System.currentTimeMillis()+100;
				}
			}else{
				// Once dizzyUntil passes the state is NORMAL, and the default branch sets the
				// standing sprite on the next call.
				state=State.NORMAL;
			}
			break;
		case WALKING:
			if (nextFrameTime < System.currentTimeMillis()) {
				sprite=getWalkBitmap();
				nextFrameTime=System.currentTimeMillis()+50;
			}
			break;
		case WINNING:
			if (nextFrameTime < System.currentTimeMillis()) {
				sprite=getWinBitmap();
				nextFrameTime=System.currentTimeMillis()+200;
			}
			break;
		default:
			sprite = getNormalBitmap();
			break;

		}
	}
	@Override
	public boolean atTarget(){
		// Returns true from the first exact match on, even if x or y later move, until getKoBitmap
		// clears the latch.
		boolean matchesTarget=(x == this.targetX && y == this.targetY);
		if(matchesTarget&& !wasAtTarget){
			wasAtTarget=true;
		}
		if(wasAtTarget){
			matchesTarget=true;
		}
		return matchesTarget;
	}
	@Override
	public boolean canBeHit() {
		// Only states other than KO, WINNING, DIZZY and WALKING can be hit.
		if(state == State.KO || state == State.WINNING || state == State.DIZZY || state==State.WALKING){
			return false;
		}
		return true;
	}
	public void celebrate(){

		// A KO character stays KO instead of celebrating.
		if(!state.equals(State.KO)){
			state=State.WINNING;
		}
	}
	public void startBlinking(){
		// draw continues from the current blinkFrame, which is 0 after a finished run.
		isBlinking=true;
	}

}
