package com.mivivia.snowballfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.menu.ExtraElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The extras (issue 4): the shop through the real FullscreenActivity and ExtrasView, and each
 * extra in a single-player level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExtrasTest {
	ActivityController<FullscreenActivity> controller;
	FullscreenActivity a;

	@Before
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		launch();
	}

	void launch() {
		controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
		a = controller.get();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(View v) {
		v.performClick();
		idle();
	}

	boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the shop from the main menu with the given balance and goes to the page of title. */
	ExtraElement openShop(int coins, String title) {
		a.gameStats.coins = coins;
		click(a.findViewById(R.id.extrasinoverlay));
		ViewPager pager = (ViewPager) a.findViewById(R.id.extraspager);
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
		Dialog unlock = ShadowDialog.getLatestDialog();
		click(unlock.findViewById(R.id.dialogbuttonyes));
		return ShadowDialog.getLatestDialog();
	}

	/** Job 1: the shop opens with the balance, the arrows step through three pages, back returns. */
	@Test
	public void shopPagesAndBack() {
		a.gameStats.coins = 77;
		click(a.findViewById(R.id.extrasinoverlay));
		assertTrue(shown(R.id.extrasView));
		assertFalse(shown(R.id.mainmenuoverlay));
		assertEquals(" 77", text(a.extrasView, R.id.currentbalanceev));
		ViewPager pager = (ViewPager) a.findViewById(R.id.extraspager);
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(shown(R.id.backwardextras));
		click(a.findViewById(R.id.forwardextras));
		click(a.findViewById(R.id.forwardextras));
		assertEquals(2, pager.getCurrentItem());
		assertFalse(shown(R.id.forwardextras));
		assertTrue(shown(R.id.backwardextras));
		assertEquals(12, a.extrasView.extraElements.size());
		click(a.findViewById(R.id.backwardextras));
		click(a.findViewById(R.id.backwardextras));
		assertEquals(0, pager.getCurrentItem());
		assertFalse(shown(R.id.backwardextras));
		click(a.findViewById(R.id.extrasback));
		assertFalse(shown(R.id.extrasView));
		assertTrue(shown(R.id.mainmenuoverlay));
	}

	/** Job 2 and 3: unlocking asks for the price, pays, saves, and stays owned after a restart. */
	@Test
	public void unlockPaysAndPersists() {
		ExtraElement powerball = openShop(120, "Powerball");
		click(powerball);
		assertEquals("Do you want to unlock Powerball for 50 coins?",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogmessage));
		Dialog success = buy(powerball);
		assertEquals("You have unlocked Powerball. Tap its icon during a game to use it.",
				text(success.getWindow().getDecorView(), R.id.dialogmessage));
		assertEquals(70, a.gameStats.coins);
		assertEquals(" 70", text(a.extrasView, R.id.currentbalanceev));
		assertEquals(View.GONE, powerball.findViewById(R.id.pricecontainer).getVisibility());
		assertTrue(a.dataStore.loadExtras().contains("Powerball"));
		assertEquals(70, a.dataStore.loadCoins());

		controller.pause().stop().destroy();
		launch();
		assertTrue(a.gameStats.hasExtra("Powerball"));
		assertEquals(70, a.gameStats.coins);
		powerball = openShop(70, "Powerball");
		assertEquals(View.VISIBLE, powerball.findViewById(R.id.possesedextraview).getVisibility());
	}

	/** Job 2: with too little balance the dialog names the difference and nothing is bought. */
	@Test
	public void insufficientBalanceNamesDifference() {
		Dialog refused = buy(openShop(10, "Firerate"));
		assertEquals("You need 80 more coins to unlock this extra.",
				text(refused.getWindow().getDecorView(), R.id.dialogmessage));
		assertEquals(10, a.gameStats.coins);
		assertFalse(a.gameStats.hasExtra("Firerate"));
		assertFalse(a.dataStore.loadExtras().contains("Firerate"));
	}

	/** Job 4: Colorize opens the colour chooser; the colour is kept and the player sprites reload. */
	@Test
	public void colorizeRecolorsPlayer() {
		int red = a.overlayHelper.playerFigure.getPixel(a.overlayHelper.playerFigure.getWidth() / 2,
				a.overlayHelper.playerFigure.getHeight() / 2);
		buy(openShop(20, "Colorize"));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Blue", chooser.getListView().getAdapter().getItem(1));
		shadowOf(chooser).clickOnItem(1);
		idle();
		assertEquals("blue", a.gameStats.playerColor);
		int blue = a.overlayHelper.playerFigure.getPixel(a.overlayHelper.playerFigure.getWidth() / 2,
				a.overlayHelper.playerFigure.getHeight() / 2);
		assertTrue(red != blue);
	}

	/** Job 5: the coin entries end in billing's unpaid answer; the video entry shows its toast. */
	@Test
	public void coinPurchaseUnpaid() {
		click(a.findViewById(R.id.extrasinoverlay));
		click(a.findViewById(R.id.inappcoinpurchase));
		AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, offers.getListView().getAdapter().getCount());
		shadowOf(offers).clickOnItem(0);
		idle();
		assertEquals(a.getString(R.string.googleerror), ShadowToast.getTextOfLatestToast());
		click(a.findViewById(R.id.inappcoinpurchase));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(a.getString(R.string.errorplayvideo), ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.gameStats.coins);
	}
}
