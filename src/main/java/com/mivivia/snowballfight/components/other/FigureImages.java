/*
 * Decodes the game's sprite drawables from the app resources and scales each one to a pixel size
 * read from dimension resources, storing the results in public Bitmap fields that other code reads
 * directly. The constructor loads everything up front: a shared figure shadow, the player sprites
 * in the colour named by gameStats.playerColor, the jugger and opponent sprites, snowball, power
 * bar and ice-wall images, and a background stretched to the display size. The frozen variants are
 * decoded by loadFreezeFigures, which both the constructor and loadFigures call when gameStats
 * reports the Freeze extra. loadFigures re-decodes only the colour-dependent player sprites, so
 * calling it after playerColor changes swaps them, and it relies on the activity and density
 * fields the constructor sets.
 */
package com.mivivia.snowballfight.components.other;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

/**
 * All image fields are public and mutable, and the constructor leaves them filled in. A field that
 * no branch or loader assigns stays null, so drawing code has to cope with a null Bitmap for those
 * cases.
 */
public class FigureImages {
	/**
	 * Source of the Resources, the gameStats object and the window manager. The constructor sets
	 * it first, before any decoding, and loadFigures and loadFreezeFigures dereference it without
	 * a null check, so they depend on construction having finished.
	 */
	FullscreenActivity activity = null;
	
	/**
	 * The player sprites below are set inside the colour branches. If playerColor matches none of
	 * "red", "blue", "green", "yellow" or "black", every player field except playerFigureHit keeps
	 * its null initial value.
	 */
	public Bitmap playerFigure = null;
	public Bitmap playerFigureDizzy1 = null;
	public Bitmap playerFigureDizzy2 = null;
	public Bitmap playerFigureDizzy3 = null;
	public Bitmap playerFigureDizzy4 = null;
	public Bitmap playerFigureWalking1 = null;
	public Bitmap playerFigureWalking2 = null;
	// Never loaded here
	public Bitmap playerFigureHit = null;
	/**
	 * The knocked-out pose is the one player sprite that is not square. The constructor sizes it
	 * from the figurekowidth and figurekoheight dimensions, while loadFigures sizes it from fixed
	 * numbers times density.
	 */
	public Bitmap playerFigureKo = null;
	public Bitmap playerFigureThrowing = null;
	public Bitmap playerFigureWinning1 = null;
	public Bitmap playerFigureWinning2 = null;
	/**
	 * Loaded before the colour branches and shared by every player colour, since the colour check
	 * never touches it.
	 */
	public Bitmap figureShadow = null;
	
	/**
	 * Jugger sprites are sized by the juggerfigure dimension for both width and height, not by
	 * figureheight, so the jugger can be drawn at a different size from the other figures.
	 */
	public Bitmap juggerFigure = null;
	public Bitmap juggerFigureDizzyHit = null;
	public Bitmap juggerFigureDizzy1 = null;
	public Bitmap juggerFigureDizzy2 = null;
	public Bitmap juggerFigureDizzy3 = null;
	public Bitmap juggerFigureDizzy4 = null;
	/**
	 * The four jugger frozen fields, juggerFigureFrozenHit and the jugger frozen dizzy frames stay
	 * null unless loadFreezeFigures has run.
	 */
	public Bitmap juggerFigureFrozen = null;
	public Bitmap juggerFigureFrozenHit = null;
	public Bitmap juggerFigureFrozenDizzy1 = null;
	public Bitmap juggerFigureFrozenDizzy2 = null;
	public Bitmap juggerFigureFrozenDizzy3 = null;
	public Bitmap juggerFigureFrozenDizzy4 = null;
	public Bitmap juggerFigureWalking1 = null;
	public Bitmap juggerFigureWalking2 = null;
	public Bitmap juggerFigureGathering = null;
	public Bitmap juggerFigureThrowing1 = null;
	public Bitmap juggerFigureThrowing2 = null;
	/**
	 * Decoded from the same drawable as juggerFigureDizzyHit with the same size, so the two fields
	 * hold separately decoded bitmaps with identical pixels.
	 */
	public Bitmap juggerFigureDizzyHit2 = null;
	public Bitmap juggerFigureKo = null;
	public Bitmap juggerFigureWinning1 = null;
	public Bitmap juggerFigureWinning2 = null;
	
