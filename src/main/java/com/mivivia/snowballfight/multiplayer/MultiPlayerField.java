/*
 * A surface view that runs one device's side of a two-device snowball match. Touches grab, drag
 * and release the three local figures to throw. A GameRenderThread calls updateGame, drawFrame and
 * drawOverlay about every 20 ms. The peer's messages arrive through onServerMessage and
 * onConfigReceived. Peer snapshots are staged in remoteCharacters on the caller's thread and
 * merged into characters by updateGame, both under the remoteCharacters monitor. Every local
 * change leaves through setFigureToSend to gameState.connection. initGame must run before
 * startRound, since it builds menu, hud, roundBanner and gameState. Each round goes from
 * positioning to play to endRound, which picks a round or match result from lives and rounds won.
 */
package com.mivivia.snowballfight.multiplayer;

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

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.b.BluetoothConnection;
import com.mivivia.snowballfight.components.game.FadingText;
import com.mivivia.snowballfight.components.game.GameCharacter;
import com.mivivia.snowballfight.components.game.OpponentCharacter;
import com.mivivia.snowballfight.components.game.PlayerCharacter;
import com.mivivia.snowballfight.components.game.GameStatusOverlay;
import com.mivivia.snowballfight.components.game.Snowball;
import com.mivivia.snowballfight.components.game.StatusBar;
import com.mivivia.snowballfight.components.other.RawPlayerField;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;

