/*
 * Runs one level of a touch-driven snowball fight on a SurfaceView. initGame measures the display,
 * builds the overlays and background, takes the session from the game view and calls startLevel.
 * startLevel lines up player characters and enemies and starts the render thread. On each tick,
 * update moves characters and snowballs and resolves hits. drawField paints the layers back to
 * front. onTouch sends motion events to the down, move and up handlers, or to wall placement while
 * a wall is being placed. Hits and knockouts change the session counters and end the level through
 * gameView.saveAndContinue on the UI thread.
 */
package com.mivivia.snowballfight.components.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.menu.ExtraOverlay;
import com.mivivia.snowballfight.components.other.RawPlayerField;
import com.mivivia.snowballfight.components.other.RenderThread;
import com.mivivia.snowballfight.model.GameCounters;
import com.mivivia.snowballfight.model.GameSessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Field state such as maxX, maxY, enabled and the lane helpers (getTopLineY, isInsideArea,
 * getDiagonalPoint and others) is inherited. The class registers itself as the holder callback and
 * the touch listener.
 */
public class PlayerField extends RawPlayerField {

	/**
	 * Filled by every constructor through a cast, so the Context handed to this view must be a
	 * FullscreenActivity or construction throws ClassCastException.
	 */
	FullscreenActivity activity = null;
	
	/**
	 * Resolved in initGame as this view's grandparent; the touch, hit and knockout handlers read
	 * paused and session from it, so initGame must run before any of them.
	 */
	GameView gameView = null;
	
	RelativeLayout overlayLayout = null;
	
	//List of players' sprites
	public ArrayList<PlayerCharacter> players = new ArrayList<PlayerCharacter>();
	
	//List of enemies
	public ArrayList<FieldCharacter> enemies = new ArrayList<FieldCharacter>();
	/**
	 * Queue of rivals created by onEnemyHit; update moves them into enemies and sets this back to
	 * null, so null means nothing is queued.
	 */
	public ArrayList<FieldCharacter> extraEnemies = null;
	
	int lives = 3;
	int maxLives = 3;
	
	//The current game.
	GameSessionState currentGame=null;
	
	//The current game counters.
	GameCounters session = null;
	
	//The game loop.
	public RenderThread gameThread;

	//The background sprite.
	Bitmap background = null;

	/**
	 * Maps a pointer id to the character it grabbed on touch down; an entry leaves on touch up, or
	 * on a move once the character can no longer be hit.
	 */
	HashMap<Integer, PlayerCharacter> activeTouches = new HashMap<Integer, PlayerCharacter>();
	
	/**
	 * Enemy state updates and all touch input wait until the clock passes this; it is set one
	 * second after the intro phase ends.
	 */
	public long playStartTime=0;

	/**
	 * Counts enemies that reached their start spot plus players that finished walking in; the
	 * intro ends when it reaches enemies.size()+3.
	 */
	int readyCount=0;
	/**
	 * Set when pause or stop arrives during the intro; update then turns off updating once the
	 * intro ends.
	 */
	boolean stopRequested = false;
	/**
	 * The ice wall, or null when none exists; while placingWall is true touches move it instead of
	 * players, and its shadow and collisions are skipped.
	 */
	CharacterHitBoxes wall = null;
	boolean placingWall = false;

	//Text painter for the bonus info popup.
	Paint scorePaint;
	//A counter of the number of hits.
	int hitCount = 0;
	/**
	 * Time stamps that throttle slow-mo ticks (80 ms) and bonus text fading (60 ms).
	 */
	long lastSlowmoTime = 0;
	long lastBonusFadeTime = 0;
	/**
	 * Set in initGame when the Phantom extra is owned; drawing itself checks
	 * isExtraActive("Phantom").
	 */
	public boolean phantomMode = false;
	public boolean showBonusText = false;
	
	/**
	 * controlPanel is the bar with the pause, exit and sound buttons; statusOverlay shows the
	 * paused and level screens over the field.
	 */
	StatusBar controlPanel = null;
	GameStatusOverlay statusOverlay = null;
	FadingText announcer = null;
	
	/**
	 * Flags set from outside the tick and consumed at the next update, so changes to the player
	 * list and heals happen inside update.
	 */
	boolean reinforcementPending = false;
	boolean healPending = false;
	
	/**
	 * Each of the standard view constructors binds activity from the given context.
	 */
	public PlayerField(Context context)
	{
		super(context);
		this.setActivity(context);
	}
	