	/**
	 * Opponent sprites use figureheight like the player, except the knocked-out pose, which has
	 * its own width and height dimensions.
	 */
	public Bitmap opponentFigure = null;
	public Bitmap opponentFigureDizzy1 = null;
	public Bitmap opponentFigureDizzy2 = null;
	public Bitmap opponentFigureDizzy3 = null;
	public Bitmap opponentFigureDizzy4 = null;
	/**
	 * The opponent frozen fields, from this one through opponentFigureFrozenDizzy4, are filled
	 * only by loadFreezeFigures and are null when the Freeze extra is absent.
	 */
	public Bitmap opponentFigureFrozen = null;
	public Bitmap opponentFigureFrozenHit = null;
	public Bitmap opponentFigureFrozenDizzy1 = null;
	public Bitmap opponentFigureFrozenDizzy2 = null;
	public Bitmap opponentFigureFrozenDizzy3 = null;
	public Bitmap opponentFigureFrozenDizzy4 = null;
	public Bitmap opponentFigureWalking1 = null;
	public Bitmap opponentFigureWalking2 = null;
	public Bitmap opponentFigureGathering = null;
	public Bitmap opponentFigureThrowingStart = null;
	public Bitmap opponentFigureThrowingFinish = null;
	public Bitmap opponentFigureHit = null;
	public Bitmap opponentFigureKo = null;
	public Bitmap opponentFigureWinning1 = null;
	public Bitmap opponentFigureWinning2 = null;
	
	/**
	 * Ball images. Each snowball and powerball is scaled to a square whose side is its own height
	 * dimension.
	 */
	public Bitmap snowball = null;
	public Bitmap powerball = null;
	public Bitmap powerballOpponent = null;
	public Bitmap snowballShadow = null;
	/**
	 * This splash and the wall splash below are kept at the size decodeResource produces, because
	 * they are never passed through createScaledBitmap.
	 */
	public Bitmap snowballSplash = null;
	public Bitmap snowballSplashWall = null;
	/**
	 * Scaled to the figure height as its width and to powerbarheight as its height, so the bar
	 * lines up with a figure's width.
	 */
	public Bitmap powerBar;
	
	/**
	 * The ice wall, its setup-OK and setup-error images share the icewallwidth by icewallheight
	 * size. A preview drawn in either setup state therefore covers exactly the area of the wall
	 * that would be placed.
	 */
	public Bitmap iceWall = null;
	public Bitmap iceWallShadow = null;
	public Bitmap iceWallSetupOk = null;
	public Bitmap iceWallSetupError = null;
	/**
	 * Stretched to the display's pixel width and height when constructed, so its aspect ratio
	 * follows the screen rather than the source drawable.
	 */
	public Bitmap background;
		
	/**
	 * Display density factor, such as 1.5 or 2.0, from the resource display metrics. loadFigures
	 * multiplies it by fixed numbers to get pixel sizes for the knocked-out sprite.
	 */
	float density;
	