public class MultiPlayerField extends RawPlayerField  {
	/**
	 * Replaced in setupSurface, which first stops the old loop, and in resume when the old loop
	 * has ended.
	 */
	public GameRenderThread renderThread = null;
	FullscreenActivity activity = null;
	/**
	 * The three local figures of the current round; startRound builds a new list instead of
	 * clearing this one.
	 */
	public ArrayList<PlayerCharacter> figures = new ArrayList<PlayerCharacter>();
	boolean roundOver = false;
	Bitmap background = null;
	/**
	 * Pointer id to the figure it grabbed in onPointerDown; onPointerMove drags that figure and
	 * onPointerUp throws with it and removes the entry.
	 */
	HashMap<Integer, PlayerCharacter> figuresByPointer = new HashMap<Integer, PlayerCharacter>();
	/**
	 * Opponents that are drawn and updated, keyed by the peer's id; startRound puts placeholders
	 * at keys 0 to 2, and peer snapshots replace them.
	 */
	HashMap<Integer,OpponentCharacter> characters = new HashMap<Integer, OpponentCharacter>(); 
	/**
	 * Staging map that onServerMessage fills and updateGame empties; both lock this map itself.
	 */
	HashMap<Integer,OpponentCharacter> remoteCharacters = new HashMap<Integer, OpponentCharacter>(); 
	/**
	 * While true, onTouch ignores input and updateGame cannot end the round on opponentLives.
	 */
	public boolean positioning=true;
	/**
	 * Millisecond timestamp; before it, touches are ignored and opponent animation is frozen.
	 */
	public long inputBlockedUntil = 0;
	/**
	 * Counts local figures that finish walking plus opponents that reach their targets;
	 * positioning ends at characters.size()+3, so 3 opponents and 3 figures need 6.
	 */
	int finishedCount=0;
	// the opponents already counted in finishedCount this round, each once
	HashSet<Integer> placedOpponents = new HashSet<Integer>();
	boolean matchOver=false;
	public int round = 1;
	public int setNumber=1;
	public BluetoothMultiplayer gameState = null;
	long lastFrameTime = 0;
	long lastFadeTime=0;
	Paint scorePaint;
	public boolean showScorePopup = false;
	StatusBar menu = null;
	public GameStatusOverlay hud = null;
	FadingText roundBanner = null;
	public DeviceConfiguration deviceConfig = null;
	/**
	 * Set after a batch is staged; tells the next updateGame to merge it.
	 */
	boolean remoteUpdatePending=false;
	/**
	 * Set by pauseGame and endRound; while true, the pointer handlers leave the figures alone.
	 */
	public boolean paused = false;
	/**
	 * Each constructor runs setActivity, so the context must be a FullscreenActivity.
	 */
	public MultiPlayerField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setActivity(context);
	}

	public MultiPlayerField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setActivity(context);
	}

	public MultiPlayerField(Context context) {
		super(context);
		setActivity(context);		
	}
    private void setActivity(Context context) {
		// Any other context type makes this cast throw ClassCastException.
		activity = (FullscreenActivity)context;
	}
	
	/**
	 * Builds a drawable opponent from one peer snapshot; onServerMessage uses it for each entry it
	 * receives.
	 */
	public OpponentCharacter createCharacter(CharacterPOJO pojo)
	{
		OpponentCharacter result = new OpponentCharacter(this, activity);
		result.updateFromPojo(pojo);
		return result;
	}
	public void setupSurface()
	{
		getHolder().addCallback(this);
		setFocusable(true);
		setOnTouchListener(this);
		
		showScorePopup=false;
		if (renderThread != null)
		{
			// This only lets the old loop leave after its current frame; the old thread is not
			// joined here.
			renderThread.setRunning(false);
		}
		
		
		// The new thread stays unstarted until startRound or resume starts it.
		renderThread = new GameRenderThread(getHolder(), this);
		scorePaint = new Paint();
		scorePaint.setAlpha(255);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTypeface(FullscreenActivity.typeface);
		scorePaint.setTextSize(activity.getResources().getDimension(R.dimen.resultoverlayheader));
		scorePaint.setShadowLayer(.1f, 1.5f, 1.5f, Color.BLACK);
	}
	
	public void startRound(int roundNumber) {
		showScorePopup= false;
		figures = new ArrayList<PlayerCharacter>();
		
		// Drawing is paused and the loop gets 100 ms to finish a frame it has begun, so the
		// figures and opponents below are rebuilt while no new frame starts.
		renderThread.drawingPaused = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		for (int i = 0; i <3; i++)
		{
			PlayerCharacter toAdd = new PlayerCharacter(this, activity);
			figures.add(toAdd);
			// Targets sit near the right edge at 10, 17 and 24 percent in from maxX: with maxX
			// 1000, slots 0, 1 and 2 aim at x 900, 830 and 760, each on the top line at that x.
			toAdd.targetX = (int)(maxX - maxX*(0.10 + 0.07*i));
			toAdd.targetY = getTopLineY(toAdd.targetX);
			toAdd.updatePosition();
			// counter holds the slot index 0..2.
			toAdd.counter = i;
		}	
		for (int i = 0; i <3; i++) {
			OpponentCharacter opponent = new OpponentCharacter(this, activity);
			opponent.counter = i;
			// Opponent placeholders aim at x 0, 0.05·maxX and 0.10·maxX (0, 50 and 100 for maxX
			// 1000) on the lowest line; put overwrites keys 0 to 2 and leaves any other keys in
			// place.
			opponent.targetX = (int)(i*0.05*maxX);
			opponent.targetY = getLowestLineY(opponent.targetX);
			characters.put(i, opponent);
		}
		// Both resets must come together so that each opponent and figure can count toward
		// positioning again.
		finishedCount = 0;
		placedOpponents.clear();
		positioning = true;
		renderThread.drawingPaused = false;
		renderThread.setRunning(true);
		renderThread.updating = true;
		// A Thread can be started only once, so only a thread that never ran is started here; a
		// thread whose loop has ended is replaced only in resume.
		if (renderThread.getState()==Thread.State.NEW)
		{
			renderThread.start();			
		}

		activity.playSound("gong");
		// The banner reads gameState.currentRound, which nextRound increments before calling here.
		roundBanner.show("Round "+gameState.currentRound);
		
	}
	/**
	 * Paints back to front so later layers overlap earlier ones: background, KO sprites,
	 * projectiles behind figures, shadows, opponents, local front projectiles, local figures, all
	 * active projectiles, then popups and banner. A null canvas draws nothing.
	 */
	public void drawFrame(Canvas canvas)
	{
		if (canvas != null)
		{
			
			canvas.drawBitmap(background, 0, 0, null);
			
			for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) {
				opponent.getValue().drawKo(canvas);
			}
		
			for (PlayerCharacter figure : figures)
			{					
				figure.drawKo(canvas);
			}

			for (PlayerCharacter figure : figures)
			{

				figure.drawBehindProjectiles(canvas);

			}
			
			for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) {
				opponent.getValue().drawBehindProjectiles(canvas);
			}
			
			for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) {
				opponent.getValue().drawShadow(canvas);
			}
			
			
			for (PlayerCharacter figure : figures)
			{

				figure.drawShadow(canvas);

			}
			
			
			for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) {
				opponent.getValue().draw(canvas);
			}

			
			for (PlayerCharacter figure : figures)
			{

				figure.drawFrontProjectiles(canvas);

			}
			
			for (PlayerCharacter figure : figures)
			{
				// While the "Phantom" extra is active, local figures are drawn with drawPhantom
				// instead of draw.
				if (!activity.gameStats.isExtraActive("Phantom"))
					figure.draw(canvas);
				else
					figure.drawPhantom(canvas);

			}
			
			for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) {
				opponent.getValue().drawActiveProjectiles(canvas);
			}
			for (PlayerCharacter figure : figures)
			{
			
				figure.drawActiveProjectiles(canvas);

			}
			
		
			drawScorePopups(canvas);			
			roundBanner.draw(canvas);
		}
	}

	/**
	 * Binds the touching pointer to the first figure under it that can be hit and starts its
	 * charge. Otherwise the touch goes to the menu buttons when the hud is hidden, or to the hud
	 * buttons when it is shown. Only the press is recorded here; onPointerUp performs the action.
	 */
	public void onPointerDown(MotionEvent event)
	{
		
		boolean hit = false;
		int pointerIndex = MotionEventCompat.getActionIndex(event);
		int pointerId = event.getPointerId(pointerIndex);
		if ((!paused))
		{
				
			for (PlayerCharacter figure : figures)
			{
				if ((figure.canBeHit()&&figure.containsPoint((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))))
				{
					hit= true;
					// lane holds the pointer id while the figure is held; a release through
					// onPointerUp resets it to -1.
					figure.lane = pointerId;
					figuresByPointer.put(pointerId, figure);
					figure.state = GameCharacter.State.THROWING;
					figure.chargeStartTime = System.currentTimeMillis();
					figure.wasHit = true;
					setFigureToSend(figure);
					break;
				}
			}
		}
		
		
		// Button tests use getX and getY without an index, so they read the first pointer, not the
		// one that went down.
		if (!hit&&hud.isHidden())
        {
        	if (menu.isExitHit((int)event.getX(), (int)event.getY()))
        	{
        		menu.pressExit();
        	}
        	else if (menu.isPauseHit((int)event.getX(), (int)event.getY()))
        	{
        		menu.pressPause();
        	}
        	else if (menu.handleSoundClick((int)event.getX(), (int)event.getY()))
        	{
        		menu.pressSound();
        	}
        }
		else if (!hud.isHidden())
		{
			if (hud.isBackHit((int)event.getX(), (int)event.getY()))
			{
				hud.pressBack();
			}
			else if (hud.isForwardHit((int)event.getX(), (int)event.getY()))
	    	{
	    		hud.pressForward();
	    	}
		}
		

	}
	
	/**
	 * Any message first snaps every figure to its target and sends it, then ends positioning. Text
	 * that is not a JSON object fails to parse and is handled in the catch as a command: "pause",
	 * "resume" or "nextround".
	 */
	public void onServerMessage(String message)
	{
		try
		{
				// Skipped while finishedCount is exactly 6, which this block sets and which the
				// usual three figures plus three opponents reach in updateGame.
				if (finishedCount!=6){
					for (PlayerCharacter figure: figures)
					{
						figure.x = figure.targetX;
						figure.y = figure.targetY;
						figure.updateHitBox();
						figure.wasHit = true;
						setFigureToSend(figure);
					}
					finishedCount = 6;
					positioning = false;
				}
				// Gson returns null for a JSON null, so such a message stages nothing and the
				// merge flag stays unchanged.
				HashMap<Integer, CharacterPOJO> pojos = new Gson().fromJson(message, new TypeToken<HashMap<Integer, CharacterPOJO>>(){}.getType());
				if (pojos!=null)
				{
		            for (Entry<Integer, CharacterPOJO>figure : pojos.entrySet())
		            {
		            	// Same monitor that updateGame holds while merging, so a put cannot land
		            	// between its loop and its clear.
		            	synchronized (remoteCharacters) {
		            		// Each opponent reported as KO lowers opponentLives by one. updateGame ends
		            		// the round when it reaches 0.
		            		if (figure.getValue().s.equals(CharacterPOJO.POJOState.K))
		            		{
		            			gameState.opponentLives--;
		            			
		            		}
		            		// A later snapshot for a key that is not merged yet replaces the
		            		// earlier one.
		            		remoteCharacters.put(figure.getKey(), createCharacter(figure.getValue()));
		            		
						}
		        	    
		            	
		
		            }
		            // Set only after the whole batch is staged.
		            remoteUpdatePending = true;
				}
		}
		
		catch (JsonSyntaxException e)
		{
			// A received pause calls pauseGame, which also sends a pause to the peer. A received
			// resume calls continueGame, which sends nothing back. nextround always starts the
			// next round.
			boolean pause = message.equals("pause");
			if (pause&&!paused){pauseGame();} 
			else
			{
				if (message.equals("resume") && paused)
				{
					continueGame();
				}
				else if (message.equals("nextround"))
				{
					nextRound();
				}
			}
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Both blocking checks return false, so the checks in the pointer handlers never stop a move.
	 */
	public boolean isBlockedAt(int i, int j) {
		return false;
	}
	public boolean isBlockedRect(Rect rect) {
		return false;
	}
	
	/**
	 * Sizes the field to the display metrics, not to the view, then builds the overlays and scales
	 * the background to maxX by maxY. setupSurface runs first so that a fresh render thread exists
	 * before any round starts.
	 */
	public void initGame()
	{
		paused = false;
		setupSurface();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		maxY = displaymetrics.heightPixels;
	    maxX = displaymetrics.widthPixels;
	    hud = new GameStatusOverlay(activity, maxX, maxY);
	    menu = new StatusBar(activity, maxX, maxY);
	    menu.updateRects();
	    roundBanner = new FadingText(activity, maxX, maxY);
	    activity.fieldWidth = maxX;
		background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.background),
	    		 maxX, maxY, true);			
		// The hud starts hidden, so touches go to the menu buttons.
		hud.hide();
		gameState = activity.multiplayerSession;		
	}
	
	/**
	 * The render thread calls this after drawFrame, so the buttons and the hud appear over the
	 * game.
	 */
	public void drawOverlay(Canvas canvas) {
		if (canvas != null)
		{
			menu.drawButtons(canvas);
			hud.draw(canvas);
		}	}
	/**
	 * If any figure is held, the figure bound to this pointer throws with its charge. It then
	 * moves to the release point, or to the diagonal point when that point is outside the area.
	 * Its state is sent at once. With no figure held, a menu or hud button acts only if it was
	 * pressed on down and released on it.
	 */
	public void onPointerUp(MotionEvent event) {		
		if (!figuresByPointer.isEmpty())
		{
	        int pointerIndex = MotionEventCompat.getActionIndex(event);

	        int id = event.getPointerId(pointerIndex);	        
	       PlayerCharacter figure = figuresByPointer.get(id);
	       
	       if ((figure!=null&&!paused)){
					if (figure.canBeHit())
					{
						// Puts the sprite's bottom centre under the finger: a touch at (400, 300)
						// with a 64×96 sprite gives (368, 204).
						int newX = (int) event.getX(pointerIndex)-figure.sprite.getWidth()/2;
				    	int newY = (int) event.getY(pointerIndex)-figure.sprite.getHeight();
				    	
				    	// The aspect factor is height over width, for example 1080/1920 = 0.5625.
				    	figure.throwSnowball(figure.chargeLevel, (float)getHeight()/(float)getWidth());
		    			if (isInsideArea(newX, newY)){
		    				if (!isBlockedAt((int) event.getX(), (int) event.getY()))
		    				{
			    				figure.x = newX;
			    				figure.y = newY;
			    				if (figure.y < 0 )
			    					figure.y = 0;
			    				if (figure.x < 0 )
			    					figure.x = 0;
			    				figure.updateHitBox();
		    				}
		    				
		    			}
		    			else 
		    			{
		    				// Outside the allowed area the figure goes to getDiagonalPoint(newX)
		    				// instead, clamped to no less than 0 on both axes.
		    				Point diagonalPoint = getDiagonalPoint(newX);
		    				if (!isBlockedRect(figure.getBoundsAt(diagonalPoint.x, diagonalPoint.y)))
				    		   {
				    			   figure.y = diagonalPoint.y;
				    			   figure.x = diagonalPoint.x;
				    			   if (figure.y < 0 )
				    				   figure.y = 0;
				    			   if (figure.x < 0 )
				    				   figure.x = 0;
				    			   figure.updateHitBox();
				    		   }
		    			}
		    			figure.state = GameCharacter.State.NORMAL;
		    			figure.lane=-1;
		    			figure.wasHit = true;
		    			setFigureToSend(figure);
					gameState.connection.sendNow();

					synchronized (figuresByPointer) {
			    			figuresByPointer.remove(id);	 
					}
					
						
					}
			        else if (figure.state.equals(GameCharacter.State.DIZZY)||figure.state.equals(GameCharacter.State.KO))
			        {
			        	
			        }
					else
			        {
			        	// Any other figure that cannot be hit is released without a throw, and
			        	// nothing is sent.
			        	figure.state = GameCharacter.State.NORMAL;
			        	figure.lane=-1;
						synchronized (figure) {
			        	figuresByPointer.remove(id);	
						}
			        

			        }
		    }
		}
		else if (hud.isHidden())
        {
          	if (menu.isExitHit((int)event.getX(), (int)event.getY()))
          	{
        		// exitPressed was set by pressExit on the down event; the same press-then-release
        		// rule holds for pause and sound.
        		if (menu.exitPressed)
        		{
            		menu.releaseExit();
            		activity.showExitDialog();
        		}
        	}
        	else if (menu.isPauseHit((int)event.getX(), (int)event.getY()))
          	{
        		if (menu.pausePressed)
        		{
        			menu.releasePause();
        			pauseGame();
        		}
          	}
        	else if (menu.handleSoundClick((int)event.getX(), (int)event.getY()))
        	{
        	if (menu.soundPressed){
        		menu.releaseSound();
        		menu.toggleSoundState();
        		
        	}
        	}
          	
    		menu.resetButtons();
        }
        else if (!hud.isHidden())
        {
            if (hud.isBackHit((int)event.getX(), (int)event.getY()))
            {
            	if (hud.backPressed)
            	{
            		hud.releaseBack();
            		hud.handleBackClick();
            	}
            }
            else if (hud.isForwardHit((int)event.getX(), (int)event.getY()))
	    	{
            	if (hud.forwardPressed)
            	{
		    		hud.releaseForward();
		    		hud.handleForwardClick();
            	}
	    	}
            else
            {
            	Log.v(null, "none was clicked");
            }
    		hud.releaseButtons(); 
    		
        }
   	}
	
	
	public void onConfigReceived(String message)
	{
		try
		{
	         deviceConfig  = new Gson().fromJson(message, DeviceConfiguration.class);
	         // Peer size in scaled units, truncated: width 1920 at scale 2 gives 960. The view
	         // sizes below use this device's density in the same way, for example 1080/2.625
	         // truncates to 411.
	         final float deviceWidth = (int)(deviceConfig.width/deviceConfig.scale);
	         final float deviceHeight = (int)(deviceConfig.height/deviceConfig.scale);
	         final float viewWidth = (int)(getWidth()/activity.density);
	         final float viewHeight = (int)(getHeight()/activity.density);
	         
	         
	         gameState.connection.setState(BluetoothConnection.State.STATE_ESTABLISHED);
	         activity.runOnUiThread(new Runnable()
	         {

				public void run() {
					// The comparison only logs when this view is larger on both axes; no layout
					// changes.
					if (viewWidth>deviceWidth&&viewHeight> deviceHeight)
			    	 {
			    		 Log.v(null, "this device is smaller: "+viewWidth+"|"+viewHeight);
			    	 }				}
	        	 
	         });

	         // The connection is marked established first, then startMatch runs.
	         gameState.startMatch();
         }
         catch (JsonSyntaxException ex)
         {
            ex.printStackTrace();
            // not a device configuration, try a connection state
            try
            {
            	// Second attempt reads the message as a BluetoothConnection.State and passes it to
            	// the connection; if that fails too, the message is dropped after logging.
            	BluetoothConnection.State state = new Gson().fromJson(message, BluetoothConnection.State.class);
            	gameState.connection.onStateChanged(state);

            } 
            catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
         }		
	}
	
	/**
	 * Advances gameState.currentRound, resets both life counters to 3 and rebuilds the field.
	 */
	public void nextRound()
	{
		paused = false;
    	gameState.currentRound ++ ;
    	menu.visible =true;

    	gameState.lives = 3;
		gameState.opponentLives = 3;
		// startRound rebuilds the field; the ad changes after it go through runOnUiThread.
		startRound(gameState.currentRound);
		activity.runOnUiThread(new Runnable()
		{

			public void run() {
				activity.layoutAds(false);
				activity.hideAds();
			}
			
		});
 
		// Hiding the hud sends touches back to the menu buttons.
		hud.hide();
		
		
	}
	/**
	 * While showScorePopup is set, draws "+50" beside every figure that is not KO with scorePaint,
	 * which fadeScorePopup shrinks. A 100-wide sprite at x 200 puts the text at x 270, with its
	 * baseline half a sprite height below the figure's y.
	 */
	public void drawScorePopups(Canvas canvas) 
	{
		if (showScorePopup)
		{
			for (PlayerCharacter figure : figures)
			{
				if (!figure.state.equals(GameCharacter.State.KO))
				{
			        float posX = figure.x+(float)figure.sprite.getWidth()*.7f;
			        int posY = figure.y;
					
					canvas.drawText("+50",posX, posY+figure.sprite.getHeight()/2, scorePaint);
				}
			}
		}
	}
		
	/**
	 * Unlike the down and up handlers, this walks every pointer in the event and drags the figure
	 * bound to each one.
	 */
	public void onPointerMove(MotionEvent event) {

		
				
		if (!paused)
		{
		for (int i = 0; i<event.getPointerCount(); i++)
		{
			int id = event.getPointerId(i);
			
	       
			PlayerCharacter figure = figuresByPointer.get(id);
	      
			

		    if (figure != null)
		    {
		    	if (figure.canBeHit())
		    	{
			    	int newX = (int) event.getX(i)-figure.sprite.getWidth()/2;
			    	int newY = (int) event.getY(i)-figure.sprite.getHeight();


	    			if (isInsideArea(newX, newY))
	    			{
		    			if (!isBlockedAt((int) event.getX(), (int) event.getY()))
		    			{
		    				
		    				
		    				figure.x = newX;
		    				if (figure.x <0)
		    				{
		    					figure.x = 0;
		    				}
		    				figure.y = newY;
		    				// Dragging into the top band dims the menu buttons, and leaving it
		    				// restores them; with a button spacing of 100 the band is y < 60.
		    				if (figure.y < menu.getButtonSpacing()*.6)
		    				{
		    					menu.dimButtons();
		    					if (figure.y < 0 )
		    					{
		    						figure.y = 0;
		    					}
		    				}
		    				else
		    				{
		    					if (menu.dimmed){menu.restoreButtons();}
		    				}
		    				figure.updateHitBox();
		    			}
	    			}
	    		    else {

	    		    		//projects the diagonal point
	  					Point diagonalPoint = getDiagonalPoint(newX);
	    		    	
			    		   
			    		   	if (!isBlockedRect(figure.getBoundsAt(diagonalPoint.x, diagonalPoint.y)))
			    		   {
			    			   figure.y = diagonalPoint.y;
			    			   figure.x = diagonalPoint.x;
			    			   if (figure.y < 0 )
			    				   figure.y = 0;
			    			   if (figure.x < 0 )
			    				   figure.x = 0;
			    			   figure.updateHitBox();
			    		   }


	    		    	}
	    			// Sent on every move event, even when the diagonal placement was refused and
	    			// the figure did not move.
	    			figure.wasHit = true;
	    			setFigureToSend(figure);

		    	}
		        else {
		        	// A held figure that can no longer be hit is dropped from the pointer map with
		        	// lane set to 0.
		        	figure.lane=0;
		        	synchronized (figure) {
				        
						figuresByPointer.remove(id);
					}
		        	
		        }
		    	
		    }

		}
		}


	}
	/**
	 * The round advances locally first; then the connection's queue is flushed and sendNextRound
	 * is called.
	 */
	public void restartMatch()
	{		
		nextRound();
		flushAndSendNextRound();
	}

	private void flushAndSendNextRound() {
		gameState.connection.flush();
		gameState.connection.sendNextRound();
	}
	
	/**
	 * One simulation step, run on the render thread. It merges staged opponents, animates
	 * opponents and counts them for positioning, and tests opponent snowballs against local
	 * figures. It then walks local figures, tests their snowballs against opponents, and finally
	 * checks opponentLives.
	 */
	public void updateGame()
	{
		menu.updatePowerups();
		
		if (remoteUpdatePending)
		{
			// Held while merging, so the reader thread's puts wait and none is cleared unmerged.
			synchronized (remoteCharacters) {
			for (Entry<Integer, OpponentCharacter> figure: remoteCharacters.entrySet())
			{
				// keep the snowballs that are already in flight
				OpponentCharacter current = characters.get(figure.getKey());
				if (current!=null&&current.snowballs != null)
				{
				for (Entry<Long, Snowball> snowball : current.snowballs.entrySet())
				{
						figure.getValue().snowballs.put(snowball.getKey(), snowball.getValue());
					
				}
				}
				synchronized (characters) {
				characters.put(figure.getKey(), figure.getValue());
				}
	            
				

			}
			
			
			// Emptied in place, so the reader thread always locks this same map.
			remoteCharacters.clear();
			remoteUpdatePending = false;
			}
		}
		
		
		
		
        for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) 
        {    
            OpponentCharacter character = opponent.getValue();
            
            
            
            // Opponent animation stays frozen until inputBlockedUntil, which is set to 1 s after
            // positioning ends.
            if (inputBlockedUntil < System.currentTimeMillis())
            {
            	character.updateAnimation();
            }
            
           
            if (positioning)
            {
            	// placedOpponents.add returns false for an id already counted, so each opponent
            	// counts at most once per round.
            	if (character.atTarget()&&!character.state.equals(GameCharacter.State.WAITING)&&placedOpponents.add(opponent.getKey()))
	            {
	            	finishedCount++;

	            }
	           
            	if (finishedCount >= characters.size()+3)
	            {
            		//all characters are in place, the round starts after a short delay
	            	positioning = false;
	            	// When positioning ends, every local figure is sent once more and input stays
	            	// blocked for 1 s.
	            	for (PlayerCharacter figure : figures)
	            	{
	            			setFigureToSend(figure);
	            	}   
	            		inputBlockedUntil = System.currentTimeMillis()+1000;

	            		    
	            }
            }
            
            synchronized (character.snowballs)
            {
	            Iterator<Entry<Long, Snowball>>  iterator = character.snowballs.entrySet().iterator();
	            while (iterator.hasNext())
	            {
	            	
	                Snowball snowball = iterator.next().getValue();
	
	                snowball.advance();
	        	   
	                // Only the first figure that takes the hit counts. A flying ball is tested;
	                // once landed it is removed.
	                if (snowball.active)
	                {     	 
	                    for (PlayerCharacter figure : figures)
	                    {
	                        // takeHit true means this figure took the ball: its state is sent at
	                        // once, and once lives are at 0 the round ends as lost.
	                        if (figure.takeHit(snowball))
	                        {
	                        	setFigureToSend(figure);
	    			        	gameState.connection.sendNow();

	                        	if (gameState.lives<=0)
	                        	{
	                        		endRound();
	                        	}
	                        	break;	
	                        }
	
	                    }

	                }
	                else if (snowball.landed)
	                {	            	
	                    iterator.remove();
	                }
	            }
            }
        }
        for (PlayerCharacter figure : figures)
        {
            figure.updateBitmap();
            if (figure.state.equals(GameCharacter.State.WALKING))
            {
            	figure.moveTowardTarget();
            	// a figure that ends its walk is sent where it stands; while positioning, it counts
            	if (figure.state.equals(GameCharacter.State.NORMAL))
            	{
            		figure.wasHit = true;
            		if (positioning) finishedCount++;
            		setFigureToSend(figure);
            	}
            }
            
            synchronized (figure.projectiles)
            {
	            Iterator<Snowball> iterator = figure.projectiles.iterator();
	            while (iterator.hasNext()) {
	
	            	
	                Snowball snowball = iterator.next();
	
	                snowball.advance();
	                if (snowball.active)
	                {                       
	                	// Local throws only test opponents; opponentLives drops only when a peer
	                	// snapshot reports KO in onServerMessage.
	                	Iterator<Entry<Integer, OpponentCharacter>> opponentsIterator = characters.entrySet().iterator();
	                	while (opponentsIterator.hasNext())
	                	{
	                		Entry<Integer, OpponentCharacter> opponent = opponentsIterator.next();

		                    if (opponent.getValue().takeHit(snowball)){

		                       break;
		                    }
	                	}
	                   
	
	                }
	                else if (snowball.landed)
	                {
	                    iterator.remove();
	                }
	            }
            }
            fadeScorePopup();
        }  

        
        
		// The round also ends once opponent KOs bring opponentLives to 0, but only with the menu open
		// and after positioning. Grabbed figures are released.
		if (gameState.opponentLives == 0&&hud.isHidden()&&!positioning)
		{
			endRound();
			
			synchronized (figuresByPointer) {
				figuresByPointer.clear();
			}
		}

		
	}
	
	/**
	 * Also sends a pause to the peer through flushAndSendPause.
	 */
	public void pauseGame()
	{
		// paused stops figure input, and the menu hides while the paused hud is shown.
		paused = true;
		menu.visible =false;
		activity.runOnUiThread(new Runnable()
		{

			public void run() {
				activity.layoutAds(true);
			}
			
		});
		hud.showPausedMultiplayer();
		
		flushAndSendPause();
	}
	
	
	public void resume()
	{
		// A loop that onPause ended cannot be started again, so a new GameRenderThread takes its place.
		if (!renderThread.alive)
		{
			renderThread = new GameRenderThread(getHolder(), this);
			renderThread.setRunning(true);
			renderThread.start();
		}
		// updating is set again because detachSurface clears it, and the loop skips updateGame
		// while it is false.
		renderThread.updating = true;
	}

	/**
	 * Stops surface callbacks and focus and makes the render loop stop updating and leave; a later
	 * resume starts a new thread.
	 */
	public void detachSurface() {
		getHolder().removeCallback(this);
		setFocusable(false);	
		renderThread.updating =false;
		renderThread.setRunning(false);
	}
	
	/**
	 * Differs from continueGame only in sending a resume to the peer; continueGame serves a resume
	 * that came from the peer, so nothing is echoed.
	 */
	public void resumeGame()
	{
		menu.visible =true;
		hud.hide();
		activity.runOnUiThread(new Runnable()
		{

			public void run() {
				activity.layoutAds(false);
				activity.hideAds();
			}
			
		});
		paused = false;
		flushAndSendResume();
	}

	/**
	 * Vibrates for 100 ms when enabled, then removes one local life; updateGame ends the round
	 * once a hit leaves lives at 0 or below.
	 */
	@Override
	public void onPlayerKnockedOut() {
        //VIBRATION
		if (activity.vibrateOn)
		{
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(100);
		}

		gameState.lives--;
	}
	
	

	public void continueGame()
	{
		menu.visible =true;
		hud.hide();
		activity.runOnUiThread(new Runnable()
		{

			public void run() {
				activity.layoutAds(false);
				activity.hideAds();
			}
			
		});
		paused = false;
	}
	/**
	 * At most once per 60 ms, alpha drops by 3 and text size by 1.5 until alpha is 100 or less,
	 * then the popup hides. From alpha 255 that takes 52 steps, at least about 3.1 s, and 78 off
	 * the text size. Only setupSurface sets alpha and size again.
	 */
	public void fadeScorePopup() {
		if (showScorePopup)
		{
			
			if (System.currentTimeMillis()-lastFadeTime>(long)60)
			{
				if (scorePaint.getAlpha()>100)
				{
					scorePaint.setAlpha(scorePaint.getAlpha()-3);
					scorePaint.setTextSize(scorePaint.getTextSize()-1.5f);
				}
				else
				{
					showScorePopup = false;
				}
				lastFadeTime = System.currentTimeMillis();
		
			}
		}
	}

	/**
	 * The branch depends on gameState.lives. From round 3 on, the connection is marked finished
	 * and the match result is chosen by gameState.roundsWon >= 2.
	 */
	public void endRound()
	{		menu.visible =false;
		// paused stops pointer handling for figures until nextRound, continueGame or resumeGame
		// clears it.
		roundOver = true;
		paused = true;
		if (gameState.lives <= 0)//LOST
		{         		
	
	        
			
			for (Entry<Integer, OpponentCharacter> opponent : characters.entrySet()) 
		    {
				OpponentCharacter figure = opponent.getValue();
				// On a loss, opponents not KO switch to WINNING; on a win, local figures not KO
				// do, and each one is sent.
				if (figure.state != GameCharacter.State.KO)
				{
					figure.state = GameCharacter.State.WINNING;
					
				}		    		    		    
		    }
			
			
			
			gameState.roundsLost++;
			// Rounds 1 and 2 show only the round result. From round 3, roundsWon decides the
			// match, so winning rounds 1 and 2 and losing round 3 still wins the match.
			if (gameState.currentRound<3){
				
				hud.showRoundLost();
	        	
			}
			else{                     
	        	gameState.connection.finished =  true;
	        	if (gameState.roundsWon>=2)
	        	{
	        		
	        		gameState.wins++;
	        		gameState.saveWins();
	        		hud.showMultiplayerWon();
	        		
	        	}
	        	else
	        	{
	        		
	        		hud.showMultiplayerLost();
	        		
	        	}
			}
		}
		else //WON
		{
			gameState.roundsWon++;
			if (gameState.currentRound<3){
				
	        	hud.showRoundWon();
	        	
			}
			else{
				gameState.connection.finished = true;
		        if (gameState.roundsWon>=2)
		        {

		        	
		        	gameState.wins++;	        
		    		gameState.saveWins();	        	
		    		hud.showMultiplayerWon();
		    		
		        }
		        else
		        {

		        	
		        	hud.showMultiplayerLost();
		        	
		        }
			}
		
		 
			
	        for (PlayerCharacter figure : figures)
	        {
	        	if (figure.state != GameCharacter.State.KO)
	        	{
	        		figure.state = GameCharacter.State.WINNING;
		        	setFigureToSend(figure);
	        	}
	        }
		}
	}

	/**
	 * Each of these two senders flushes the connection's queue before sending its command.
	 */
	public void flushAndSendPause()
	{
		gameState.connection.flush();
		gameState.connection.sendPause();

	}
	public void flushAndSendResume()
	{
		gameState.connection.flush();
		gameState.connection.sendResume();

	}
	public void onConnectionLost() {
		// After endRound marks the connection finished in round 3 or later, a lost connection
		// shows no error.
		if (!gameState.connection.finished)
		{
		 activity.runOnUiThread(new Runnable()
    	 {
	
				public void run() {
    	 			
    	 			hideView();
    	 			activity.layoutAds(false);
    	 			activity.showErrorDialog(activity.getResources().getString(R.string.multiplayerconnectionlost),activity.getResources().getString(R.string.multiplayerconnectionlostmsg));
    	 		
				}
			});
		}
		
	}
	/**
	 * Every touch is consumed by returning true, but it is handled only after the input delay,
	 * after positioning, and once the connection's handshake is done. Down, up and move go to
	 * their own handlers.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    
			 if (inputBlockedUntil < System.currentTimeMillis() && !positioning&&gameState.connection.handshakeDone)
			 {
			    if (activity.gameStats.isExtraActive("Firerate")&&!figuresByPointer.isEmpty())
			    {
			    }
			    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN || MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_POINTER_DOWN) {

			        onPointerDown(event);

			    }
			    // Pointer up so release the figure
			    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP || MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_POINTER_UP) {

			        onPointerUp(event);

			    }
			    // Pointer move so drag the figure
			    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {

			        onPointerMove(event);

			    }
			 }
			 
			    return true;
	}


	public void hideView() {
		this.setVisibility(View.GONE);
	}
	
	
	/**
	 * Hands the figure's state to the connection; callers that need it out at once call sendNow
	 * afterwards.
	 */
	public void setFigureToSend(PlayerCharacter figure)
	{		
 		gameState.connection.updateCharacter(figure);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		background = activity.figureImages.background;
		// figureImages' background is used unless it is portrait or square. In that case
		// the resource is scaled to maxX x maxY, which initGame must already have set.
		if (activity.figureImages.background.getWidth()<=activity.figureImages.background.getHeight())
		{
			background =
				Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.background),
			    		 maxX, maxY, true);
		}
		// One frame is drawn straight away, outside the render thread.
		Canvas canvas = getHolder().lockCanvas();
		drawFrame(canvas);
		getHolder().unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks the calling thread until run returns; an interrupt only causes another join.
        boolean retry = true;

        while (retry) {

            try {

            	// join only returns after run() exits, which requires running to be false
            	// beforehand, as detachSurface and the activity's onPause set it.
            	renderThread.join();          
                retry = false;
                
            } catch (InterruptedException e) {

                //retry until the thread has finished

            }  

        }
		
		
	}
	
}
