/*
 * Abstract base for a figure drawn on a RawPlayerField, holding its position, walk target, lives,
 * animation state and the snowballs it has thrown. Subclasses supply the bitmap for each pose and
 * the throwing logic. This class moves the figure toward its target in timed steps, keeps the hit
 * box in step with the sprite, and turns hits into a dizzy spell or a knockout. Its projectile
 * list is drawn in three passes, each holding the list's lock, and compareTo orders figures.
 * toPojo packs the state for multiplayer, where the SnowballPOJO list exists from construction.
 */
package com.mivivia.snowballfight.components.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.RawPlayerField;
import com.mivivia.snowballfight.multiplayer.CharacterPOJO;
import com.mivivia.snowballfight.multiplayer.MultiPlayerField;
import com.mivivia.snowballfight.multiplayer.SnowballPOJO;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class GameCharacter extends Drawable implements Comparable
{
	public enum State{ NORMAL, WALKING, THROWING, WINNING, DIZZY, KO, WAITING, LIGHTHIT }
	public State state = State.NORMAL;
	public int targetX = 0;
	public int targetY = 0;
	/**
	 * Static, so shared by every character: the step length in density units per move, and the
	 * wait in ms between moves.
	 */
	public static int moveSpeed = 3;
	public static int moveDelay = 40; //millisec
	public int x = 0;
	public int y = 0;
	Rect hitBox = new Rect(0, 0, 0, 0);
	/**
	 * Insets in density units from the sprite edges to the hit box; the constructor scales them to
	 * pixels once.
	 */
	short hitTop=9, hitBottom=15;
	short hitLeft=13, hitRight=25;
	RawPlayerField field = null;
	public Bitmap sprite = null;
	Bitmap shadow = null;
	FullscreenActivity activity = null;
	public ArrayList<Snowball> projectiles = new ArrayList<Snowball>();
	public ArrayList<SnowballPOJO> snowballPojos = null;
	long dizzyUntil = 0;
	long nextFrameTime = 0;
	long nextMoveTime = 0;
	public int lives = 3;
	short frame = 0;
	/**
	 * Set while a pass runs over the projectiles; the behind and front passes skip when it is
	 * already set.
	 */
	boolean drawing = false;
	public int counter = 0;
	boolean frozen = false;
	
	abstract Bitmap getNormalBitmap();
	abstract Bitmap getKoBitmap(); //for after getting hit
	abstract Bitmap getWalkBitmap();
	abstract Bitmap getThrowBitmap();
	abstract Bitmap getDizzyBitmap();
	abstract Bitmap getWinBitmap();
	
	int margin = 60;
	public GameCharacter(RawPlayerField field, FullscreenActivity context)
	{
		super();
		this.field = field;
		if(this.field instanceof MultiPlayerField) snowballPojos = new ArrayList<SnowballPOJO>();
		this.activity = context;
		float factor = field.density;
		if(this.activity.isTablet) factor *= 1.5f;
		
		// Scaled by density, and by 1.5 more on tablets; for example, density 2 on a phone makes
		// hitTop 18 and hitRight 50.
		hitTop = (short)(hitTop*factor);
		hitBottom = (short)(hitBottom*factor);
		hitLeft = (short)(hitLeft*factor);
		hitRight = (short)(hitRight*factor);
		// Margin for clamping the movement of field characters: 60 density units, or 90 on
		// tablets.
		margin = (int)(60*field.density);
		if(this.activity.isTablet) margin = (int)(90*field.density);
		shadow = this.activity.figureImages.figureShadow;
	}
	abstract void throwSnowball(float power, double compensate);
	public void drawShadow(Canvas canvas)
	{
		if(!state.equals(State.KO))
		{
			// Rival shadows sit lower, at 42% of sprite height, than other figures' shadows at
			// 38%; KO figures get none.
			if (this instanceof RivalCharacter) { canvas.drawBitmap(shadow, x+sprite.getWidth()*0.2f, y+sprite.getHeight()*0.42f, null); }
			else
			{
				canvas.drawBitmap(shadow, x+sprite.getWidth()*0.2f, y+sprite.getHeight()*0.38f, null);
			}
		}
	}
	public void drawActiveProjectiles(Canvas canvas)
	{
		synchronized(projectiles)
		{
			// Landed snowballs are removed here through the iterator, the only removal in this
			// class.
			Iterator<Snowball> i = projectiles.iterator();
			while(i.hasNext())
			{
				Snowball s = i.next();
				if (!s.landed && s.active)
					s.draw(canvas);
				else if(s.landed) i.remove();
			}
			drawing = false;
		}
	}
	public void drawBehindProjectiles(Canvas canvas)
	{
		//drawing projectiles behind the character
		synchronized(projectiles)
		{
		if(!drawing)
		{ // draw behind
			drawing = true;
			for(Snowball s : projectiles)
			{
				// A snowball that is neither active nor hit is drawn behind the figure;
				// drawFrontProjectiles takes the ones with hit set.
				if (!s.landed && !s.active && !s.hit)
				{				
					s.draw(canvas);
				}
			}
			drawing = false;
		}
		}
	}
	public void drawFrontProjectiles(Canvas canvas)
	{
		// draw in front of the character
		synchronized(projectiles)
		{
		if(!drawing)
		{ 
			drawing = true;
			for(Snowball s : projectiles)
			{
				if (!s.landed && !s.active && s.hit)
				{				
					s.draw(canvas);
				}
			}
			drawing = false;
		}
		}
	}
	@Override
	public void draw(Canvas canvas)
	{
		if(!state.equals(State.KO))
		{
			canvas.drawBitmap(sprite, x, y, null);
		}
	}
	public boolean intersects(Rect rect)
	{
		// On a hit, Rect.intersect shrinks rect to the overlap, so the caller's rect changes; a KO
		// figure short-circuits before the call.
		return !state.equals(State.KO) && rect.intersect(hitBox);
	}
	@Override
	public void setAlpha(int alpha) {
	}
	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	@Override
	public int getOpacity() {
		return 0;
	}
	public void drawKo(Canvas canvas) {
		if(state.equals(State.KO)) { canvas.drawBitmap(sprite, x, y, null); }
	}
	public void updateHitBox()
	{
		// Example at density 1: a 100x120 sprite at (10, 20) gives the hit box (23, 29, 85, 125).
		hitBox.bottom = y+sprite.getHeight()-hitBottom;
		hitBox.left = x+hitLeft;
		hitBox.top = y+hitTop;
		hitBox.right = x+sprite.getWidth()-hitRight;
	}
	public void hit() //singlehits
	{
		// Lives drop only for a PlayerCharacter while Invincibility is off, or for a
		// FieldCharacter; other figures only change state.
		if(!activity.gameStats.isExtraActive("Invincibility") && this instanceof PlayerCharacter) this.lives -= 1;
		else if(this instanceof FieldCharacter) this.lives -= 1;
		if(lives > 0)
		{
			// If a dizzy or throw animation was running, it restarts from the normal pose at frame
			// 0.
			if(state == State.DIZZY || state == State.THROWING) { sprite = getNormalBitmap(); frame = 0; }
			activity.playSound("dizzy");
			state = State.DIZZY;
			// Dizziness lasts two seconds, and moveTowardTarget does nothing while the figure is
			// dizzy.
			dizzyUntil = System.currentTimeMillis()+2000;
			nextFrameTime = System.currentTimeMillis();
		}
		else if(lives <= 0)
		{
			activity.playSound("faint");
			this.sprite = getKoBitmap();
			if(this instanceof FieldCharacter)
			{
				// Field characters use a shared hit bitmap instead of their own KO bitmap.
				this.sprite = activity.figureImages.opponentFigureHit;
			}
			nextFrameTime = System.currentTimeMillis()+100;
			state = State.KO;
		}
	}
	public void hitHard() //multihits
	{
		if(!activity.gameStats.isExtraActive("Invincibility") && this instanceof PlayerCharacter) this.lives -= 2;
		else if(this instanceof FieldCharacter) this.lives -= 2;
		if(lives > 0)
		{
			if(state == State.DIZZY || state == State.THROWING) { sprite = getNormalBitmap(); frame = 0; }
			activity.playSound("dizzy");
			state = State.DIZZY;
			dizzyUntil = System.currentTimeMillis()+2000;
			nextFrameTime = System.currentTimeMillis();
		}
		else if(lives <= 0)
		{
			activity.playSound("faint");
			if (this instanceof FieldCharacter)
			{
				// Moves a field character up and left by how much larger the KO bitmap is. For
				// example, an 80 px wide bitmap against a 60 px sprite moves x by 20, keeping the
				// bottom-right corner in place.
				x -= activity.figureImages.opponentFigureKo.getWidth()-this.sprite.getWidth();
				y -= activity.figureImages.opponentFigureKo.getHeight()-this.sprite.getHeight();
			}
			nextFrameTime = System.currentTimeMillis()+100;
			state = State.KO;
		}
	}
	public void moveTowardTarget()
	{
		if(!state.equals(State.DIZZY) && !state.equals(State.KO))
		{
			// Any call outside DIZZY and KO marks the figure WALKING, even before the move timer
			// allows a step; it returns to NORMAL on arrival.
			state = State.WALKING;
			if(!atTarget())
			{
				if(nextMoveTime < System.currentTimeMillis())
				{
					float dx = targetX-x;
					float dy = targetY-y;
					int totalPixelsLeft = (int)Math.sqrt( Math.pow(dx, 2) + Math.pow(dy, 2) );
					if (totalPixelsLeft == 0)
					{
						state = State.NORMAL;
						return;
					}
					
					// Steps left equals the distance divided by the step length, and each step
					// covers the remaining vector divided by that count. With density 2 and
					// moveSpeed 3 the step is 6 px, so dx 60 and dy 0 give 10 steps of 6 px.
					int framesLeft = (int)(totalPixelsLeft/(moveSpeed*activity.density));
					if(framesLeft > 0)
					{
						//for every frame there is, move the draw area by MOVE_SPEED pixels
						int toX = (int)(dx/framesLeft); // if distance in X is 80, and measured in 20 pixels,
						int toY = (int)(dy/framesLeft); // there must be 4 ticks in X axis and y axis.
						x += toX;
						y += toY;
						if(this instanceof FieldCharacter)
						{
							if(!field.enabled)
							{
								// While the field is not enabled, a position past an edge is set
								// back to a value inside the field.
								if (x < -margin) this.x = margin;
								if (x > field.getWidth()) this.x = field.getWidth();
								if (y < -margin) this.y = margin;
								if(y > field.getHeight()) this.y = field.getHeight();
							}
						}
						updateHitBox();
						nextMoveTime = System.currentTimeMillis()+moveDelay;
					}
					else
					{
						// When the target is closer than one step, the figure snaps onto it.
						x = targetX;
						y = targetY;
						updateHitBox();
						state = State.NORMAL;
						nextMoveTime = System.currentTimeMillis()+moveDelay;
					}
				}
			}
			else
			{
				state = State.NORMAL;
			}
		}
	}
	public boolean atTarget()
	{
		return this.x==targetX && this.y==targetY;
	}
	boolean canBeHit()
	{
		// KO and WINNING figures cannot be hit.
		return !(state == State.KO || state == State.WINNING);
	}
	@Override
	public int compareTo(Object character) { return compareStanding((GameCharacter) character); }
	public int compareStanding(GameCharacter character)
	{
		if (state.equals(State.KO) && !character.state.equals(State.KO)) return -1;
		else if (character.state.equals(State.KO) && !state.equals(State.KO)) return 1;
		// Knocked-out figures sort before standing ones, then smaller y comes before larger; equal
		// y compares as 0.
		if (y>=character.y) return (y > character.y ? 1 : 0);
		return -1;
	}
	public CharacterPOJO toPojo()
	{
		if(snowballPojos==null) snowballPojos = new ArrayList<SnowballPOJO>();
		CharacterPOJO POJO = new CharacterPOJO();
		POJO.s = CharacterPOJO.makePOJOSTATE(state);
		POJO.e = lives;
		// The list is passed by reference; resetPojos assigns a fresh list, so this POJO keeps the
		// old contents.
		POJO.sb = snowballPojos;
		// Position is sent as a fraction of the field's maximum; for example, x 300 with maxX 600
		// becomes 0.5.
		POJO.x = (double)x/field.maxX;
		POJO.y = (double)y/field.maxY;
		return POJO;
	}
	public void resetPojos()
	{
		snowballPojos = new ArrayList<SnowballPOJO>();
	}
}