	/**
	 * Decodes and scales every image in one pass. This is heavy work on whatever thread builds the
	 * object, and it reads activity.gameStats, so gameStats must already exist and have
	 * playerColor set. A null playerColor makes the first equals call throw a
	 * NullPointerException.
	 */
	public FigureImages (FullscreenActivity activity) {
		this.activity = activity;
		
		Resources r = this.activity.getResources();
		// getDimension returns the dimension already converted to pixels as a float. For example,
		// 48dp on a density 2.0 screen gives 96.0. Every (int) cast below truncates, so 96.6 would
		// become 96.
		float px = r.getDimension(R.dimen.figureheight);
		// Kept in a field rather than a local because loadFigures needs it later to compute the
		// knocked-out sprite size.
		density = this.activity.getResources().getDisplayMetrics().density;
		
		// The shadow has its own width and height dimensions and is not square, unlike most figure
		// sprites.
		figureShadow = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.figureshadow),
				(int)r.getDimension(R.dimen.figureshadowwidth),
				(int)r.getDimension(R.dimen.figureshadowheight),
				true);
		
		// Red uses the unsuffixed drawables. The other colours use the same names with a _blue,
		// _green, _yellow or _black suffix. Every branch fills the same eleven fields, so a new
		// colour must do the same or some of them stay null.
		if (this.activity.gameStats.playerColor.equals("red")) {
			// The colour branches are checked in order with exact, case-sensitive equals. "Red"
			// with a capital letter matches none of them and leaves the player sprites null.
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigure),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy1),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy2),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy3),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy4),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking1),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking2),
					(int)px,
					(int)px,
					true);
			
			// Uses the figureko dimensions instead of px because the knocked-out pose has a
			// different footprint from the standing sprites, which are px by px.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigureko),
					(int)r.getDimension(R.dimen.figurekowidth),
					(int)r.getDimension(R.dimen.figurekoheight),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurethrowing),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning1),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning2),
					(int)px,
					(int)px,
					true);
		}
		else if (this.activity.gameStats.playerColor.equals("blue")) {
			// Same eleven assignments and sizes as the red branch, only reading the _blue
			// drawables.
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigure_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy1_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy2_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy3_blue),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy4_blue),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking1_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking2_blue),
					(int)px,
					(int)px,
					true);
			
			// Sized from the same figureko dimensions as the red KO sprite, so swapping colours
			// does not change its footprint.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigureko_blue),
					(int)r.getDimension(R.dimen.figurekowidth),
					(int)r.getDimension(R.dimen.figurekoheight),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurethrowing_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning1_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning2_blue),
					(int)px,
					(int)px,
					true);
		}
		else if (this.activity.gameStats.playerColor.equals("green")) {
			// Green branch, mirroring the red branch's fields and sizes with the _green drawables.
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigure_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy1_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy2_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy3_green),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy4_green),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking1_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking2_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigureko_green),
					(int)r.getDimension(R.dimen.figurekowidth),
					(int)r.getDimension(R.dimen.figurekoheight),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurethrowing_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning1_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning2_green),
					(int)px,
					(int)px,
					true);
		}
		else if (this.activity.gameStats.playerColor.equals("yellow")) {
			// Yellow branch, mirroring the red branch's fields and sizes with the _yellow
			// drawables.
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigure_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy1_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy2_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy3_yellow),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy4_yellow),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking1_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking2_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigureko_yellow),
					(int)r.getDimension(R.dimen.figurekowidth),
					(int)r.getDimension(R.dimen.figurekoheight),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurethrowing_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning1_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning2_yellow),
					(int)px,
					(int)px,
					true);
		}
		else if (this.activity.gameStats.playerColor.equals("black")) {
			// Black branch, the last colour checked. There is no else after it, so any other
			// colour value falls through with the player fields unset.
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigure_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy1_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy2_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy3_black),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfiguredizzy4_black),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking1_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewalking2_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigureko_black),
					(int)r.getDimension(R.dimen.figurekowidth),
					(int)r.getDimension(R.dimen.figurekoheight),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurethrowing_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning1_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.playerfigurewinning2_black),
					(int)px,
					(int)px,
					true);
		}
						
		// The jugger sprites below are loaded regardless of player colour. Each one is scaled to a
		// square of juggerfigure pixels on a side.
		juggerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggernormal),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		// Hit frame for the dizzy jugger, at the same square size as the other jugger frames.
		juggerFigureDizzyHit = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerdizzyhit),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerdizzy1),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerdizzy2),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerdizzy3),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);

		juggerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerdizzy4),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerwalking1),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerwalking2),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureGathering = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggergathering),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureThrowing1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerthrowing1),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);

		juggerFigureThrowing2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerthrowing2),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		// A second decode of opponentfigurejuggerdizzyhit at the same size as
		// juggerFigureDizzyHit.
		juggerFigureDizzyHit2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerdizzyhit),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		// The jugger's knocked-out pose uses its own juggerfigurekowidth and juggerfigurekoheight
		// pair, the one non-square jugger sprite.
		juggerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerko),
				(int)r.getDimension(R.dimen.juggerfigurekowidth),
				(int)r.getDimension(R.dimen.juggerfigurekoheight),
				true);
		
		juggerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerwinning1),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurejuggerwinning2),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		// The regular opponent sprites below share px, the player's figure height, so an opponent
		// and a player are drawn at the same size.
		opponentFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigure),
				(int)px,
				(int)px,
				true);
		
		opponentFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfiguredizzy1),
				(int)px,
				(int)px,
				true);
		
		opponentFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfiguredizzy2),
				(int)px,
				(int)px,
				true);
		
		opponentFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfiguredizzy3),
				(int)px,
				(int)px,
				true);

		opponentFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfiguredizzy4),
				(int)px,
				(int)px,
				true);
		

		// Walking1 and Walking2 are two frames scaled identically, so alternating between them
		// does not shift the sprite's bounds.
		opponentFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurewalking1),
				(int)px,
				(int)px,
				true);

		opponentFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurewalking2),
				(int)px,
				(int)px,
				true);

		opponentFigureGathering = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfiguregathering),
				(int)px,
				(int)px,
				true);

	    // The throwing start and finish frames are both px squares, so switching between them
	    // keeps the figure's position and size.
	    opponentFigureThrowingStart = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurethrowingstart),
				(int)px,
				(int)px,
				true);

	    opponentFigureThrowingFinish = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurethrowingfinish),
				(int)px,
				(int)px,
				true);

	    opponentFigureHit = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurehit),
				(int)px,
				(int)px,
				true);

		// Non-square like the other knocked-out sprites, sized by the opponentfigureko width and
		// height dimensions.
		opponentFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigureko),
				(int)r.getDimension(R.dimen.opponentfigurekowidth),
				(int)r.getDimension(R.dimen.opponentfigurekoheight),
				true);
		
		opponentFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurewinning1),
				(int)px,
				(int)px,
				true);

		opponentFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.opponentfigurewinning2),
				(int)px,
				(int)px,
				true);
				
		// The snowballheight dimension supplies both width and height, giving a square ball.
		snowball = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.snowball),
				(int)r.getDimension(R.dimen.snowballheight),
				(int)r.getDimension(R.dimen.snowballheight),
				true);
		
		// The player and opponent powerballs use the same powerballheight square and differ only
		// in drawable.
		powerball = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.powerball),
				(int)r.getDimension(R.dimen.powerballheight),
				(int)r.getDimension(R.dimen.powerballheight),
				true);
		
		powerballOpponent = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.powerballopponent),
				(int)r.getDimension(R.dimen.powerballheight),
				(int)r.getDimension(R.dimen.powerballheight),
				true);
		
		// Snowball shadow has separate width and height dimensions, so it can be flatter than the
		// ball itself.
		snowballShadow = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.snowballshadow),
				(int)r.getDimension(R.dimen.snowballshadowwidth),
				(int)r.getDimension(R.dimen.snowballshadowheight),
				true);
		
		// Decoded without explicit scaling, unlike every other image here. Its pixel size comes
		// from decodeResource and the drawable itself, not from a dimension resource.
		snowballSplash = BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.snowballsplash);
		snowballSplashWall = BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.snowballsplashwall);
		// Width is px, the figure height, and height is powerbarheight. For px 96 and
		// powerbarheight 12 the bar is 96 by 12 pixels.
		powerBar = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.powerbar),
				(int)px,
				(int)r.getDimension(R.dimen.powerbarheight),
				true);

		// Placed ice wall, at icewallwidth by icewallheight.
		iceWall = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.extra_icewall),
				(int)r.getDimension(R.dimen.icewallwidth),
				(int)r.getDimension(R.dimen.icewallheight),
				true);
		
		// The setup-OK image and the setup-error image below share the wall's exact size, so
		// either can be drawn where the wall would go.
		iceWallSetupOk = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.icewallsetupok),
				(int)r.getDimension(R.dimen.icewallwidth),
				(int)r.getDimension(R.dimen.icewallheight),
				true);
		
		iceWallSetupError = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.icewallsetuperror),
				(int)r.getDimension(R.dimen.icewallwidth),
				(int)r.getDimension(R.dimen.icewallheight),
				true);
		
		// The wall shadow has its own width and height dimensions, separate from the wall's.
		iceWallShadow = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.icewallshadow),
				(int)r.getDimension(R.dimen.icewallshadowwidth),
				(int)r.getDimension(R.dimen.icewallshadowheight),
				true);
		
		// Fresh metrics object that getMetrics fills in from the default display, giving the
		// screen size in pixels for the background.
		DisplayMetrics metrics = new DisplayMetrics();
				
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		
		// Scaled straight to the display size with no aspect-ratio correction. On a 1080 by 1920
		// display the background becomes exactly 1080 by 1920 whatever the drawable's proportions.
		this.background = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.background),
				screenWidth,
				screenHeight,
				true);
		
		// Frozen sprites are decoded last and only when the Freeze extra is present. Without it,
		// the opponent and jugger frozen fields remain null.
		if (this.activity.gameStats.hasExtra("Freeze")) {
			loadFreezeFigures();
		}
	}
	
	
	/**
	 * Re-decodes the eleven colour-dependent player sprites for the current playerColor, then the
	 * frozen set if Freeze is on. Other images, such as the jugger, opponent, ball, wall and
	 * background, are left as the constructor loaded them. Each call replaces the player field
	 * references with newly decoded bitmaps.
	 */
	public void loadFigures () {
		// Recomputed on each call from the figureheight dimension, so it matches the px the
		// constructor used.
		float px = activity.getResources().getDimension(R.dimen.figureheight);
		
		// If playerColor matches none of the five colours, no branch runs and the player fields
		// keep whatever bitmaps they already hold, not null.
		if (activity.gameStats.playerColor.equals("red")) {
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigure),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy1),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy2),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy3),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy4),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking1),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking2),
					(int)px,
					(int)px,
					true);
			
			// Sized as fixed numbers times density rather than from the figureko dimensions. With
			// density 1.5 this gives (int)124.5 by (int)114.0, which is 124 by 114 pixels. It
			// needs the density field set by the constructor.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigureko),
					(int)(83 * density),
					(int)(76 * density),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurethrowing),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning1),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning2),
					(int)px,
					(int)px,
					true);
		}
		else if (activity.gameStats.playerColor.equals("blue")) {
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigure_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy1_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy2_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy3_blue),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy4_blue),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking1_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking2_blue),
					(int)px,
					(int)px,
					true);
			
			// Same density-based size as the red branch's KO sprite in this method.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigureko_blue),
					(int)(83 * density),
					(int)(76 * density),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurethrowing_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning1_blue),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning2_blue),
					(int)px,
					(int)px,
					true);
		}
		else if (activity.gameStats.playerColor.equals("green")) {
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigure_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy1_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy2_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy3_green),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy4_green),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking1_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking2_green),
					(int)px,
					(int)px,
					true);
			
			// Same density-based size as the other KO sprites in this method.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigureko_green),
					(int)(83 * density),
					(int)(76 * density),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurethrowing_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning1_green),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning2_green),
					(int)px,
					(int)px,
					true);
		}
		else if (activity.gameStats.playerColor.equals("yellow")) {
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigure_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy1_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy2_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy3_yellow),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy4_yellow),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking1_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking2_yellow),
					(int)px,
					(int)px,
					true);
			
			// Same density-based size as the other KO sprites in this method.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigureko_yellow),
					(int)(83 * density),
					(int)(76 * density),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurethrowing_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning1_yellow),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning2_yellow),
					(int)px,
					(int)px,
					true);
		}
		else if (activity.gameStats.playerColor.equals("black")) {
			playerFigure = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigure_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy1_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy2_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy3_black),
					(int)px,
					(int)px,
					true);
						
			playerFigureDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfiguredizzy4_black),
					(int)px,
					(int)px,
					true);

			playerFigureWalking1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking1_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureWalking2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewalking2_black),
					(int)px,
					(int)px,
					true);
			
			// Same density-based size as the other KO sprites in this method.
			playerFigureKo = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigureko_black),
					(int)(83 * density),
					(int)(76 * density),
					true);
			
			playerFigureThrowing = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurethrowing_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning1_black),
					(int)px,
					(int)px,
					true);
			
			playerFigureWinning2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.playerfigurewinning2_black),
					(int)px,
					(int)px,
					true);
		}
				
		// Same Freeze check as the constructor, so the frozen sprites are decoded again on each
		// call when the extra is set.
		if (activity.gameStats.hasExtra("Freeze")) {
			// Verbose log line before the frozen sprites are decoded.
			Log.v(null, "loading freeze figures...");
			loadFreezeFigures();
		}
	}

	/**
	 * Fills the twelve frozen fields: six opponent ones at px by px and six jugger ones at
	 * juggerfigure by juggerfigure. It does not check gameStats itself, so a direct call loads
	 * them even without the Freeze extra. Each call replaces the previous bitmaps with new
	 * decodes.
	 */
	public void loadFreezeFigures () {
		Resources r = activity.getResources();
		// Same figureheight-based px as the constructor, so the frozen opponent matches the size
		// of the normal opponent frames.
		float px = r.getDimension(R.dimen.figureheight);
		
		// The opponent frozen frames below use px for both sides, like opponentFigure, so swapping
		// between them does not change the drawn bounds.
		opponentFigureFrozen = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurefrozen),
				(int)px,
				(int)px,
				true);
		
		opponentFigureFrozenDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurefrozendizzy1),
				(int)px,
				(int)px,
				true);
		
		opponentFigureFrozenDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurefrozendizzy2),
				(int)px,
				(int)px,
				true);
		
		opponentFigureFrozenDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurefrozendizzy3),
				(int)px,
				(int)px,
				true);

		opponentFigureFrozenDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurefrozendizzy4),
				(int)px,
				(int)px,
				true);
		
		// The frozen hit frame shares the px square with the frozen dizzy frames.
		opponentFigureFrozenHit = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurefrozenhit),
				(int)px,
				(int)px,
				true);
		
		// The jugger frozen frames below use the juggerfigure square, matching juggerFigure so
		// they line up when swapped in.
		juggerFigureFrozen = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurejuggerfrozen),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureFrozenDizzy1 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurejuggerfrozendizzy1),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureFrozenDizzy2 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurejuggerfrozendizzy2),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		juggerFigureFrozenDizzy3 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurejuggerfrozendizzy3),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);

		juggerFigureFrozenDizzy4 = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurejuggerfrozendizzy4),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
		// Last frozen sprite, sized like the other jugger frozen frames. Once it is assigned, none
		// of the twelve frozen fields is left unassigned by this call.
		juggerFigureFrozenHit = Bitmap.createScaledBitmap (BitmapFactory.decodeResource(activity.getResources(),R.drawable.opponentfigurejuggerfrozenhit),
				(int)r.getDimension(R.dimen.juggerfigure),
				(int)r.getDimension(R.dimen.juggerfigure),
				true);
		
	}
}
