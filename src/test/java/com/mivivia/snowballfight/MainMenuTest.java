/*
 * Drives the main menu of a landscape FullscreenActivity: navigation into the play menus, the
 * sound, music, vibration and snow toggles, and the more-menu. It also covers the high-score
 * table, sign-in with leaderboards and achievements, profile saving, the back key and ad layout.
 * Each test starts from launch; tests of persistence tear the activity down with pause, stop and
 * destroy, then call launch again to read back what was stored. Clicks idle the main looper
 * afterwards, so posted work has run before the asserts.
 */
package com.mivivia.snowballfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.model.HighScoreEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The main menu's jobs, driven through the real FullscreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainMenuTest {
	/**
	 * Replaced on every launch, so after a relaunch the test talks to the newest activity.
	 */
	ActivityController<FullscreenActivity> controller;
	FullscreenActivity a;

	@Before
	public void launch() {
		controller = TestApp.controller();
		a = controller.get();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void clickDialog(int id) {
		// Clicks inside whichever dialog was shown last.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	void menuItem(int id) {
		click(R.id.mmmore);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the item found by id, as a tap on that
		// entry would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		idle();
	}

	/** Start playing, multiplayer, and back step by step. */
	@Test
	public void navigation() {
		click(R.id.startplaying);
		assertFalse(shown(R.id.mainmenubuttons));
		assertTrue(shown(R.id.gamemenucontainer) && shown(R.id.selectsingleormulticontainer));
		click(R.id.startmultiplayer);
		// Multiplayer opens a dialog while the multiplayer menu replaces the single-or-multi
		// choice.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(R.id.multiplayermenu) && !shown(R.id.selectsingleormulticontainer));
		// The same back button serves both steps: first to the choice, then to the main menu
		// buttons.
		click(R.id.multiplayerback);
		assertTrue(shown(R.id.selectsingleormulticontainer) && !shown(R.id.multiplayermenu));
		click(R.id.multiplayerback);
		assertTrue(shown(R.id.mainmenubuttons) && !shown(R.id.gamemenucontainer));
	}

	/** Sound, music, vibration and snow toggle, with icons, and survive a restart. */
	@Test
	public void togglesAreRemembered() {
		// All three start on for a new profile.
		assertTrue(a.soundOn && a.musicOn && a.vibrateOn);
		click(R.id.mmsound);
		// Each toggle swaps the button's background; getCreatedFromResId names the "off" selector
		// now used.
		assertEquals(R.drawable.buttonsoundoffselector, shadowOf(a.findViewById(R.id.mmsound).getBackground()).getCreatedFromResId());
		click(R.id.mmmusic);
		assertEquals(R.drawable.buttonmusicoffselector, shadowOf(a.findViewById(R.id.mmmusic).getBackground()).getCreatedFromResId());
		click(R.id.mmvibrate);
		assertEquals(R.drawable.buttonvibrateofselector, shadowOf(a.findViewById(R.id.mmvibrate).getBackground()).getCreatedFromResId());
		// Snow is toggled through the more menu and hides the snowflake view.
		menuItem(R.id.togglesnow);
		assertFalse(a.soundOn || a.musicOn || a.vibrateOn);
		assertFalse(shown(R.id.snowflakeComponentView1));
		controller.pause().stop().destroy();
		launch();
		assertFalse(a.soundOn || a.musicOn || a.vibrateOn);
		// The snow setting is read from the activity's preferences under snowon; with true as the
		// default, a missing key fails the check.
		assertFalse(a.getPreferences(0).getBoolean("snowon", true));
		// After the relaunch a toggle flips from the stored off state to on.
		click(R.id.mmmusic);
		assertTrue(a.musicOn);
	}

	/** Rate (store, then web), go premium (unpaid: ads stay), how to play. */
	@Test
	public void moreMenu() {
		menuItem(R.id.rate);
		assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + a.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
		// checkActivities(true) makes starting an intent that no activity resolves throw. The
		// market intent now fails, and rate falls back to the web address, for which a browser
		// entry was just registered.
		shadowOf(a.getApplication()).checkActivities(true);
		menuItem(R.id.rate);
		assertEquals("http", shadowOf(a).getNextStartedActivity().getData().getScheme());

		menuItem(R.id.gopremium);
		// With billing unpaid, go premium shows the alreadypurchased toast; adFree stays false and
		// the ad container stays shown.
		assertEquals(a.getString(R.string.alreadypurchased), ShadowToast.getTextOfLatestToast());
		assertFalse(a.adFree);
		assertTrue(shown(R.id.adviewContainer));

		menuItem(R.id.howto);
		Dialog howto = ShadowDialog.getLatestDialog();
		assertTrue(howto.isShowing());
		clickDialog(R.id.exitdialog);
		assertFalse(howto.isShowing());
	}

	/** The table keeps the best five, best first, and its back button returns. */
	@Test
	public void highscores() {
		// Six entries: points 100 to 600 and levels 1 to 6, the best being 600 at level 6.
		for (int i = 1; i <= 6; i++) {
			HighScoreEntry e = new HighScoreEntry();
			e.timestamp = i;
			e.points = i * 100;
			e.level = i;
			a.dataStore.insertHighScore(e);
		}
		click(R.id.highscores);
		assertTrue(shown(R.id.highscoreview) && !shown(R.id.mainmenuoverlay));
		TableLayout table = (TableLayout) a.findViewById(R.id.highscoretable);
		// Six rows with only five scores kept means one row comes before the best, which is why
		// the best is child 1.
		assertEquals(6, table.getChildCount());
		View best = table.getChildAt(1);
		assertEquals("1.", ((TextView) best.findViewById(R.id.hposition)).getText().toString());
		assertEquals("600", ((TextView) best.findViewById(R.id.hpoints)).getText().toString());
		assertEquals("6", ((TextView) best.findViewById(R.id.hlevel)).getText().toString());
		// Child 5 is the fifth best, 200; the 100 entry is dropped.
		assertEquals("200", ((TextView) table.getChildAt(5).findViewById(R.id.hpoints)).getText().toString());
		// The store keeps five as well, not only the table.
		assertEquals(5, a.dataStore.loadHighScores().size());
		click(R.id.hsback);
		assertTrue(shown(R.id.mainmenuoverlay) && !shown(R.id.highscoreview));
	}

	/** Not signed in, yes signs in and opens the screen; signed in, they open at once. */
	@Test
	public void leaderboardsAndAchievements() {
		click(R.id.highscores);
		// Not signed in, the button asks in a dialog; yes signs in and then opens the screen.
		click(R.id.leaderboards);
		clickDialog(R.id.dialogbuttonyes);
		assertTrue(a.isSignedIn());
		assertFalse(shown(R.id.loginprogress));
		// Two intents were started for result, taken here in the order the shadow queued them.
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		click(R.id.btnachievments);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());

		// The relaunched activity starts signed out again, so achievements asks before opening.
		controller.pause().stop().destroy();
		launch();
		click(R.id.highscores);
		click(R.id.btnachievments);
		clickDialog(R.id.dialogbuttonyes);
		assertTrue(a.isSignedIn());
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
	}

	/** Sign in shows progress, then the player; achievements and scores go out; sign out. */
	@Test
	public void signInAndOut() {
		// An achievement and a high score are stored before sign-in, so the checks below see them
		// sent once signed in.
		a.gameStats.achievements.add("ach_core_test");
		HighScoreEntry e = new HighScoreEntry();
		e.timestamp = 1;
		e.points = 4321;
		e.level = 3;
		a.dataStore.insertHighScore(e);
		// No idle after this click: progress shows at once, and only idling lets sign-in finish.
		a.findViewById(R.id.logingplay).performClick();
		assertTrue(shown(R.id.loginprogress) && !shown(R.id.logingplay));
		idle();
		assertTrue(shown(R.id.loggedincontainer) && !shown(R.id.loginprogress));
		assertEquals("Snowballer", ((TextView) a.findViewById(R.id.loginname)).getText().toString());
		assertTrue(com.google.android.gms.games.b.unlocked.contains("ach_core_test"));
		// The stored 4321 must show up under the key YOUR_LEADERBOARD_ID_POINTS.
		assertEquals(Long.valueOf(4321), com.google.android.gms.games.b.scores.get("YOUR_LEADERBOARD_ID_POINTS"));
		click(R.id.logoutplay);
		assertFalse(a.isSignedIn());
		assertTrue(shown(R.id.logingplay) && !shown(R.id.loggedincontainer));
		assertEquals(a.getString(R.string.signedout), ShadowToast.getTextOfLatestToast());
		// a failed sign-in shows its error
		a.showDialog("gplaysigninerror");
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Error", ((TextView) error.findViewById(R.id.dialogheader)).getText().toString());
		assertEquals(a.getString(R.string.gplaysigninerror), ((TextView) error.findViewById(R.id.dialogmessage)).getText().toString());
	}

	/** The profile is saved on pause and read on start; a level's achievements are stored. */
	@Test
	public void profilePersists() {
		click(R.id.startplaying);
		click(R.id.startsingleplayer);
		// Three nextLevel calls and a won session, then saveAndContinue, are expected to store the
		// caretaker achievement and bring coins to 11.
		a.gameView.session.nextLevel();
		a.gameView.session.nextLevel();
		a.gameView.session.nextLevel();
		a.gameView.session.setWon(true);
		a.gameView.saveAndContinue();
		// Stops the field's thread so it does not run on after the activity is destroyed.
		a.gameView.playerField.gameThread.setRunning(false);
		String caretaker = a.getString(R.string.achievement_comprehensive_caretaker);
		assertTrue(a.dataStore.loadAchievements().contains(caretaker));
		assertEquals(11, a.gameStats.getCoins());
		// Set directly, so only the save on pause can carry them over the relaunch.
		a.gameStats.totalKOs = 7;
		a.gameStats.gamesPlayed = 3;
		controller.pause().stop().destroy();
		launch();
		assertEquals(7, a.gameStats.totalKOs);
		assertEquals(3, a.gameStats.gamesPlayed);
		assertEquals(11, a.gameStats.getCoins());
		assertTrue(a.gameStats.achievements.contains(caretaker));
	}

	/** Out of a game back asks once, then leaves; in a game it does nothing. */
	@Test
	public void backKey() {
		// The first back only shows backpressmsg; the second finishes the activity.
		a.onBackPressed();
		assertEquals(a.getString(R.string.backpressmsg), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// A fresh activity; the finishing one is left behind.
		launch();
		click(R.id.startplaying);
		click(R.id.startsingleplayer);
		assertTrue(shown(R.id.gameview));
		// Counting toasts before and after shows that back during a game adds none.
		int toasts = ShadowToast.shownToastCount();
		a.onBackPressed();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		a.gameView.playerField.gameThread.setRunning(false);
	}

	/** Ads sit top left in the menu, hide in a game, show over a pause; every fifth pass asks an interstitial. */
	@Test
	public void adsLayout() {
		assertTrue(shown(R.id.adviewContainer) && !shown(R.id.adview2) && !shown(R.id.adviewpause));
		click(R.id.startplaying);
		click(R.id.startsingleplayer);
		assertFalse(shown(R.id.adviewContainer));
		// Idling 500 ms of looper time lets the delayed work that layoutAds posts run before
		// visibility is read.
		a.layoutAds(true);
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertTrue(shown(R.id.adviewContainer) && shown(R.id.adview2));
		a.hideAds();
		assertFalse(shown(R.id.adviewContainer));
		a.gameView.session.setWon(true);
		for (int i = 0; i < 4; i++) {
			// The counter is expected to read 1 after four passes and 5 after the fifth.
			a.gameView.saveAndContinue();
		}
		assertEquals(1, a.interstitialCounter);
		a.gameView.saveAndContinue();
		assertEquals(5, a.interstitialCounter);
		a.gameView.playerField.gameThread.setRunning(false);

		// isTablet is set by hand to take the tablet branch, where the pause ad view shows while
		// paused and hides once unpaused.
		a.isTablet = true;
		a.layoutAds(true);
		shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
		assertTrue(shown(R.id.adviewpause));
		a.layoutAds(false);
		assertFalse(shown(R.id.adviewpause));
	}
}