	public PlayerField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setActivity(context);
	}
	
	public PlayerField(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setActivity(context);
	}
	
	private void setActivity(Context context)
	{
		activity = (FullscreenActivity) context;
	}
	
	/**
	 * Call before startLevel: it ends any old loop and builds a fresh RenderThread but does not
	 * start it; startLevel or resume does that.
	 */
	public void setupView()
	{
		getHolder().addCallback(this); 
    	setFocusable(true);
    	setOnTouchListener(this);
    	healPending = false;
    	showBonusText = false;
    	
    	if(gameThread != null)
    	{
    		gameThread.setRunning(false);
    	}
    	
		// A Java Thread can start only once, so every setup needs a new RenderThread.
		gameThread = new RenderThread(getHolder(), this); 
		
		// Paint for the "+50" popup, white with a black shadow at the result header text size.
		scorePaint = new Paint();
		scorePaint.setAlpha(255);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTypeface(FullscreenActivity.typeface); 
		scorePaint.setTextSize(activity.getResources().getDimension(R.dimen.resultoverlayheader));
		scorePaint.setShadowLayer(.1f, 1.5f, 1.5f, Color.BLACK);
	}
	
	/**
	 * Resets per-level state, then places one player per ammo point along the top line and enemies
	 * along successive lanes, and starts the intro phase.
	 */
	public void startLevel(int levelNum)
	{
		hitCount = 0;
		showBonusText = false;
		//Create the player characters
		players = new ArrayList<PlayerCharacter>();
		enemies = new ArrayList<FieldCharacter>();
		// the last level's splats are gone, a pending reinforcement with them
		ExtraItem.pickedReinforcement = false;
		
		//Reset ammo
		if(session != null)
		{
			// Ammo is refilled first because the loop below creates one character per ammo point.
			session.refillAmmo();
		}
		
		// With ammo 3 and maxX 1000, targetX = 1000 - 1000*(0.1+0.07i) gives 900, 830 and 760, so
		// characters line up leftward from the right edge, 7% of the width apart.
		for(int i=0;i<session.ammo;i++)
		{
			players.add(new PlayerCharacter(this, activity));
			players.get(players.size()-1).targetX= (int)(maxX - maxX * (.1+(.07 * (i))));
			players.get(players.size()-1).targetY= this.getTopLineY(players.get(players.size()-1).targetX);
			
			// updatePosition is called once the target is set.
			players.get(players.size()-1).updatePosition();
			
			
		}
		
		// Enemies fill the lowest line first, then the bottom, center and middle lines; a lane
		// counts as full once its Y for the next x is negative, and each new lane restarts x at 0
		// from the index where it began.
		boolean startLoweringLine=false;
		boolean startDiagonalLine=false;
		boolean startMiddleLine=false;
		
		int lowerLaneStart=0;
		int diagonalLineStart=0;
		int middleLineStart=0;
		// These are static, so they pace every character; the intro uses 4/20 and update switches
		// to 3/40 when the intro ends.
		GameCharacter.moveSpeed=4;
		GameCharacter.moveDelay=20;
		
		// Enemy count comes from getRewardForLevel; with maxX 1000, enemy i=3 on the first lane
		// gets targetX 150.
		for(int i=0;i<GameCounters.getRewardForLevel(levelNum);i++)
		{
			FieldCharacter e = new FieldCharacter(this, activity);
			
			if(getLowestLineY(((int)(i * .05 * maxX))) < 0 && !startLoweringLine)
			{
				startLoweringLine = true;
				lowerLaneStart=i;
			}
			
			
			if(!startLoweringLine)
			{
				e.targetX= (int)(i * .05 * maxX);
				e.targetY=this.getLowestLineY(e.targetX);
			}
			else
			{
				if(!startDiagonalLine)
				{
					e.targetX= (int)((i-lowerLaneStart) * .05 * maxX);
					e.targetY=this.getBottomLineY(e.targetX);
					
					if(e.targetY < 0)
					{
						startDiagonalLine = true;
						diagonalLineStart = i;
					}
				}
				else
				{
					if(!startMiddleLine)
					{
						e.targetX= (int)((i-diagonalLineStart) * .05 * maxX);
						e.targetY=this.getCenterLineY(e.targetX);
						
						if(e.targetY < 0)
						{
							startMiddleLine = true;
							middleLineStart = i;
						}
					}
					else
					{
						e.targetX= (int)((i-middleLineStart) * .05 * maxX);
						e.targetY=getMiddleLineY(e.targetX);
						
						// When even the middle line is out of room, the enemy goes to a fixed spot
						// at 10% of the width and 5% of the height.
						if(e.targetY < 0)
						{
							e.targetX= (int)(maxX *.1);
							e.targetY=(int)(maxY * .05);
						}
					}
				}
			}
			
			enemies.add(e);
			
		}
		
		// Used only when the reward count made no enemies, so the lane flags are still false here;
		// rivals are spaced 10% apart from 5%, e.g. i=2 with maxX 1000 gives 250.
		if(enemies.size() == 0)
		{
			for(int i=0;i<GameCounters.getStarsForLevel(levelNum);i++)
			{
				RivalCharacter e = new RivalCharacter(this, activity);
				
				if(this.getLowestLineY(((int) (0.05*maxX + i * .1 * maxX))) < 0 && !startLoweringLine)
				{
					startLoweringLine = true;
					lowerLaneStart=i;
				}
				
				
				if(!startLoweringLine)
				{
					e.targetX= (int)(0.05*maxX + i * .1 * maxX);
					e.targetY=this.getLowestLineY(e.targetX);
				}
				else
				{
					if(!startDiagonalLine)
					{
						e.targetX= (int)((i-lowerLaneStart) * .1 * maxX);
						e.targetY=this.getBottomLineY(e.targetX);
						
						if(e.targetY < 0)
						{
							startDiagonalLine = true;
							diagonalLineStart = i;
						}
					}
					else
					{
						if(!startMiddleLine)
						{
							e.targetX= (int)((i-diagonalLineStart) * .1 * maxX);
							e.targetY=this.getCenterLineY(e.targetX);
							
							if(e.targetY < 0)
							{
								startMiddleLine = true;
								middleLineStart = i;
							}
						}
						else
						{
							e.targetX= (int)((i-middleLineStart) * .05 * maxX);
							e.targetY=getMiddleLineY(e.targetX);
							
							if(e.targetY < 0)
							{
								e.targetX= (int)(maxX *.1);
								e.targetY=(int)(maxY * .05);
							}
						}
					}
				}
				
				enemies.add(e);
				
			}
		}
		
		// During play, session.lives counts enemies still standing; onEnemyHit lowers it and the
		// level is won at zero.
		session.lives = enemies.size();
		readyCount=0;
		
		// enabled marks the intro: enemies walk to their targets, and onTouch ignores input until
		// it is cleared.
		this.enabled = true;
		gameThread.setRunning(true);
		
		gameThread.updating = true;
		
		gameView.setPaused(false);
		
		// Only a thread still in the NEW state is started; one already running just continues with
		// updating on.
		if(gameThread.getState() == Thread.State.NEW)
		{
			gameThread.start();
		}
		
		activity.playSound("gong");
		
		announcer.show("Get ready...");
		
		
	}
	
	/**
	 * Paints one frame from back to front: background, wall shadow, character shadows, knockouts,
	 * rear projectiles, splats, enemies, wall, front projectiles, players, flying snowballs, then
	 * text.
	 */
	public void drawField(Canvas c) 
	{
		if(c != null){
			
			//Draw the background.
			c.drawBitmap(background, 0, 0, null);

			if(wall != null && !placingWall)
			{
				wall.drawShadow(c);
			}
			
			// Sorting copies leaves the order of the live lists that update iterates unchanged;
			// the sorted order decides which character overlaps which.
			ArrayList<PlayerCharacter> p = new ArrayList<PlayerCharacter>();
			ArrayList<FieldCharacter> e = new ArrayList<FieldCharacter>();
			
			
			for (PlayerCharacter d : players) {
				p.add(d);
			}
			
			Collections.sort(p);
			
			for (FieldCharacter d : enemies) {
				e.add(d);
			}
			
			Collections.sort(e);
			//Draw snowballs under people and top of splats.
			
			//Draw shadows
			for (FieldCharacter d : e) {
				d.drawShadow(c);
			}
			
			//Draw shadows
			for (PlayerCharacter d : p) {
				// In Phantom, players are drawn translucent, shadow included.
				if(!activity.gameStats.isExtraActive("Phantom"))
				{
					d.drawShadow(c);
				}
				else
				{
					d.drawPhantomShadow(c);
				}
			}
			
			
			//Draw KO
			for (PlayerCharacter d : p) {
				d.drawKo(c);
			}
			
			for (FieldCharacter d : e) {
				d.drawKo(c);
			}
			
			
			for (FieldCharacter d : e) {
				d.drawBehindProjectiles(c);
			}
			
			for (PlayerCharacter d : p) {
				d.drawBehindProjectiles(c);
			}
			
			for (FieldCharacter d : e) {
				d.drawSplat(c);
			}
			
			
			for (FieldCharacter d : e) {
				d.draw(c);
			}
			
			if(wall != null)
			{
				wall.draw(c);
			}
			
			for (PlayerCharacter d : p) {
				d.drawFrontProjectiles(c);
			}
			
			//Draw characters
			for (PlayerCharacter d : p) {
				if(!activity.gameStats.isExtraActive("Phantom"))
				{
					d.draw(c);
				}
				else
				{
					d.drawPhantom(c);
				}
			}
			
			//Draw characters
			for (PlayerCharacter d : p) {
				if(!activity.gameStats.isExtraActive("Phantom"))
				{
					d.draw(c);
				}
				else
				{
					d.drawPhantom(c);
				}
			}
			
			//Draw snowballs above people.
			for (FieldCharacter d : e) {
				d.drawActiveProjectiles(c);
			}
			
			for (PlayerCharacter d : p) {
				d.drawActiveProjectiles(c);
			}
			
			// Text goes last so it sits above every sprite.
			drawBonusText(c);
			
			announcer.draw(c);
			
		}
	}
	
	/**
	 * Uses the action index to find the pointer that went down; its pointer id is the key that
	 * ties later move and up events to the grabbed character.
	 */
	public void handleTouchDown(MotionEvent event) {
		int index = MotionEventCompat.getActionIndex(event);
		
		int lane = event.getPointerId(index);
		
		boolean touching = false;
		
		if(!gameView.paused)
		{
			// The first hittable player under the pointer is grabbed: it starts THROWING and its
			// charge start time is recorded for the throw on release.
			for (PlayerCharacter d : players) {
				if(d.canBeHit())
				{
					if(d.containsPoint((int)event.getX(index), (int)event.getY(index)))
					{
						d.lane = lane;
						 
						activeTouches.put(lane, d);
						d.state = GameCharacter.State.THROWING;
						d.chargeStartTime = System.currentTimeMillis();
						touching = true;
						break;
					}
				}
			}
		
				//Touches a snow splat?
			for(FieldCharacter s : enemies)
			{
				if(s.state.equals(GameCharacter.State.KO))
				{
					if(s.isPointOnSplat((int)event.getX(index), (int)event.getY(index)))
					{
						s.updateSplat();
						touching = true;
						break;
					}
				}
			}
		}
		
		// Buttons only get pressed when nothing on the field was touched and no status overlay is
		// shown; the action itself fires in handleTouchUp, and only if the button is still pressed
		// there. These checks read the first pointer's coordinates.
		if(!touching && statusOverlay.isHidden())
		{
			if(controlPanel.isExitHit((int)event.getX(), (int)event.getY()))
			{
				controlPanel.pressExit();
			}
			else if(controlPanel.isPauseHit((int)event.getX(), (int)event.getY()))
			{
				controlPanel.pressPause();
			}
			else if(controlPanel.handleSoundClick((int)event.getX(), (int)event.getY()))
			{
				controlPanel.pressSound();
			}
			
		}
		else
		{
			if(!statusOverlay.isHidden())
			{
				if(statusOverlay.isBackHit((int)event.getX(), (int)event.getY()))
				{
					statusOverlay.pressBack();
				}
				else if(statusOverlay.isForwardHit((int)event.getX(), (int)event.getY()))
				{
					statusOverlay.pressForward();
				}
				
			}
		}	
	}
	
	/**
	 * Scores a hit (250 for a rival, 100 otherwise), lowers the remaining enemy count and may
	 * queue extra rivals or end the level as won.
	 */
	public void onEnemyHit(FieldCharacter e)
	{
		session = gameView.session;
		
		if(e instanceof RivalCharacter)
		{
			session.setScore(session.getScore()+250);
		}
		else
		{
			session.setScore(session.getScore()+100);
		}
		
		activity.onKill();

		session.loseLife();
		
		this.hitCount++;
		
		// Every 25th hit, e.g. hitCount 25 or 50, queues rivals equal to the level's star count
		// and raises session.lives by one for each, so the level is not won until they are hit
		// too.
		if(hitCount % 25 == 0)
		{
			int stars = GameCounters.getStarsForLevel(session.getLevel());
		
			if(this.extraEnemies!=null)
			{
				
				synchronized(extraEnemies)
				{
					this.extraEnemies = new ArrayList<FieldCharacter>();
				}
			}
			else
			{
				this.extraEnemies = new ArrayList<FieldCharacter>();
			}
			for(int i=0;i<stars;i++)
			{
				RivalCharacter rc = new RivalCharacter(this, activity);
				
				// Even-numbered rivals start half a sprite past the left edge and odd-numbered
				// ones half a sprite above the top edge; each then picks a random point to walk
				// to.
				if(i%2 == 0)
				{
					rc.x = -rc.sprite.getWidth()/2;
				}
				else
				{
					rc.y = -rc.sprite.getWidth()/2;
				}
				
				rc.pickRandomPoint();
				
				rc.state = GameCharacter.State.WALKING;
				
				synchronized(extraEnemies)
				{
					extraEnemies.add(rc);
				}
				
				session.lives++;
			}
		}
		
		// Win: grabbed touches are dropped, the save runs through runOnUiThread, players
		// celebrate, and 50 points per remaining ammo are added, e.g. 3 ammo gives 150, with "+50"
		// drawn beside each standing player.
		if(session.getLives() <= 0)
		{
			
			session.setWon(true);
			activeTouches.clear();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
					gameView.saveAndContinue();
					
					}
				});
			
			for(PlayerCharacter p : players)
			{
				p.celebrate();
			}

			gameView.addScore(gameView.session.ammo*50);
			this.showBonusText();
		}
	}
	
	/**
	 * True only when a wall exists and contains the point.
	 */
	public boolean isOccupied(int x,int y)
	{
		return wall!=null && wall.containsPoint(x,y);
	}
	
	public boolean overlapsWall(Rect rect)
	{
		return wall!=null && wall.intersectsSides(rect);
	}
	
	/**
	 * Order matters: setupView and the display size come first, because the overlays, background
	 * and lane math need maxX and maxY; startLevel comes last, because it needs the session, the
	 * announcer and gameView.
	 */
	public void initGame()
	{
		this.setupView();
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		maxY = metrics.heightPixels;
		maxX = metrics.widthPixels;
		statusOverlay = new GameStatusOverlay(activity, maxX, maxY);
		controlPanel = new StatusBar(activity,maxX,maxY);
		controlPanel.updateRects();
		
		announcer = new FadingText(activity,maxX,maxY);
		
		activity.fieldWidth = maxX;
		
		background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(),
		        R.drawable.background), maxX, maxY,true);
		
		// The field is expected to sit two levels below the GameView; any other layout fails this
		// cast.
		gameView = (GameView) (this.getParent().getParent());
		
		session = activity.gameView.session;
		
		// Gang of Four sets both the cap and the current ammo to 4.
		if(activity.gameStats.hasExtra("Gang of Four"))
		{
			session.maxAmmo = 4;
			session.ammo = 4;
		}
		
		if(activity.gameStats.hasExtra("Phantom"))
		{
			phantomMode = true;
		}
		
		wall=null;
		statusOverlay.hide();
		
		startLevel(session.getLevel());
	}
	
	public void drawOverlays(Canvas c)
	{
		if(c != null)
		{
			controlPanel.draw(c);
			statusOverlay.draw(c);
		}
	}
	
