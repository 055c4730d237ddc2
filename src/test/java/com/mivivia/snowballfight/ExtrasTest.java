/*
 * Exercises the extras shop and the extras' effects in play, all through a landscape
 * FullscreenActivity that Robolectric drives on its main looper. launch writes owned extras into
 * the game database before the activity is built. play adds a single-player level whose own thread
 * is halted, so the test advances frames itself with TestApp.frames on an off-screen Canvas. halt
 * runs again after every test to stop any field thread still running. Every click and touch idles
 * the main looper afterwards, so dialogs and toasts are in place before assertions read them.
 */
package com.mivivia.snowballfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.game.CharacterHitBoxes;
import com.mivivia.snowballfight.components.game.FieldCharacter;
import com.mivivia.snowballfight.components.game.PlayerCharacter;
import com.mivivia.snowballfight.components.game.PlayerField;
import com.mivivia.snowballfight.components.game.Snowball;
import com.mivivia.snowballfight.components.menu.ExtraElement;
import com.mivivia.snowballfight.components.menu.ExtraOverlay;
import com.mivivia.snowballfight.model.GameDatabase;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The extras: the shop through the real FullscreenActivity and ExtrasView, and each
 * extra in a single-player level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExtrasTest {
	/**
	 * Set by launch and replaced by each later launch; a stays null until the first one, which
	 * openShop relies on to launch on demand.
	 */
	ActivityController<FullscreenActivity> controller;
	FullscreenActivity a;

	/**
	 * Set only by play and by colorizeRecolorsPlayer; halt checks it for null, so tests that never
	 * start a level skip the join.
	 */
	PlayerField field;
	Canvas canvas;

	@After
	public void halt() throws InterruptedException {
		if (field != null) {
			// Stop first, then join for at most 2 s, so the field's thread is finished before the
			// test steps frames itself or the next test starts.
			field.gameThread.setRunning(false);
			field.gameThread.join(2000);
		}
	}

	/** Starts the app with these extras stored, as earlier purchases leave them. */
	void launch(String... owned) {
		// The extras go straight into the database and the connection is closed before the
		// controller is built, so the activity reads them at start as earlier purchases.
		GameDatabase db = new GameDatabase(RuntimeEnvironment.getApplication());
		for (String extra : owned) db.addExtra(extra);
		db.close();
		controller = TestApp.controller();
		a = controller.get();
	}

	/** Starts a single-player level owning these extras; the test steps the frames itself. */
	void play(String... owned) throws InterruptedException {
		launch(owned);
		// The path a player takes: start playing, then single player, which gives the game view
		// its playerField.
		click(a.findViewById(R.id.startplaying));
		click(a.findViewById(R.id.startsingleplayer));
		field = a.gameView.playerField;
		// halt stops the field's own thread here, so only the frames the test steps ever run.
		halt();
		// The canvas covers the field's full maxX by maxY, so the frames drawn by the test have a
		// target of the field's real size.
		canvas = new Canvas(Bitmap.createBitmap(field.maxX, field.maxY, Bitmap.Config.ARGB_8888));
		TestApp.ready(field, canvas);
	}

	/** Frames as RenderThread.run makes them, for this long. */
	void frames(long millis) throws InterruptedException {
		TestApp.frames(field, canvas, millis);
	}

	/**
	 * Goes through TestApp.touch and then idles, so a toast the handler posts is already shown
	 * when the test checks it.
	 */
	void touch(int action, int x, int y) {
		TestApp.touch(field, action, x, y);
		idle();
	}

	/**
	 * Reflection reaches private fields as well, for state the game classes keep to themselves.
	 */
	static Object get(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(View v) {
		v.performClick();
		idle();
	}

	/**
	 * Looks only at the view's own visibility, unlike isShown, which also needs every ancestor
	 * visible.
	 */
	boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the shop from the main menu with the given balance and goes to the page of title. */
	ExtraElement openShop(int coins, String title) {
		if (a == null) launch();
		// The balance goes into gameStats before the shop opens, so the shop's balance label shows
		// it.
		a.gameStats.coins = coins;
		click(a.findViewById(R.id.extrasinoverlay));
		ViewPager pager = (ViewPager) a.findViewById(R.id.extraspager);
		// Three pages: each pass looks for a visible element with that title, and isShown rules
		// out elements on pages off screen. After a miss the pass steps forward, and after three
		// misses the error names the page reached.
		for (int page = 0; page < 3; page++) {
			for (ExtraElement e : a.extrasView.extraElements) {
				if (text(e, R.id.extratitle).equals(title) && e.isShown()) return e;
			}
			click(a.findViewById(R.id.forwardextras));
		}
		throw new AssertionError(title + " not in the shop, page " + pager.getCurrentItem());
	}

	/** Taps an extra and answers yes in its unlock dialog. */
	Dialog buy(ExtraElement e) {
		click(e);
		// The first latest dialog is the unlock question.
		Dialog unlock = ShadowDialog.getLatestDialog();
		click(unlock.findViewById(R.id.dialogbuttonyes));
		// After yes, the latest dialog is the shop's answer, such as the success or the
		// not-enough-coins message.
		return ShadowDialog.getLatestDialog();
	}

	/** The shop opens with the balance, the arrows step through three pages, back returns. */
	@Test
	public void shopPagesAndBack() {
		launch();
		// The label shows the balance with a leading space, so 77 reads " 77".
		a.gameStats.coins = 77;
		click(a.findViewById(R.id.extrasinoverlay));
		assertTrue(shown(R.id.extrasView));
		assertFalse(shown(R.id.mainmenuoverlay));
		assertEquals(" 77", text(a.extrasView, R.id.currentbalanceev));
		ViewPager pager = (ViewPager) a.findViewById(R.id.extraspager);
		assertEquals(3, pager.getAdapter().getCount());
		// On the first page the backward arrow is hidden, and on the last page the forward arrow
		// is hidden.
		assertFalse(shown(R.id.backwardextras));
		click(a.findViewById(R.id.forwardextras));
		click(a.findViewById(R.id.forwardextras));
		assertEquals(2, pager.getCurrentItem());
		assertFalse(shown(R.id.forwardextras));
		assertTrue(shown(R.id.backwardextras));
		// Twelve elements in all, counted over the three pages.
		assertEquals(12, a.extrasView.extraElements.size());
		click(a.findViewById(R.id.backwardextras));
		click(a.findViewById(R.id.backwardextras));
		assertEquals(0, pager.getCurrentItem());
		assertFalse(shown(R.id.backwardextras));
		// a swipe turns the page too; the arrows follow it
		pager.setCurrentItem(2);
		assertFalse(shown(R.id.forwardextras));
		click(a.findViewById(R.id.backwardextras));
		assertEquals(1, pager.getCurrentItem());
		click(a.findViewById(R.id.extrasback));
		assertFalse(shown(R.id.extrasView));
		assertTrue(shown(R.id.mainmenuoverlay));
	}

	/** Unlocking asks for the price, pays, saves, and stays owned after a restart. */
	@Test
	public void unlockPaysAndPersists() {
		// Powerball costs 50, so a balance of 120 leaves 70, which is checked below in gameStats,
		// in the label and in the data store.
		ExtraElement powerball = openShop(120, "Powerball");
		click(powerball);
		assertEquals("Do you want to unlock Powerball for 50 coins?",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogmessage));
		Dialog success = buy(powerball);
		assertEquals("You have unlocked Powerball. Tap its icon during a game to use it.",
				text(success.getWindow().getDecorView(), R.id.dialogmessage));
		assertEquals(70, a.gameStats.coins);
		assertEquals(" 70", text(a.extrasView, R.id.currentbalanceev));
		// An owned extra hides its price container.
		assertEquals(View.GONE, powerball.findViewById(R.id.pricecontainer).getVisibility());
		assertTrue(a.dataStore.loadExtras().contains("Powerball"));
		assertEquals(70, a.dataStore.loadCoins());

		// The full pause, stop and destroy before a new launch shows the purchase comes back from
		// storage, not from memory.
		controller.pause().stop().destroy();
		launch();
		assertTrue(a.gameStats.hasExtra("Powerball"));
		assertEquals(70, a.gameStats.coins);
		// openShop sets the balance again, here to the 70 that was kept.
		powerball = openShop(70, "Powerball");
		assertEquals(View.VISIBLE, powerball.findViewById(R.id.possesedextraview).getVisibility());
	}

	/** With too little balance the dialog names the difference and nothing is bought. */
	@Test
	public void insufficientBalanceNamesDifference() {
		// The message names 80 with a balance of 10, so Firerate's price is 90; the balance,
		// gameStats and storage stay unchanged.
		Dialog refused = buy(openShop(10, "Firerate"));
		assertEquals("You need 80 more coins to unlock this extra.",
				text(refused.getWindow().getDecorView(), R.id.dialogmessage));
		assertEquals(10, a.gameStats.coins);
		assertFalse(a.gameStats.hasExtra("Firerate"));
		assertFalse(a.dataStore.loadExtras().contains("Firerate"));
	}

	/** Colorize opens the colour chooser; the colour is kept and the player sprites reload. */
	@Test
	public void colorizeRecolorsPlayer() throws Exception {
		launch();
		// The centre pixel of the player sprite before any colour is chosen; the test needs only
		// that it differs after, not any particular values.
		int red = a.figureImages.playerFigure.getPixel(a.figureImages.playerFigure.getWidth() / 2,
				a.figureImages.playerFigure.getHeight() / 2);
		buy(openShop(20, "Colorize"));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser reads Blue, and picking it stores the lower-case "blue".
		assertEquals("Blue", chooser.getListView().getAdapter().getItem(1));
		shadowOf(chooser).clickOnItem(1);
		idle();
		assertEquals("blue", a.gameStats.playerColor);
		int blue = a.figureImages.playerFigure.getPixel(a.figureImages.playerFigure.getWidth() / 2,
				a.figureImages.playerFigure.getHeight() / 2);
		assertTrue(red != blue);
		click(a.findViewById(R.id.extrasback));
		click(a.findViewById(R.id.startplaying));
		click(a.findViewById(R.id.startsingleplayer));
		field = a.gameView.playerField;
		halt();
		// Once a level starts, the first player's sprite must be one of the reloaded bitmaps:
		// standing or either walking frame.
		assertTrue(java.util.Arrays.asList(a.figureImages.playerFigure, a.figureImages.playerFigureWalking1,
				a.figureImages.playerFigureWalking2).contains(field.players.get(0).sprite));
	}

	/** The coin entries end in billing's unpaid answer; the video entry shows its toast. */
	@Test
	public void coinPurchaseUnpaid() {
		launch();
		click(a.findViewById(R.id.extrasinoverlay));
		click(a.findViewById(R.id.inappcoinpurchase));
		// Three offers: item 0 is a coin pack, which ends in the googleerror toast, and item 2 is
		// the video, which ends in the errorplayvideo toast.
		AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, offers.getListView().getAdapter().getCount());
		shadowOf(offers).clickOnItem(0);
		idle();
		assertEquals(a.getString(R.string.googleerror), ShadowToast.getTextOfLatestToast());
		click(a.findViewById(R.id.inappcoinpurchase));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(a.getString(R.string.errorplayvideo), ShadowToast.getTextOfLatestToast());
		// A fresh launch starts at 0 coins, and neither entry added any.
		assertEquals(0, a.gameStats.coins);
	}

	/** The panel shows for an owned active extra; its button expands it with owned icons only. */
	@Test
	public void overlayShowsOwnedIcons() throws Exception {
		play("Powerball", "Colorize");
		ExtraOverlay overlay = (ExtraOverlay) a.findViewById(R.id.extraOverlay);
		View icons = overlay.findViewById(R.id.extrasinoverlay);
		// The panel itself is visible because an icon extra is owned, but the icon row stays gone
		// until the button expands it.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, icons.getVisibility());
		click(overlay.findViewById(R.id.button));
		assertTrue(overlay.expanded);
		assertEquals(View.VISIBLE, icons.getVisibility());
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.extrapowerballol).getVisibility());
		// Firerate is not owned, so its icon stays hidden even when the panel is expanded.
		assertEquals(View.GONE, overlay.findViewById(R.id.extrafirerateol).getVisibility());
		// A second click on the same button collapses the panel again.
		click(overlay.findViewById(R.id.button));
		assertEquals(View.GONE, icons.getVisibility());
	}

	/** Each icon starts its effect once per level, then shows its disabled image and the toast. */
	@Test
	public void iconsWorkOncePerLevel() throws Exception {
		// Three parallel arrays: index i ties an extra's name to its icon and to its disabled
		// drawable. Index 2, Reinforcement, is the only one expecting the once-per-level toast;
		// every other expects the once-per-round text.
		String[] names = {"Powerball", "Firerate", "Reinforcement", "Invincibility", "Freeze", "Slow-mo", "Phantom", "Heal"};
		int[] icons = {R.id.extrapowerballol, R.id.extrafirerateol, R.id.extrareinforceol, R.id.extrainvicibility,
				R.id.extrafreezeol, R.id.extraslowmool, R.id.extraphantom, R.id.extraheal};
		int[] disabled = {R.drawable.extra_powerballdisabled, R.drawable.extra_fireratedisabled,
				R.drawable.extra_reinforcedisabled, R.drawable.extra_invincibledisabled, R.drawable.extra_freezeinactive,
				R.drawable.extra_slowmoinactive, R.drawable.extra_phantomdisabled, R.drawable.extra_heal_disabled};
		play(names);
		// The first player starts at one life, so the check after the loop that it has 3 shows an
		// extra raised it.
		field.players.get(0).lives = 1;
		ExtraOverlay overlay = (ExtraOverlay) a.findViewById(R.id.extraOverlay);
		click(overlay.findViewById(R.id.button));
		for (int i = 0; i < names.length; i++) {
			ImageView icon = (ImageView) overlay.findViewById(icons[i]);
			click(icon);
			// 40 ms of stepped frames let the effect start before it is checked as active.
			frames(40);
			assertTrue(names[i], a.gameStats.isExtraActive(names[i]));
			// getCreatedFromResId names the drawable resource the icon now shows, here the
			// disabled one.
			assertEquals(names[i], disabled[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// A second tap on a used icon only shows the once-per toast.
			click(icon);
			assertEquals(a.getString(i == 2 ? R.string.extraonceperlevel : R.string.extraonceperround),
					ShadowToast.getTextOfLatestToast());
		}
		assertEquals(4, field.players.size());
		assertEquals(3, field.players.get(0).lives);
		// A hit on the second player leaves its 3 lives unchanged.
		field.players.get(1).hit();
		assertEquals(3, field.players.get(1).lives);
		assertTrue((Boolean) get(field.enemies.get(0), "frozen"));
		Rect box = (Rect) get(field.players.get(2), "hitBox");
		// A ball launched at the top-left of the third player's hit box must not take.
		Snowball ball = new Snowball(a, false, 1f, box.left, box.top, 1.0);
		ball.launch();
		assertFalse(field.players.get(2).takeHit(ball));
		// At least seven power-ups listed in the control panel after all eight were used.
		assertTrue(((java.util.List<?>) get(get(field, "controlPanel"), "activePowerups")).size() >= 7);

		a.gameView.startNextLevel(); // what the level-passed screen's forward button runs
		// The next level marks Powerball new again and gives back its enabled drawable.
		assertTrue(a.gameStats.isExtraNew("Powerball"));
		ImageView powerball = (ImageView) overlay.findViewById(R.id.extrapowerballol);
		assertEquals(R.drawable.extra_powerball, shadowOf(powerball.getDrawable()).getCreatedFromResId());
	}

	/** Icewall: dragged into place, refused on a figure, then it stops an enemy's snowball. */
	@Test
	public void icewallPlacedAndStopsSnowballs() throws Exception {
		play("Icewall");
		ExtraOverlay overlay = (ExtraOverlay) a.findViewById(R.id.extraOverlay);
		click(overlay.findViewById(R.id.button));
		// The icon starts wall placement with its toast; the next drag and release on the field
		// places the wall.
		click(overlay.findViewById(R.id.extraicewallol));
		assertEquals("Place the wall on the field.", ShadowToast.getTextOfLatestToast());
		PlayerCharacter p = field.players.get(0);
		// the wall's corner on the figure's corner: the wall is centred on the finger
		int px = p.x + a.figureImages.iceWall.getWidth() / 2, py = p.y + a.figureImages.iceWall.getHeight() / 2;
		// Down, move and up at one point make a whole drag ending on the figure, so the place is
		// refused and placingWall stays true.
		touch(MotionEvent.ACTION_DOWN, px, py);
		touch(MotionEvent.ACTION_MOVE, px, py);
		touch(MotionEvent.ACTION_UP, px, py);
		assertEquals("Place occupied, choose a different one", ShadowToast.getTextOfLatestToast());
		assertTrue((Boolean) get(field, "placingWall"));
		// Two fifths across and three quarters down; for example, a 1000 by 600 field gives (400,
		// 450), a spot the test needs free of figures.
		int wx = field.maxX * 2 / 5, wy = field.maxY * 3 / 4;
		touch(MotionEvent.ACTION_DOWN, wx, wy);
		touch(MotionEvent.ACTION_MOVE, wx, wy);
		touch(MotionEvent.ACTION_UP, wx, wy);
		assertFalse((Boolean) get(field, "placingWall"));
		// The placed wall is a CharacterHitBoxes whose sprite is the iceWall bitmap itself.
		CharacterHitBoxes wall = (CharacterHitBoxes) get(field, "wall");
		assertTrue(get(wall, "sprite") == a.figureImages.iceWall);
		// The ball starts 20 by 50 density-scaled pixels inside the wall's corner and is added to
		// the first enemy's projectiles, so 20 ms of frames move it into the wall, where it must
		// land.
		Snowball ball = new Snowball(a, false, 1f, wall.x + (int) (20 * a.density), wall.y + (int) (50 * a.density), 1.0);
		ball.launch();
		field.enemies.get(0).projectiles.add(ball);
		frames(20);
		assertTrue(ball.landed);
		// it stops snowballs and refuses figures only where its image is drawn
		Rect drawn = new Rect(wall.x, wall.y, wall.x + a.figureImages.iceWall.getWidth(), wall.y + a.figureImages.iceWall.getHeight());
		// Every second pixel in a 60-pixel margin around the drawn image is tried. Any point that
		// blocks, by the wall's arms, by occupancy or by wall overlap, must lie inside the image
		// rectangle.
		for (int x = drawn.left - 60; x < drawn.right + 60; x += 2) {
			for (int y = drawn.top - 60; y < drawn.bottom + 60; y += 2) {
				boolean blocks = wall.intersectsArms(new Rect(x, y, x + 1, y + 1)) || field.isOccupied(x, y)
						|| field.overlapsWall(new Rect(x, y, x + 1, y + 1));
				assertTrue(x + "," + y, !blocks || drawn.contains(x, y));
			}
		}
	}

	/** Every title on the three pages ends before its price, and before "Owned" once owned. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void titlesClearOfPrices() {
		launch();
		// With nothing owned each title sits beside its price; with all twelve owned, beside the
		// possessed marker.
		titlesEndBefore(R.id.pricecontainer);
		launch("Colorize", "Powerball", "Firerate", "Icewall", "Reinforcement", "Gang of Four", "Invincibility",
				"Life Bonus", "Slow-mo", "Freeze", "Phantom", "Heal");
		titlesEndBefore(R.id.possesedextraview);
	}

	void titlesEndBefore(int beside) {
		click(a.findViewById(R.id.extrasinoverlay));
		Set<String> seen = new HashSet<String>();
		for (int page = 0; page < 3; page++) {
			// A second of looper time per page lets layout and page movement settle before
			// positions are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (ExtraElement e : a.extrasView.extraElements) {
				TextView title = (TextView) e.findViewById(R.id.extratitle);
				// seen.add is false for a title already checked, so each title is measured once,
				// on the first page where it shows.
				if (e.isShown() && seen.add(title.getText().toString())) {
					assertTrue(title.getText() + " ends before its neighbour", title.getRight() <= e.findViewById(beside).getLeft());
					// The view must be at least as tall as its text layout, so no wrapped line is
					// cut off.
					assertTrue(title.getText() + " shows all its lines", title.getHeight() >= title.getLayout().getHeight());
				}
			}
			click(a.findViewById(R.id.forwardextras));
		}
		// Twelve distinct titles must have been seen over the three pages.
		assertEquals(12, seen.size());
	}

	/** Gang of Four gives four figures and the life bonus four lives, with no tap. */
	@Test
	public void passiveExtrasAct() throws Exception {
		play("Gang of Four", "Life Bonus");
		assertEquals(4, field.players.size());
		for (PlayerCharacter p : field.players) assertEquals(4, p.lives);
		// Neither extra has an icon, so the overlay stays gone.
		assertEquals(View.GONE, a.findViewById(R.id.extraOverlay).getVisibility());
	}

	/** A knocked-out field character sometimes leaves a splat; tapping it collects the item. */
	@Test
	public void splatIsCollected() throws Exception {
		play();
		FieldCharacter e = null;
		Object splat = null;
		// A splat comes only sometimes, so up to 300 one-life characters are placed, added to the
		// enemies and hit until one leaves a splat; session.lives rises by one with each.
		for (int i = 0; i < 300 && splat == null; i++) {
			e = new FieldCharacter(field, a);
			e.x = field.maxX / 4;
			e.y = field.maxY / 2;
			e.updateHitBox();
			e.lives = 1;
			field.enemies.add(e);
			a.gameView.session.lives++;
			Rect box = (Rect) get(e, "hitBox");
			Snowball ball = new Snowball(a, false, 1f, box.left, box.top, 1.0);
			ball.launch();
			// handleHit must return true for the one-life character hit at its corner.
			assertTrue(e.handleHit(ball));
			splat = get(e, "splat");
		}
		int coins = a.gameStats.coins;
		// A copy of the bounds, compared after the tap to show it was left as it was.
		Rect r = new Rect((Rect) get(splat, "bounds"));
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		assertFalse((Boolean) get(splat, "visible"));
		assertEquals("the tap leaves the splat's area as it was", r, get(splat, "bounds"));
		String type = get(splat, "itemType").toString();
		// Coin gain by type: FIVECOINS adds 2, TENCOINS 5, TWENTYFIVECOINS 10, any other type 0.
		// For example, a TENCOINS splat with 30 coins before the tap expects 35.
		int gain = type.equals("FIVECOINS") ? 2 : type.equals("TENCOINS") ? 5 : type.equals("TWENTYFIVECOINS") ? 10 : 0;
		assertEquals(coins + gain, a.gameStats.coins);
		// Heal and reinforcement items set a pending flag on the field instead of adding coins.
		if (type.equals("HEAL")) assertTrue((Boolean) get(field, "healPending"));
		if (type.equals("REINFORCEMENT")) assertTrue((Boolean) get(field, "reinforcementPending"));
	}
}