/**
 * Releasing a grabbed character throws a snowball at its charge level, then moves it to the
 * release point. When nothing is grabbed, a release completes a button press begun on touch down.
 */
public void handleTouchUp(MotionEvent event) {
		
		if(!activeTouches.isEmpty())
		{
			if(!gameView.paused)
			{
				int index = MotionEventCompat.getActionIndex(event);
				int lane = event.getPointerId(index);
				
				
				PlayerCharacter touched = activeTouches.get(lane);
				
				
				if(touched != null)
				{
					if(touched.canBeHit())
					{
					
						// Puts the pointer at the sprite's bottom centre: a pointer at (400,600)
						// with an 80x120 sprite gives (360,480).
						int newX = (int)event.getX(index)-touched.sprite.getWidth()/2;
						
						int newY = (int)event.getY(index)-touched.sprite.getHeight();
						
			       	   	if(activity.gameStats.isExtraActive("Powerball"))
						{
			       	   		touched.throwPlayerSnowball(touched.chargeLevel,(float)maxY/(float)maxX);
						}
			       	   	else
			       	   	{
			       	   		touched.throwSnowball(touched.chargeLevel,(float)maxY/(float)maxX);
			       	   	}
			       	   	
			        	//Is the drag on grass?
			        	
			        	if(this.isInsideArea(newX, newY))
			        	{
			        		
			        		if(!isOccupied((int)event.getX(), (int)event.getY()))
			        		{
			        			//Move there.
			        			touched.x=newX;
			        			touched.y=newY;
			        			if(touched.y < 0)
			        			{
			        				touched.y = 0;
			        			}
			        			
			        			if(touched.x < 0)
			        			{
			        				touched.x = 0;
			        			}
			        			
			        			touched.updateHitBox();
			        		}
			        		
			        	}
			        	else
			        	{
			        		//Touched sides.
			        		
			        		//Get the target coordinates, based on pointer position.
			        		Point newPos = this.getDiagonalPoint(newX);
			        		if(!this.overlapsWall(touched.getBoundsAt(newPos.x, newPos.y)))
			        		{
			        			//Move there.
			        			touched.y = newPos.y;
			        			touched.x = newPos.x;
			        			if(touched.y < 0)
			        			{
			        				touched.y = 0;
			        			}
			        			
			        			if(touched.x < 0)
			        			{
			        				touched.x = 0;
			        			}
			        			
			        			touched.updateHitBox();
			        		}
			        		
			        	}

						touched.state = GameCharacter.State.NORMAL;
         	   		
			  	   	    touched.lane = -1;
			  	   	    
			  	   	    synchronized(activeTouches)
			  			{
			  	   	    	activeTouches.remove(lane);
			  			}
			  	   	   
					}
					else
					{
						if(!touched.state.equals(GameCharacter.State.DIZZY) && !touched.state.equals(GameCharacter.State.KO))
						{
							touched.state = GameCharacter.State.NORMAL;
         	   		
				  	   	    touched.lane = -1;
				  	   	    
				  	   	    synchronized(touched)
				  			{
				  	   	    	activeTouches.remove(lane);
				  			}
						}
					}
				}
				
				
				
			}
		}
		else
		{
			if(statusOverlay.isHidden())
			{
				
				if(controlPanel.isExitHit((int)event.getX(), (int)event.getY()))
				{	
					// A button acts only if it was pressed on touch down and the release lands on
					// the same button; resetButtons then clears the pressed state in every case.
					if(controlPanel.exitPressed)
					{
						controlPanel.releaseExit();
						activity.showExitDialog();
					}
				}
				else if(controlPanel.isPauseHit((int)event.getX(), (int)event.getY()))
				{
					if(controlPanel.pausePressed)
					{
						controlPanel.releasePause();
						controlPanel.hide();
					}
				}
				else if(controlPanel.handleSoundClick((int)event.getX(), (int)event.getY()))
				{
					if(controlPanel.soundPressed)
					{
						controlPanel.releaseSound();
						controlPanel.toggleSoundState();
					}
				}
				
				controlPanel.resetButtons();
				
				
			}
			else
			{
				if(!statusOverlay.isHidden()){
					if(statusOverlay.isBackHit((int)event.getX(), (int)event.getY()))
					{
						if(statusOverlay.backPressed)
						{
							statusOverlay.handleBackClick();
						}
					}
					else if(statusOverlay.isForwardHit((int)event.getX(), (int)event.getY()))
					{
						if(statusOverlay.forwardPressed)
						{
							statusOverlay.releaseForward();
							statusOverlay.handleForwardClick();
						}
					}
					else
					{
						Log.v(null,"none was clicked");
					}
					
					statusOverlay.releaseButtons();
				}
			}
		}
		
	}
	
    /**
     * One game tick: applies a pending heal, advances enemies and players with their snowballs,
     * resolves hits, runs the intro countdown, and merges pending reinforcements and queued
     * rivals.
     */
    public void update() {
    	int updates = 1;
    	// Under Slow-mo, a tick runs only when over 80 ms have passed since the last one that ran:
    	// after one at 1000 ms, a call at 1050 is skipped and one at 1081 runs.
    	if(activity.gameStats.isExtraActive("Slow-mo"))
    	{
    		if(this.lastSlowmoTime + 80 < System.currentTimeMillis())
    		{
    			this.lastSlowmoTime = System.currentTimeMillis();
    			updates = 1;
    		}
    		else
    		{
    			updates = 0;
    		}
    	}
    	
    	// The heal runs even on skipped slow-mo ticks; every player not knocked out blinks and
    	// gets 4 lives with Life Bonus, otherwise 3.
    	if(healPending)
    	{
    		
           	for (PlayerCharacter p : players) {
           		if(!p.state.equals(GameCharacter.State.KO))
    			{
    				p.startBlinking();
    				
    				if(activity.gameStats.hasExtra("Life Bonus"))
					{
    					p.lives=4;
					}
    				else
    				{
    					p.lives=3;	
    				}
    				
    			}
    		}
           	
           	healPending = false;
    	}
    	
    	if(updates == 1)
    	{
	       	
	    	controlPanel.updatePowerups();
	    	
	       	for (FieldCharacter e : enemies) {
	    		
	    		//Update all spritesheet states.
	       		
	    		if(playStartTime<System.currentTimeMillis())
	    		{
	    			// freeze() is called only when an enemy that is not knocked out changes from
	    			// unfrozen to frozen; the flag itself follows the Freeze extra on every tick.
	    			if(activity.gameStats.isExtraActive("Freeze"))
	    			{
	    				//Make enemy player frozen.
	    				if(!e.frozen && !e.state.equals(GameCharacter.State.KO))
	    	    		{
	    	    			e.freeze();
	    	    			
	    	    		}
	    				
	    				e.frozen = true;
	    			}
	    			else
	    			{
	    				e.frozen=false;
	    			}
	    			
	    			
	    			e.updateState();
	    		}
	    
	    		if(this.enabled)
	    		{
	    			
	    			if(e.atTarget())
		    		{
		    			// An enemy at its target is counted only while not yet WAITING, so it is
		    			// not counted again on later ticks.
		    			if(!e.state.equals(GameCharacter.State.WAITING))
		    			{
		    				//Only count once.
		    				readyCount++;
		    			}
		    				
		    			e.startWaiting(1000);
		    		}
		    		
		    		// With 10 enemies the intro ends at 13. Movement then slows, play starts one
		    		// second later, and a deferred pause or stop takes effect.
		    		if(readyCount >= (enemies.size()+3))
		    		{
		    			enabled=false;
		    			GameCharacter.moveSpeed=3;
		    			GameCharacter.moveDelay=40;
		    			this.playStartTime=System.currentTimeMillis()+1000;
		    			
		    			if(this.stopRequested)
		    			{
		    				gameThread.updating=false;
		    				stopRequested = false;
		    			}
		    		}
	    			
	    		}
	    		// Enemy snowballs stop at the first player whose takeHit accepts them, and bounce
	    		// off the wall's arms once the wall is placed. Landed inactive ones are removed
	    		// through the iterator so the list can shrink while it is being walked.
	    		Iterator<Snowball> it = e.projectiles.iterator();
				while (it.hasNext()) {
					Snowball projectile = it.next();
					projectile.advance();
					
					if(projectile.active)
					{
						//Check if the projectile hits one of the characters.
						Iterator<PlayerCharacter> characters = players.iterator();
		        		
		        		while (characters.hasNext()) 
		        		{
		        			if(characters.next().takeHit(projectile))
		        			{
		        				break;
		        			}
		        		}
		        		
		        		if(wall != null && !placingWall)
		        		{
		        			if(wall.intersectsArms(projectile.bounds))
		        			{
		        				projectile.onHit(wall);
		        			}
		        		}
					}
					else
					{
						if(projectile.landed)
						{
							it.remove();
						}
					}
				}
	    	}
	       	
	       	for (PlayerCharacter p : players) {
	    		//Update each character's z and image, to match thread.
	    		
	       		p.updateBitmap();
	    		
	    		if(this.enabled)
	    		{
	    			if(p.state.equals(GameCharacter.State.WALKING))
		    		{
		    			p.moveTowardTarget();
		    			
		    			// During the intro, a player counts as ready on the tick its walk ends in
		    			// NORMAL; after that it is no longer WALKING, so it is counted once.
		    			if(p.state.equals(GameCharacter.State.NORMAL))
		    			{
		    				readyCount++;
		    			}
		    		}
	    		}
	    		else if(p.state.equals(GameCharacter.State.WALKING))
	    		{
	    			p.moveTowardTarget();
	    		}
	    		
	           	// The player's projectile list is locked for the whole pass while each snowball
	           	// advances and is tested against enemies in order.
	           	synchronized(p.projectiles){
	           		Iterator<Snowball> it = p.projectiles.iterator();
					while (it.hasNext()) {
						Snowball projectile = it.next();
						projectile.advance();
						
						if(projectile.active)
						{
							//Check if the projectile hits one of the characters.
							Iterator<FieldCharacter> characters = enemies.iterator();
			        		
			        		while (characters.hasNext()) 
			        		{
			        			if(characters.next().handleHit(projectile))
			        			{
			        				break;
			        			}
			        		}
			        		
			        		if(wall != null)
			        		{
			        			// Player snowballs that already hit the wall pass through the wall body.
			        			if(wall.intersectsBody(projectile.bounds) && !projectile.hit)
			        			{
			        				projectile.onHit(wall);
			        			}
			        		}
						}
						else
						{
							if(projectile.landed)
							{
								it.remove();
							}
						}
					}
	           	}
	           	
	           	// Called once per player, but its 60 ms time check means at most one fade step is
	           	// taken per tick.
	           	fadeBonusText();
	    		
			}
	       	
	       	if(this.reinforcementPending)
	       	{
	       		this.reinforcementPending = false;
	       		spawnReinforcement();
	       	}
	       	
	       	//Add the queued up extra enemies.
	       	if(extraEnemies != null)
	       	{
	       		
	       		// Queued rivals join enemies under the queue's lock, and the queue is cleared to
	       		// null.
	       		synchronized(extraEnemies)
	       		{
	       			Iterator<FieldCharacter> extras = extraEnemies.iterator();
	       			while (extras.hasNext()) {
	       				enemies.add(extras.next());
		       		}
	    		
	       			extraEnemies = null;
	       			
	       		}
	       		
	       		
	       	}
       	
    	}
    	
    }

    /**
     * Draws "+50" to the right of each standing player: a sprite 80x120 at (360,480) gets text at
     * (416,540).
     */
    public void drawBonusText(Canvas c)
	{
    	if(this.showBonusText)
    	{
	    	for(PlayerCharacter p : players)
	    	{
	    		if(!p.state.equals(GameCharacter.State.KO))
				{
					float bonusX = p.x + p.sprite.getWidth()*.7f;
					int bonusY = p.y +  p.sprite.getHeight() / 2;
					c.drawText("+50", bonusX, bonusY, scorePaint);
				}
	    	}
    	}
	}
    
    /**
     * A move event carries every pointer, so each one is looked up in activeTouches and its
     * character follows with the same bottom-centre offset as on release.
     */
    public void handleTouchMove(MotionEvent event) {
		
			if(!gameView.paused)
			{
				int lane=0;
				
				for(int index =0;index<event.getPointerCount();index++){
		            lane = event.getPointerId(index);
					
					PlayerCharacter selected = activeTouches.get(lane);
		        	
		        	if(selected != null)
		        	{
		        		if(selected.canBeHit())
		        		{
				        	//Get the target coordinates, based on pointer position.
		        			int newX =  (int)(event.getX(index)-selected.sprite.getWidth()/2);
		        			int newY =  (int)(event.getY(index)-selected.sprite.getHeight());
				        	
		        			if(this.isInsideArea(newX, newY))
				        	{
				        		
				        		if(!isOccupied((int)event.getX(), (int)event.getY()))
				        		{
				        			
					        		selected.x=newX;
					        		
					        		if(selected.x<0)
					        		{
					        			selected.x=0;
					        		}
					        		
					        		selected.y=newY;
					        		
					        		//Move the character, if it is in the field.
					        		if(selected.y<controlPanel.getButtonSpacing()*.6)
					        		{
					        			//Out of field.
					        			controlPanel.dimButtons();
					        			
					        			if(selected.y<0)
					        			{
					        				selected.y=0;
					        			}
					        		}
					        		else
					        		{
					        			if(controlPanel.dimmed)
					        			{
					        				controlPanel.restoreButtons();
					        			}
					        		}
								
					        		selected.updateHitBox();
				        		}
				        		
				        	}
				        	else
				        	{
				        		//Touched sides.
				        		
				        		//Get the target coordinates, based on pointer position.
				        		Point newPos = this.getDiagonalPoint(newX);
				        		if(!this.overlapsWall(selected.getBoundsAt(newPos.x, newPos.y)))
				        		{
				        			//Move there.
				        			selected.y = newPos.y;
				        			selected.x = newPos.x;
				        			if(selected.y < 0)
				        			{
				        				selected.y = 0;
				        			}
				        			
				        			if(selected.x < 0)
				        			{
				        				selected.x = 0;
				        			}
				        			
				        			selected.updateHitBox();
				        		}
				        		
				        	}
					        	
		        		}
		        		else
		        		{
		        			// A character that can no longer be hit is released, so later moves of
		        			// this pointer are ignored.
		        			selected.lane=0;
		  	   	    
			  	   	    	synchronized(selected)
			  	   	    	{
			  	   	    		activeTouches.remove(lane);
			  	   	    	}
					   	}
		        	}
				}	
			}
	}
    
    /**
     * Outside the intro, updating stops at once; during the intro the stop is deferred until
     * update ends the intro.
     */
    public void pause()
	{
		if(!this.enabled)
		{
			gameThread.updating=false;
		}
		else
		{
			this.stopRequested=true;
		}
	}
	
	/**
	 * The wall follows the pointer centred on it. Near the slope it is instead set a full sprite
	 * width to the left and a sprite height above the top line; off the play area it is set at the
	 * diagonal point.
	 */
	public void handleWallPlacement(MotionEvent event) {
		
		int newX = (int)event.getX()-wall.sprite.getWidth()/2;
		int newY = (int)event.getY()-wall.sprite.getHeight()/2;
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Each move starts from the "ok" sprite and switches to the error sprite if the wall's
			// arms overlap any player's hit box.
			wall.sprite = activity.figureImages.iceWallSetupOk;
			//Get the target coordinates, based on pointer position.
			//Is the drag on grass?
        	
			if(this.isInsideArea(newX, newY))
        	{
        		
        		if(!isInsideSlope((int)event.getX(), (int)event.getY()))
        		{
        			wall.x=newX;
        			wall.y=newY;
        			wall.updateRects();
        			for(PlayerCharacter c : players)
        			{
        				if(wall.intersectsArms(c.hitBox))
        				{
        					wall.sprite = activity.figureImages.iceWallSetupError;
        				}
        			}
        		}
        		else
        		{
	       			newX= (int)event.getX()-wall.sprite.getWidth();
        			newY=this.getTopLineY(newX)-wall.sprite.getHeight();
        			wall.x=newX;
        			wall.y=newY;
	    			wall.updateRects();
	    			for(PlayerCharacter c : players)
        			{
        				if(wall.intersectsArms(c.hitBox))
        				{
        					wall.sprite = activity.figureImages.iceWallSetupError;
        				}
        			}
        		}
        	}
        	else
        	{
        		
        		//Get the target coordinates, based on pointer position.
        		Point newPos = this.getDiagonalPoint(newX);
        		
        		//Move there.
    			wall.y = newPos.y;
    			wall.x = newPos.x;
    			wall.updateRects();
    			for(PlayerCharacter c : players)
    			{
    				if(wall.intersectsArms(c.hitBox))
    				{
    					wall.sprite = activity.figureImages.iceWallSetupError;
    				}
    			}
    			
        	}
		}
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(this.isInsideArea(newX, newY))
        	{
        		
        		if(!isInsideSlope((int)event.getX(), (int)event.getY()))
        		{
        			wall.x=newX;
        			wall.y=newY;
        		}
        		else
        		{
	       			newX= (int)event.getX()-wall.sprite.getWidth();
        			newY=this.getTopLineY(newX)-wall.sprite.getHeight();
        			wall.x=newX;
        			wall.y=newY;
        		}
        	}
        	else
        	{
        		
        		//Get the target coordinates, based on pointer position.
        		Point newPos = this.getDiagonalPoint(newX);
        		
        		//Move there.
    			wall.y = newPos.y;
    			wall.x = newPos.x;
    		}
		}
		
		// On release, a spot inside the area is fixed only if no player who is not knocked out
		// overlaps the wall's arms; otherwise a toast appears and placingWall stays true, so the
		// user can try again. Off the area the wall is fixed with no overlap check.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			boolean occupied = false;
			//Set position;
        	
			if(this.isInsideArea(newX, newY))
        	{
        		
        		if(!isInsideSlope((int)event.getX(), (int)event.getY()))
        		{
        			wall.x=newX;
        			wall.y=newY;
        		}
        		else
        		{
	       			newX= (int)event.getX()-wall.sprite.getWidth();
        			newY=this.getTopLineY(newX)-wall.sprite.getHeight();
        			wall.x=newX;
        			wall.y=newY;
        		}
        		wall.updateRects();
        		for(PlayerCharacter c : players)
    			{
        			if(!c.state.equals(GameCharacter.State.KO))
        			{	
	    				if(wall.intersectsArms(c.hitBox))
	    				{
	    					wall.sprite = activity.figureImages.iceWallSetupError;
	    					occupied = true;
	    				}
        			}
    			}
        		if(!occupied)
        		{
        			wall.setPosition(wall.x, wall.y);
        		}
        		else
        		{
        			Toast.makeText(activity, "Place occupied, choose a different one", Toast.LENGTH_SHORT).show();
        		}
        		
        	}
        	else
        	{
        		
        		//Get the target coordinates, based on pointer position.
        		Point newPos = this.getDiagonalPoint(newX);
        		
        		//Move there.
    			wall.setPosition(newPos.x,newPos.y);
    			
    			
        	}
			//Placement done once the spot is free.
			if(!occupied)
			{
				placingWall = false;
			}
			
			
			
		}
		
	}
	
	/**
	 * Unregisters the surface callback and input. Outside the intro the loop ends at once; during
	 * it, only the deferred stop flag is set.
	 */
	public void stop()
	{	
		getHolder().removeCallback(this);
		setFocusable(false);

		if(!this.enabled)
		{
			gameThread.updating=false;
			gameThread.setRunning(false);
		}
		else
		{
			this.stopRequested=true;
		}
	}
	
	/**
	 * Restarts updating. If the loop is not alive, a thread that has already started is replaced
	 * by a new one before starting.
	 */
	public void resume()
	{
		gameThread.updating=true;
		
		if(!gameThread.alive)
		{
			// A thread that has run cannot be started again, so a new RenderThread takes its place.
			if(gameThread.getState() != Thread.State.NEW)
			{
				gameThread = new RenderThread(getHolder(), this);
			}
			gameThread.setRunning(true);
			gameThread.start();
		}
		
	}
    
	/**
	 * A fresh paint restarts the popup at full alpha and the header text size.
	 */
	public void showBonusText()
	{
		scorePaint = new Paint();
		scorePaint.setAlpha(255);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTypeface(FullscreenActivity.typeface); 
		scorePaint.setTextSize(activity.getResources().getDimension(R.dimen.resultoverlayheader));
		scorePaint.setShadowLayer(.1f, 1.5f, 1.5f, Color.BLACK);
		this.showBonusText = true;
	}
	
	public GameSessionState getCurrentGame() {
		return currentGame;
	}
	
	/**
	 * Each step lowers alpha by 3 and text size by 1.5. From 255, alpha falls below 100 after 52
	 * steps, and the next step hides the text, so the fade takes at least about 3.2 s.
	 */
	public void fadeBonusText()
	{
		if(showBonusText)
		{
			//Fade one step every 60 ms.
			if(System.currentTimeMillis()-lastBonusFadeTime > 60)
			{
				if(scorePaint.getAlpha()>100)
				{
					scorePaint.setAlpha(scorePaint.getAlpha()-3);
					scorePaint.setTextSize(scorePaint.getTextSize()-1.5f);
				}
				else
				{
					this.showBonusText = false;
				}
				this.lastBonusFadeTime=System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Vibrates for 100 ms if enabled and removes one ammo, which here counts standing players. At
	 * zero the level is lost, the save is posted to the UI thread, and every enemy not knocked out
	 * switches to WINNING.
	 */
	@Override
	public void onPlayerKnockedOut()
	{
		if(activity.vibrateOn)
		{
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		}
		
		session = gameView.session;
		
		session.loseAmmo();
		
		activity.gameStats.hasShot=true;
		
		activity.gameStats.baseKills=gameView.session.getLevel();
		
		if(session.getAmmo() == 0)
		{
			session.setWon(false);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
					gameView.saveAndContinue();
					
					}
				});
	       	
			for (FieldCharacter e : enemies) {
				if(!e.state.equals(GameCharacter.State.KO))
				{
					e.state = GameCharacter.State.WINNING;
				}
			}
			
		}
	}
	
	/**
	 * Creates the wall at the screen centre; the flag sends later touches to handleWallPlacement
	 * until a valid release.
	 */
	public void placeWall()
	{
		this.wall = new CharacterHitBoxes(activity);
		wall.x=this.maxX/2;
		wall.y=this.maxY/2;
		placingWall = true;
		Toast.makeText(activity, "Place the wall on the field.", Toast.LENGTH_SHORT).show();
	}
	
	
	public void activatePowerball()
	{
		activity.gameStats.useExtra("Powerball");
	}
	
	public void activateFirerate()
	{
		activity.gameStats.useExtra("Firerate");
	}
	
	/**
	 * Does nothing while a Reinforcement is active. Otherwise a hidden character walks to 80% of
	 * the width on the top line, and ammo rises by one so its knockout is counted.
	 */
	public void spawnReinforcement()
	{
		if(!activity.gameStats.isExtraActive("Reinforcement"))
		{				
			PlayerCharacter newCharacter = new PlayerCharacter(this, activity);
			newCharacter.updatePosition();
			newCharacter.state = GameCharacter.State.WALKING;
			newCharacter.isHidden = true;
			
			newCharacter.targetX= (int)(maxX - maxX * (.2));
			newCharacter.targetY= this.getTopLineY(newCharacter.targetX);
			players.add(newCharacter);
			activity.gameStats.useExtra("Reinforcement");
			
			activity.gameView.session.ammo++;
		}
	}
	
	public void activateInvincibility()
	{
		activity.gameStats.useExtra("Invincibility");
	}
	
	public void activateFreeze()
	{
		activity.playSound("freeze");
		activity.figureImages.loadFreezeFigures();
		activity.gameStats.useExtra("Freeze");
	}
	
	/**
	 * Any touch first collapses the extra overlay if it is shown. Field input is taken only after
	 * play starts and the intro is over, and the event is always reported as consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(gameView.isOverlayShown())
		{
			((ExtraOverlay)gameView.layout.findViewById(R.id.extraOverlay)).collapse();
		}
		
		if(!placingWall)
		{
		
			if(playStartTime<System.currentTimeMillis() && !this.enabled)
        	{
				
				//If firerate, and currently tapping, add a snowball to the thrown list.
				if(activity.gameStats.isExtraActive("Firerate") && !activeTouches.isEmpty())
				{
					for(Map.Entry<Integer, PlayerCharacter> item : activeTouches.entrySet())
					{
						if(activity.gameStats.isExtraActive("Powerball"))
						{
							item.getValue().throwPlayerSnowball(1,(float)maxY/(float)maxX);
						}
						else
						{
							item.getValue().throwSnowball(1,(float)maxY/(float)maxX);
						}
					}
				}
				
	        	if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
	        	  
	        		handleTouchDown(motionEvent);
	        	}
	        	if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_UP) {
	        		handleTouchUp(motionEvent);
	        	}
	        	// Extra pointers going down or up use the same handlers as the first pointer; the
	        	// action index picks the pointer.
	        	if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_POINTER_DOWN) {
	        	   
	        		
	        		handleTouchDown(motionEvent);
	        	}
	        	
	        	if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_POINTER_UP) {
	    			
	        		handleTouchUp(motionEvent);
	        		
	            }
	        	
	              if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_MOVE) {
	            	  handleTouchMove(motionEvent);
	            }
	        
	        	
        	} 
		}
		else if(placingWall)
		{
			this.handleWallPlacement(motionEvent);
		}
    
		
		return true;
	}
	
	public void activateSlowmo()
	{
		activity.gameStats.useExtra("Slow-mo");
	}
	
	public void activatePhantom()
	{
		activity.gameStats.useExtra("Phantom");
	}
	
	public void scheduleReinforcement()
	{
		this.reinforcementPending = true;
	}
	
	/**
	 * Uses up the Heal extra; triggerHeal below queues the same heal without using one.
	 */
	public void activateHeal()
	{
		activity.playSound("ring");
		activity.gameStats.useExtra("Heal");
		healPending = true;
	}
	
	public void triggerHeal()
	{
		activity.playSound("ring");
		healPending = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	/**
	 * Uses the shared background bitmap, but decodes and scales the resource to the screen when
	 * that bitmap is not wider than tall, then draws one frame at once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//Set the background so it doesn't repeat.
	 
		background = activity.figureImages.background;
		
		if(activity.figureImages.background.getWidth() <= activity.figureImages.background.getHeight())
		{
		    background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(),
			        R.drawable.background), maxX, maxY,true);
		}
		
		Canvas canvas = getHolder().lockCanvas();
		drawField(canvas);
    	getHolder().unlockCanvasAndPost(canvas);	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 // The loop is told to end, and interrupts are swallowed, so the join is retried until the
		 // render thread has ended.
		 gameThread.setRunning(false);
		 boolean retry = true; 
		 while(retry) { 
	            try { 
	            	gameThread.join(); //Call for the thread to finish, wait for it, then proceed. 
	            	retry = false; 
	            } catch (InterruptedException e) { 
	                // we will try it again and again... 
	            } 
	        } 
		
	}


	
	
}
