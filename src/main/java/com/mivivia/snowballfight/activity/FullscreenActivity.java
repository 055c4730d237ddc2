/*
 * Runs the whole game as one Android activity. onCreate builds the main menu listeners, the sound
 * pool, the ad views and the billing connection, and button handlers then move control between the
 * menu overlay, the single-player GameView, a Bluetooth multiplayer session and a set of dialogs.
 * The lifecycle methods share the expectingResult flag: showLeaderboards, showAchievements and
 * showInterstitialAd set it before leaving the screen, so onPause skips saving and the full game
 * pause, and onResume clears it after resuming play. The billing service binds asynchronously, and
 * only its connection callback fills mService and adFree; purchase results come back through
 * onActivityResult, sorted by request code. Preferences and PlayerProfile stats are saved in
 * onPause and reloaded in onStart, so changes made between those calls exist only in memory.
 */
package com.mivivia.snowballfight.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.b.MusicTask;
import com.mivivia.snowballfight.components.game.GameView;
import com.mivivia.snowballfight.components.menu.ExtrasView;
import com.mivivia.snowballfight.components.menu.HighscoreView;
import com.mivivia.snowballfight.components.menu.SnowflakeView;
import com.mivivia.snowballfight.components.other.FigureImages;
import com.mivivia.snowballfight.model.GameDatabase;
import com.mivivia.snowballfight.model.HighScoreEntry;
import com.mivivia.snowballfight.model.PlayerProfile;
import com.mivivia.snowballfight.multiplayer.BluetoothMultiplayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public or package-private, so other classes can read and change this activity's
 * state directly, not only through its methods.
 */
public class FullscreenActivity extends BaseGameActivity {

	public int fieldWidth = 100;
	// view that has all of the actual game graphics
	public GameView gameView = null;
	// overlay for menu pages
	public RelativeLayout mainMenuOverlay = null;
	// global sound toggle
	public boolean soundOn = true;
	// sound objects
	SoundPool soundPool = null;
	/**
	 * Counts the load callbacks SoundPool has delivered, whatever their status. playSound stays
	 * silent until this equals the size of soundIds, so with the 11 samples registered in onCreate
	 * nothing plays before the 11th callback.
	 */
	int soundsLoaded = 0;
	/**
	 * Maps the keys passed to playSound, such as "click" or "gong", to the sample IDs that
	 * SoundPool.load returned in onCreate.
	 */
	HashMap<String, Integer> soundIds;
	/**
	 * Static, so it outlives a single activity instance. It starts at 0, which makes the first
	 * back press in the menu always show the hint toast instead of exiting.
	 */
	private static long lastBackPressTime;
	public FigureImages figureImages = null;
	/**
	 * Display density scale factor read in onCreate, for example 2.0 on a 320 dpi screen.
	 */
	public float density = 1;
	// database handle for highscore store
	public GameDatabase dataStore = null;
	// view for highscore table
	HighscoreView highscoreView = null;
	// lowest score in the highscore table
	public int minHighScore = 0;
	// boolean for automatic google play login
	boolean autoLogin = false;
	// actions to run once the google play sign in succeeds
	boolean pendingAchievements = false;
	/**
	 * Both flags are set by the yes buttons of the sign-in dialogs in showDialog and read by t(),
	 * which clears only the one it acts on. When both are set, achievements are shown and
	 * pendingLeaderboard stays set for a later call.
	 */
	boolean pendingLeaderboard = false;
	// store boolean to note that we the onstop or onpause happened from a leaderboard or similar
	public boolean expectingResult = false;
	// google play in app billing
	IInAppBillingService mService;
	/**
	 * Starts false. It becomes true through checkPurchases when the billing service connects, or
	 * through a completed remove_ads purchase. While it is true, layoutAds, loadAds,
	 * loadInterstitial and showInterstitialAd do nothing.
	 */
	public boolean adFree = false;
	// helper class for loading and persisting stats and metrics
	public PlayerProfile gameStats = null;
	// extra objects and UI references
	public ExtrasView extrasView = null;
	// counter to interstitial ad
	public int interstitialCounter = 5;
	// boolean for tablets
	public boolean isTablet = false;
	// music objects
	public boolean musicOn = false;
	/**
	 * Static, so the music task is shared across activity instances. onPause cancels it, and
	 * onResume starts a new one when musicOn is set and the old task is missing or cancelled.
	 */
	public static MusicTask musicTask = null;
	// view drawing snowflakes on the main menu
	public SnowflakeView snowflakeView = null;
	// multiplayer connection manager
	public BluetoothMultiplayer multiplayerSession = null;
	/**
	 * Callbacks for the billing service bound at the end of onCreate. They run on the main thread,
	 * which lets checkPurchases change view visibility directly.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect. The buy methods dereference mService, so they need a live
			// connection first.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// Wraps the binder in the AIDL interface; purchases can be queried only from this
			// point on.
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				// A failed remote query leaves adFree as it was, so ads keep showing.
				adFree = checkPurchases();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	// vibration preference
	public boolean vibrateOn = true;
	// interstitial ad
	private InterstitialAd interstitialAd;
	// font used for menu and dialog texts
	public static Typeface typeface;
	// boolean for snowflakes on main menu
	private boolean snowOn = true;

	
	/**
	 * Show multiplayer menu view and hide others
	 */
	private void showMultiplayerMenu() {
		// Swaps the single/multi chooser for the host/join menu. The multiplayerback handler in
		// onCreate reverses this by checking which of the two is visible.
		findViewById(R.id.selectsingleormulticontainer).setVisibility(View.GONE);
		findViewById(R.id.multiplayermenu).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggle snowflakes on main menu
	 */
	private void toggleSnow() {
		// snowOn is the only record of this state. onPause and onResume read it to decide whether
		// to stop or restart the view, and savePreferences stores it under "snowon".
		if(snowOn) {
			snowOn = false;
			snowflakeView.setVisibility(View.GONE);
			snowflakeView.stop();
		} else {
			snowOn = true;
			snowflakeView.setVisibility(View.VISIBLE);
			snowflakeView.start();
		}
	}
	 
	/**
	 * Persist sound, music and the other toggle preferences
	 * @param sound
	 * @param music
	 */
	private void savePreferences(boolean sound, boolean music) {
		// Mode 0 is MODE_PRIVATE and selects this activity's own preference file, the same one
		// loadPreferences reads. Sound and music arrive as parameters, while vibrate, snow and
		// autologin come from fields.
		SharedPreferences.Editor pref = getPreferences(0).edit();
		pref.putBoolean("soundon", sound);
		pref.putBoolean("musicon", music);
		pref.putBoolean("vibrate", vibrateOn);
		pref.putBoolean("snowon", snowOn);
		pref.putBoolean("autologin", autoLogin);
		// commit writes synchronously, so the values are stored before onPause continues.
		pref.commit();
	}
	
	/**
	 * Check if user has bought remove ads
	 * @return
	 * @throws RemoteException
	 */
	public boolean checkPurchases() throws RemoteException {
		boolean purchased = false;
		// Check user's purchases
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		// Queries owned one-time items through billing API version 3. RESPONSE_CODE 0 means the
		// query succeeded; any other code skips the scan and the method reports not purchased.
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
		   ArrayList<String> ownedSkus =
		      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		   ArrayList<String>  purchaseDataList =
		      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		       
		     // The SKU list and the purchase data list are parallel, so index i names the same
		     // purchase in both. The loop stops at the first remove_ads entry after hiding the
		     // phone banner container, the main banner and, on tablets, the pause ad.
		     for (int i = 0; i < purchaseDataList.size(); ++i) {
		        if(ownedSkus.get(i).equals("remove_ads")) {
		        	// remove the ad view
			        findViewById(R.id.adviewContainer).setVisibility(View.GONE);
			        findViewById(R.id.adview).setVisibility(View.GONE);
			        if(isTablet) {
			        	findViewById(R.id.adviewpause).setVisibility(View.GONE);
			        }
			        purchased = true;
			        break;
		        }
		     }
		}
		return purchased;
	}
	
	/**
	 * Buy the remove ads purchase
	 * @throws RemoteException
	 * @throws JSONException
	 * @throws IntentSender.SendIntentException
	 */
	public void buyRemoveAds() throws RemoteException, JSONException, IntentSender.SendIntentException {
		// Create an ArrayList to hold your SKUs
		ArrayList<String> skuList = new ArrayList<String>() ;
		skuList.add("remove_ads");
		// Create a bundle and add your SKUs
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		// Asks the billing service for a purchase intent for the remove_ads item. mService must
		// already be connected.
		Bundle skuDetails = mService.getBuyIntent(3, getPackageName(), "remove_ads", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		PendingIntent pii = skuDetails.getParcelable("BUY_INTENT");
		// A missing BUY_INTENT is treated as the item already being owned, so a toast appears
		// instead of the purchase screen.
		if(pii != null) {
			// Request code 1001 sends the purchase screen's result to the remove_ads branch of
			// onActivityResult. The three zeros are flagsMask, flagsValues and extraFlags.
			this.startIntentSenderForResult(pii.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} else {
			Toast.makeText(this, getResources().getString(R.string.alreadypurchased), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Show the google play leaderboard view
	 */
	public void showLeaderboards() {
		// Marks the trip to the leaderboard screen as temporary, so onPause, onResume and onStart
		// skip saving, the full pause and the profile reload.
		expectingResult = true;
		// Request code 1 matches no branch in onActivityResult, so returning from this screen only
		// runs the lifecycle methods.
		final int RC_LEADERBOARD_UI = 1;
		startActivityForResult(com.google.android.gms.games.b.g.a(L()), RC_LEADERBOARD_UI);
	}
	
	/**
	 * Submit unlocked achievements and the progress that has not been posted yet
	 */
	public void syncAchievements() {
		// Returns early unless getGoogleApiClient().i() is true. In that case the posted counters
		// stay unchanged, so a later call still sends the backlog.
		if(!this.getGoogleApiClient().i()) {
			return;
		}
		// Every ID in gameStats.achievements is sent on each call, not just the newly added ones.
		for(String id : gameStats.achievements) {
			com.google.android.gms.games.b.g.b(L(),id);
		}
		// Only KOs gained since the last post are sent as a step count. With totalKOs 130 and
		// lastPostedKOs 90, unposted is 40.
		int unposted = gameStats.totalKOs - gameStats.lastPostedKOs;
		if(getGoogleApiClient().i() && unposted > 0) {
			if(gameStats.totalKOs < 100) {
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_terminator_apprentice), unposted);
			} else if(gameStats.totalKOs > 100) {
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_terminator));
			}
			if(gameStats.totalKOs < 1000) {
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_terminator), unposted);
			} else if(gameStats.totalKOs > 1000) {
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_uber_terminator));
			}
			if(gameStats.totalKOs < 10000) {
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_uber_terminator), unposted);
			}
			// Storing the posted total makes the next call send only newer KOs. When unposted is 0
			// or less, the whole block is skipped and the counter is left alone.
			gameStats.lastPostedKOs = gameStats.totalKOs;
		}
		// Games played use the same delta scheme. gamesPlayed 12 with gamesPlayedPosted 9 gives 3.
		unposted = gameStats.gamesPlayed - gameStats.gamesPlayedPosted;
		if(unposted > 0 && getGoogleApiClient().i()) {
			if(gameStats.gamesPlayed < 25) {
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_snow_craft_novice), unposted);
			} else if(gameStats.gamesPlayed >= 25) {
				com.google.android.gms.games.b.g.a(L(),
						getResources().getString(R.string.achievement_sophisticated_snow_crafter));
				com.google.android.gms.games.b.g.a(L(), 
						getResources().getString(R.string.achievement_sophisticated_snow_crafter), unposted);
			}
			gameStats.gamesPlayedPosted = gameStats.gamesPlayed;
		}
	}
	
	/**
	 * Happens each time user knocks out an opponent
	 */
	public void onKill() {
		// Counts only in memory. The total reaches storage when onPause calls gameStats.save, and
		// reaches the games service on the next syncAchievements call.
		gameStats.totalKOs++;
	}
	
	/**
	 * Buy 200 coins in-app
	 * @throws IntentSender.SendIntentException
	 * @throws RemoteException
	 */
	public void buy200Coins() throws IntentSender.SendIntentException, RemoteException {
		// Create an ArrayList to hold your SKUs
		ArrayList<String> skuList = new ArrayList<String>() ;
		skuList.add("200coins");
		// Create a bundle and add your SKUs
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		// Same flow as buyRemoveAds but for the 200coins SKU. Here a missing BUY_INTENT shows the
		// generic error toast.
		Bundle skuDetails = mService.getBuyIntent(3, getPackageName(), "200coins", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		PendingIntent pii = skuDetails.getParcelable("BUY_INTENT");
		if(pii != null) {
			// Shares request code 1002 with buy500Coins; onActivityResult tells the two apart by
			// the productId in the returned purchase data.
			this.startIntentSenderForResult(pii.getIntentSender(), 1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} else {
			Toast.makeText(this, getResources().getString(R.string.googleerror), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Buy 500 coins in-app purchase
	 * @throws RemoteException
	 * @throws IntentSender.SendIntentException
	 */
	public void buy500Coins() throws RemoteException, IntentSender.SendIntentException {
		ArrayList<String> skuList = new ArrayList<String>() ;
		skuList.add("500coins");
		// Create a bundle and add your SKUs
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		// Same request as buy200Coins, with the 500coins SKU and the same request code 1002.
		Bundle skuDetails = mService.getBuyIntent(3, getPackageName(), "500coins", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		PendingIntent pii = skuDetails.getParcelable("BUY_INTENT");
		if(pii != null) {
			this.startIntentSenderForResult(pii.getIntentSender(), 1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} else {
			Toast.makeText(this, getResources().getString(R.string.googleerror), Toast.LENGTH_SHORT).show();
		}
	} 
	
	/** 
	 * Reload the figure images
	 */
	public void reloadFigures() {
		// figureImages is created in onCreate, so this must not run before that.
		figureImages.loadFigures();
	}


	/**
	 * Show the game instructions
	 */
	public void showInstructions() {
		// requestWindowFeature must come before setContentView, or Android throws. The transparent
		// window background leaves only the layout's own drawing visible.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.instructiondialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		Button btn = (Button) dialog.findViewById(R.id.exitdialog);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Detect whether we are running in a tablet environment
	 */
	public void detectTablet() {
		// check if we are launching in a table environment
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the real pixel size and the per-axis dpi of the default display.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Pixels divided by dpi give inches. For example, 1280x800 at 160 dpi is 8.0 by 5.0
		// inches, a diagonal of about 9.4, so isTablet is true. 1920x1080 at 440 dpi is about 4.4
		// by 2.5 inches, a diagonal near 5.0, so it is false.
		float widthInches = dm.widthPixels/dm.xdpi;
		float heightInches = dm.heightPixels/dm.ydpi;
		double diagonalInchesSq = Math.pow(widthInches, 2) + Math.pow(heightInches, 2); 
		double diagonalInches = Math.sqrt(diagonalInchesSq);
		// The 6.7 inch threshold decides the ad handling in layoutAds, loadAds, hideAds, startGame
		// and checkPurchases, which is why onCreate calls this first.
		if(diagonalInches >= 6.7) {
			isTablet = true;
		} else {
			isTablet = false;
		}
	}
	
	/**
	 * Report a value to Google Play Games
	 * @param term
	 */
	public void incrementAchievement(int term) { 
		// term is sent only when L().i() is true; otherwise the value is dropped, not queued.
		if(L().i()) {
			com.google.android.gms.games.b.j.a(v(), "CgkI2beGhYocEAIQEQ", term);
		}
	}
	
	/**
	 * Play a sound by key
	 * @param soundKey
	 */
	public void playSound(String soundKey) {
		if(soundOn) {
			// Plays nothing until every registered sample has reported loading, so early clicks
			// are silent rather than delayed.
			if(soundsLoaded == soundIds.size()) {
				AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales the sample to the current music-stream volume. At 9 of 15 steps, volume
				// is 0.6 on both channels.
				float volume = streamVolumeCurrent/streamVolumeMax;
				// Priority 1, no loop (0) and normal rate 1f. The pool created in onCreate allows
				// 25 streams at once.
				soundPool.play(soundIds.get(soundKey), volume, volume, 1, 0, 1f);
			}
		}
	}
	

	
	/**
	 * Show a dialog with the given header and message and a dismiss button
	 */
	public void showErrorDialog(String header, String msg) {
		// show does not block, so a caller such as the startmultiplayer handler carries on at once
		// while the dialog is still open. The single button only plays a click and closes the
		// dialog.
		final Dialog dialog = 	new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.errordialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView msgTxt = (TextView) dialog.findViewById(R.id.dialogheader);
		msgTxt.setTypeface(typeface);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		msgTxt.setText(header);
		
		msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
		msgTxt.setTypeface(typeface);
		msgTxt.setText(msg);

		Button btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
		btn.setTypeface(typeface);
		// register the event listener for the dismiss button
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Show alert dialog with the received header and message
	 * @param id
	 */
	public void showDialog(String id) {
		// Builds one dialog for the given id. An id that matches none of the branches leaves the
		// dialog built but never shown.
		final Dialog dialog = 	new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView msgTxt = (TextView) dialog.findViewById(R.id.dialogheader);
		msgTxt.setTypeface(typeface);
		// exit menu dialog
		if(id.equals("exitmenu")) {
			msgTxt.setText(getResources().getString(R.string.terminatedialog_header));
			msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
			msgTxt.setTypeface(typeface);
			msgTxt.setText(getResources().getString(R.string.terminatedialog_msg));
			Button btn = (Button) dialog.findViewById(R.id.dialogbuttonno);
			btn.setTypeface(typeface);
			// register the event listener for dismiss and terminate game
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					dialog.dismiss();
				}
			});
			btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
			btn.setTypeface(typeface);
			// register the event listener for yes button
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					// Chooses the mode to leave by whether the multiplayer field is visible.
					// Multiplayer ends the session, hides the field and moves ads back to menu
					// placement. Single player stops the game and runs endGame, which records
					// stats and shows the high score view.
					if(findViewById(R.id.multiPlayerfield).getVisibility() == View.VISIBLE) {
						// finished is set before endGame, and onPause reads it to skip the paused
						// banner for a match that is over.
						multiplayerSession.connection.finished = true;
						multiplayerSession.endGame();
						findViewById(R.id.multiPlayerfield).setVisibility(View.GONE);
						layoutAds(false);
					} else {
						gameView.stopGame();
						endGame();
					}
					dialog.dismiss();
				}
			});
			dialog.show();
			// not signed in dialog
		} else if(id.equals("notloggedin")) {
			msgTxt.setText(getResources().getString(R.string.notsignedindialog_header));
			msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
			msgTxt.setTypeface(typeface);
			msgTxt.setText(getResources().getString(R.string.notsignedindialog_msgachievment));
			Button btn = (Button) dialog.findViewById(R.id.dialogbuttonno);
			// register the event listener for dismiss
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					dialog.dismiss();
				}
			});
			btn.setTypeface(typeface);
			btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
			btn.setTypeface(typeface);
			// register the event listener for yes achievement 
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					// t() reads this flag and opens the achievements screen. The login button is
					// swapped for the progress view, which s() and t() hide again.
					pendingAchievements = true;
					N();
					findViewById(R.id.loginprogress).setVisibility(View.VISIBLE);
					findViewById(R.id.logingplay).setVisibility(View.GONE);
					dialog.dismiss();
				}
			});
			dialog.show();
			// trying to log in for achievements
		} else if(id.equals("notloggedinachievments")) {
			msgTxt.setText(getResources().getString(R.string.notsignedindialog_header));
			msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
			msgTxt.setTypeface(typeface);
			msgTxt.setText(getResources().getString(R.string.notsignedindialog_msgachievment));
			Button btn = (Button) dialog.findViewById(R.id.dialogbuttonno);
			// register the event listener for dismiss
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					dialog.dismiss();
				}
			});
			btn.setTypeface(typeface);
			btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
			btn.setTypeface(typeface);
			// register the event listener for yes (start the sign in)
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					// Sets pendingLeaderboard, so t() opens the leaderboard screen rather than
					// achievements.
					pendingLeaderboard = true;
					N();
					findViewById(R.id.logingplay).setVisibility(View.GONE);
					findViewById(R.id.loginprogress).setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if(id.equals("purchasesuccess")) {
			msgTxt.setText(getResources().getString(R.string.success));
			msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
			msgTxt.setTypeface(typeface);
			msgTxt.setText(getResources().getString(R.string.purchasesuccessdialog));
			Button btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
			Button btnNo = (Button) dialog.findViewById(R.id.dialogbuttonno);
			// Makes a one-button confirmation: the no button is hidden and the yes button
			// relabelled OK. The purchaseerror branch does the same.
			btnNo.setVisibility(View.GONE);
			btn.setText("OK");
			btn.setTypeface(typeface);
			// register the event listener for dismiss
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if(id.equals("purchaseerror")) {
			msgTxt.setText(getResources().getString(R.string.error));
			msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
			msgTxt.setTypeface(typeface);
			msgTxt.setText(getResources().getString(R.string.purchaseerrordialog));
			Button btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
			btn.setTypeface(typeface);
			Button btnNo = (Button) dialog.findViewById(R.id.dialogbuttonno);
			btnNo.setVisibility(View.GONE);
			btn.setText("OK");
			// register the event listener for dismiss
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if(id.equals("gplaysigninerror")) {
			// Replaces the generic layout with the error layout, so the header and message views
			// must be looked up again in the new content.
			dialog.setContentView(R.layout.errordialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			msgTxt = (TextView) dialog.findViewById(R.id.dialogheader);
			msgTxt.setTypeface(typeface);
			msgTxt.setText("Error");
			msgTxt = (TextView) dialog.findViewById(R.id.dialogmessage);
			msgTxt.setTypeface(typeface);
			msgTxt.setText(getResources().getString(R.string.gplaysigninerror));

			Button btn = (Button) dialog.findViewById(R.id.dialogbuttonyes);
			btn.setTypeface(typeface);
			// register the event listener for the dismiss button
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSound("click");
					dialog.dismiss();
				}
			});

			dialog.show();
		}

	}

	/**
	 * Hide the main menu's button bar when true, show it otherwise
	 * @param hide
	 */
	public void setButtonsHidden(boolean hide) {
		if(hide) {
			findViewById(R.id.buttoncontainer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.buttoncontainer).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Set whether sound should be played or not
	 * @param status
	 */
	public void setSoundOn(boolean status) {
		soundOn = status;
	}
	
	/**
	 * Set ads visible or not based on device type, and on whether we are running the game or not
	 */
	public void layoutAds(boolean isPaused) {
		// Phones move the shared banner container: centred with both banners while paused, or
		// top-left with only the main banner in the menu. Tablets only show or hide their separate
		// pause banner.
		if(!adFree) {
			if(!isTablet) { 
				// smart phones
				final FrameLayout adContainer = (FrameLayout)findViewById(R.id.adviewContainer);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				// if running game
				if(isPaused) {
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					// The pause banners appear 500 ms later. new Handler() binds to the calling
					// thread's Looper, so this method must be called from the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							adContainer.setVisibility(View.VISIBLE);
							findViewById(R.id.adview2).setVisibility(View.VISIBLE);
				    		findViewById(R.id.adview).setVisibility(View.VISIBLE);
						}
					}, 500);
					// else if in menu
				} else {
					// place ad view at top left
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					adContainer.setVisibility(View.VISIBLE);
					findViewById(R.id.adview2).setVisibility(View.GONE);
				}
				// Applied at once in both phone cases, so in the paused case the container is
				// already centred when the delayed runnable makes it visible.
				adContainer.setLayoutParams(lp);
			} else {
				// tablets
				// show the pause ad if paused
				if(isPaused) {
					// Tablets wait 300 ms before showing the pause banner, using the same
					// main-thread Handler rule as phones.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.adviewpause).setVisibility(View.VISIBLE);
							
						}
					}, 300);
					// hide ad if not
				} else {
					findViewById(R.id.adviewpause).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Return player name
	 * @return
	 */
	public String getPlayerName() {
		// Falls back to the literal "Player" whenever M() is false.
		if(M()) {
			String playerName = com.google.android.gms.games.b.o.a(L()).c();
			return playerName;
		} else {
			return "Player";
		}
	}

	/**
	 * Load in preferences for various on/off switches
	 */
	public void loadPreferences() {
		// preferences for remembered selections
		SharedPreferences pref = getPreferences(0);
		// Defaults apply on first run: sound, vibration, music and snow on, automatic sign-in off.
		soundOn = pref.getBoolean("soundon", true);
		vibrateOn = pref.getBoolean("vibrate", true);
		musicOn = pref.getBoolean("musicon", true);
		snowOn = pref.getBoolean("snowon", true);
		// Sets each toggle button's image from the loaded flags. onCreate calls this after the
		// listeners are attached, so the buttons start out matching the saved state.
		Button button = (Button)findViewById(R.id.mmsound);
		if(!soundOn) {
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.soundoff));
		} else {
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.soundon));
		}
		button = (Button)findViewById(R.id.mmvibrate);
		if(vibrateOn) {
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonvibrate));
		} else {
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonvibrateoff));
		}
		autoLogin = pref.getBoolean("autologin", false);
		button = (Button)findViewById(R.id.mmmusic);
		if(musicOn) {
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonmusicselector));
		} else {
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonmusicoffselector));
		}
	}
	

	/**
	 * Start a new game
	 */
	public void startGame() {
		// hide the ad view if on a phone
		if(!isTablet) {
			// Phones hide the top banner container during play. Tablets keep theirs, because their
			// pause ad is a separate view handled by layoutAds.
			findViewById(R.id.adviewContainer).setVisibility(View.GONE);
		}
		mainMenuOverlay.setVisibility(View.GONE);
		gameView.setVisibility(View.VISIBLE);
		findViewById(R.id.loginbutton).setVisibility(View.GONE);
		// The login button stays hidden during play until endGame shows it again.
		gameView.startNewGame(false);
	}

	/**
	 * Tell whether sound is on or not
	 * @return
	 */
	public boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Show exit dialog
	 */
	public void showExitDialog() {
		showDialog("exitmenu");
	}


	/**
	 * Called when a game ends
	 */
	public void endGame() {
		// Counts the game before anything else, so the games-played delta in syncAchievements
		// includes it.
		gameStats.gamesPlayed++;
		layoutAds(false);
		// show interstitial unless the counter is at its start value
		if(interstitialCounter != 5) {
			// interstitialCounter starts at 5 and showInterstitialAd resets it to 5, so this call
			// happens only after the counter has been changed from that value.
			showInterstitialAd();
		}
		gameView.setVisibility(View.GONE);
		// Clears paused before stopping the thread. onBackPressed needs a thread that is neither
		// paused nor running, so afterwards the screen counts as the menu and double-back exit
		// works.
		gameView.playerField.gameThread.paused = false;
		gameView.playerField.gameThread.setRunning(false);
		gameView.playing = false;
		// The result carries the level and score of the session that just ended, the current time,
		// and alreadySubmitted false. showWithScore receives it before show makes the table
		// visible.
		HighScoreEntry result = new HighScoreEntry();
		result.alreadySubmitted = false;
		result.timestamp = System.currentTimeMillis();
		result.level = gameView.session.getLevel();
		result.points = gameView.session.getScore();
		highscoreView.showWithScore(result);	
		highscoreView.show();
		findViewById(R.id.loginbutton).setVisibility(View.VISIBLE);
	}

	/**
	 * Show interstitial ad if it is ready
	 */
	public void showInterstitialAd() {
		if(!adFree) {
			// show interstitial if loaded
			if(interstitialAd != null) {
				// The counter is reset even when the ad has not loaded yet.
				interstitialCounter = 5;
				if(interstitialAd.isLoaded()){
					// notify that we are showing interstitial
					expectingResult = true;
					interstitialAd.show();
				}
				// A new ad object is created and requested after every attempt, so a later call
				// can show a fresh ad once it has loaded.
				loadInterstitial();
			}
		}
	}

	/**
	 * Toggle game background music
	 */
	public void toggleMusic() {
		// musicOn is the state being toggled; startMusic and stopMusic each check it again before
		// acting.
		if(musicOn) {
			stopMusic();
		} else {
			startMusic();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001) {           
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			// Only RESULT_OK is handled here; a cancelled purchase does nothing.
			if(resultCode == RESULT_OK) {           
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					// On success, the banner container is hidden, "adfree" is stored in
					// preferences and adFree is set in memory. From then on the ad methods do
					// nothing.
					if(sku.equals("remove_ads")) {
						showDialog("purchasesuccess");
						// remove the ad view
						findViewById(R.id.adviewContainer).setVisibility(View.GONE);
						SharedPreferences.Editor pref = getPreferences(0).edit();
						pref.putBoolean("adfree", true);
						pref.commit();
						adFree = true;
					}
				}
				catch (JSONException e) {
					showDialog("purchaseerror");
					e.printStackTrace();
				}
			}
		} else if(requestCode == 1002) {           
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if(resultCode == RESULT_OK) {           
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					if(sku.equals("200coins")) {
						showDialog("purchasesuccess");
						gameStats.addCoins(400);
						// Consuming the purchase token releases the item, so the same SKU can be
						// bought again later.
						mService.consumePurchase(3, this.getPackageName(), purchaseToken);
						// Refreshes the coin balance shown in the extras view after the coins
						// change.
						extrasView.refreshBalance();
					}
					if(sku.equals("500coins")) {
						showDialog("purchasesuccess");
						gameStats.addCoins(1000);
						mService.consumePurchase(3, this.getPackageName(), purchaseToken);
						extrasView.refreshBalance();
					}
				}
				catch (JSONException e) {
					showDialog("purchaseerror");
					e.printStackTrace();
				} catch (RemoteException e) {
					showDialog("purchaseerror");
					e.printStackTrace();
				}
			}
		}else if(requestCode == 300) {
			if(multiplayerSession != null) {
				multiplayerSession.startServer();
			}
		} else if(requestCode == 333) {
			if(multiplayerSession != null) {
				multiplayerSession.startSearch();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back acts only when the game thread exists and is neither paused nor running, as after
		// endGame. In every other case the press is ignored here.
		if(gameView != null && gameView.playerField.gameThread != null) { 
			if(!gameView.playerField.gameThread.paused && !gameView.playerField.gameThread.isRunning()) {
				// allow double back to exit the app
				if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
					// Exits on a second press within 2000 ms. If the first press stores 10,000 ms,
					// a press at 11,500 ms exits, while one at 12,500 ms shows the toast again and
					// restarts the window.
					super.onBackPressed();
				} else { 
					// show toast to tell user to press back twice to close
					Toast.makeText(getBaseContext(), getResources().getString(R.string.backpressmsg), Toast.LENGTH_SHORT).show();
					// start buffer period for next back press
					lastBackPressTime = System.currentTimeMillis();
				}
			}
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// determine whether phone or tablet
		detectTablet();
		
		// set the main layout
		setContentView(R.layout.activity_fullscreen);

		// The database and profile exist before any listener can fire. onStart later replaces
		// gameStats with a freshly loaded PlayerProfile unless a result screen is pending.
		dataStore = new GameDatabase(this);
		gameStats = new PlayerProfile(this);

		// stash reference to gameview
		gameView = (GameView)findViewById(R.id.gameview);
		// stash reference to main menu overlay
		mainMenuOverlay = (RelativeLayout)findViewById(R.id.mainmenuoverlay);
		highscoreView = (HighscoreView)findViewById(R.id.highscoreview);
		extrasView = (ExtrasView)findViewById(R.id.extrasView);

		// load the typeface and set up the main menu buttons
		typeface = Typeface.createFromAsset(getAssets(), "fonts/boogaloo.ttf");
		// typeface is static and set before any setTypeface call, including those in dialogs
		// opened later.
		Button btn = (Button)mainMenuOverlay.findViewById(R.id.startplaying);
		btn.setTypeface(typeface);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Switches the menu from the main buttons to the single/multi chooser.
				mainMenuOverlay.findViewById(R.id.mainmenubuttons).setVisibility(View.GONE);
				mainMenuOverlay.findViewById(R.id.gamemenucontainer).setVisibility(View.VISIBLE);
				mainMenuOverlay.findViewById(R.id.selectsingleormulticontainer).setVisibility(View.VISIBLE);
				playSound("click");
			}
		});
		btn = (Button)mainMenuOverlay.findViewById(R.id.startsingleplayer);
		btn.setTypeface(typeface);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mainMenuOverlay.findViewById(R.id.gamemenucontainer).setVisibility(View.GONE);
				mainMenuOverlay.findViewById(R.id.mainmenubuttons).setVisibility(View.VISIBLE);
				// start the game only in landscape orientation
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Single player starts only in landscape. In portrait the menu still returns
					// to its main buttons, but no game starts.
					startGame();
				}
				playSound("click");
			}
		});
		
		findViewById(R.id.multiplayerback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playSound("click");
				// Steps back one level: from the multiplayer menu to the chooser, otherwise from
				// the chooser to the main buttons.
				if(findViewById(R.id.multiplayermenu).getVisibility() != View.VISIBLE) {
					findViewById(R.id.gamemenucontainer).setVisibility(View.GONE);
					findViewById(R.id.mainmenubuttons).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.selectsingleormulticontainer).setVisibility(View.VISIBLE);
					findViewById(R.id.multiplayermenu).setVisibility(View.GONE);
				}
			}
		});
		
		btn = (Button)mainMenuOverlay.findViewById(R.id.startmultiplayer);
		btn.setTypeface(typeface);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				// The notice dialog does not block, so the multiplayer menu is already showing
				// behind it.
				showErrorDialog(getResources().getString(R.string.multiplayerattention), 
						getResources().getString(R.string.multiplayernbetastate));
				showMultiplayerMenu();
			}
		});
		
		btn = (Button)mainMenuOverlay.findViewById(R.id.opengame);
		btn.setTypeface(typeface);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound("click");
				// Each press creates a new BluetoothMultiplayer and replaces any earlier session
				// object. onActivityResult acts on this object for request codes 300 and 333.
				multiplayerSession = new BluetoothMultiplayer(FullscreenActivity.this);
				multiplayerSession.hostGame();
			}
			
		});	
		
		btn = (Button)mainMenuOverlay.findViewById(R.id.joingame);
		btn.setTypeface(typeface);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound("click");
				multiplayerSession = new BluetoothMultiplayer(FullscreenActivity.this);
				multiplayerSession.enableBluetooth();
			}
		});
		
		
		// instantiate sound
		soundIds = new HashMap<String, Integer>();
		// Allows up to 25 simultaneous streams on the music stream. The load listener is attached
		// before the load calls below, so no completion is missed.
		soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundsLoaded++;
			}
		});

		// load returns a sample ID at once while decoding continues in the background. Note that
		// the "gameover" key maps to the lost resource.
		soundIds.put("click", soundPool.load(this, R.raw.click, 1));
		soundIds.put("swoosh", soundPool.load(this, R.raw.swoosh, 1));
		soundIds.put("punch", soundPool.load(this, R.raw.punch, 1));
		soundIds.put("snowonground", soundPool.load(this, R.raw.snowonground, 1));
		soundIds.put("gameover", soundPool.load(this, R.raw.lost, 1));
		soundIds.put("woohoo", soundPool.load(this, R.raw.woohoo, 1));
		soundIds.put("dizzy", soundPool.load(this, R.raw.dizzy, 1));
		soundIds.put("faint", soundPool.load(this, R.raw.faint, 1));
		soundIds.put("gong", soundPool.load(this, R.raw.gong, 1));
		soundIds.put("freeze", soundPool.load(this, R.raw.freeze, 1));
		soundIds.put("ring", soundPool.load(this, R.raw.ring, 1));

		density = this.getResources().getDisplayMetrics().density;


		figureImages = new FigureImages(this); 

		final Button loginButton = (Button) findViewById(R.id.logingplay);
		// Shows the progress view in place of the login button before calling N(); s() and t()
		// restore the buttons afterwards.
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				findViewById(R.id.loginprogress).setVisibility(View.VISIBLE);
				findViewById(R.id.logingplay).setVisibility(View.GONE);
				N();
			}
		});
		
		Button button = (Button) findViewById(R.id.logoutplay);
		// Calls O() and puts the login button back; the name container is hidden directly here
		// rather than through s().
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.signedout), Toast.LENGTH_SHORT).show();
				O();
				loginButton.setVisibility(View.VISIBLE);
				findViewById(R.id.loggedincontainer).setVisibility(View.GONE);
			}
		});
		
		final Button moreButton = (Button) findViewById(R.id.mmmore);
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				// A new popup is built on every press from the menupopup resource and anchored to
				// the more button.
				android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(FullscreenActivity.this, moreButton);
				popup.inflate(R.menu.menupopup);
				
				popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						playSound("click");
						int itemId = item.getItemId();
						if(itemId == R.id.rate) {
							String appPackageName = getPackageName();
							try {
							    // Tries the store app first. If no app handles that scheme,
							    // ActivityNotFoundException triggers the fallback to the store's
							    // web page.
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						} else if(itemId == R.id.gopremium) {
							try {
								buyRemoveAds();
							} catch (RemoteException | IntentSender.SendIntentException | JSONException e) {
								showDialog("purchaseerror");
								e.printStackTrace();
							}
						} else if(itemId == R.id.howto) {
							showInstructions();
						} else if(itemId == R.id.togglesnow) {
							toggleSnow();
						}
						// Returning true marks every item click as handled.
						return true;
					}
				});
				popup.show();
				
			}
		});

		button = (Button)findViewById(R.id.mmsound);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleSound();
			}
		});

		final Button vibrateButton = (Button) findViewById(R.id.mmvibrate);
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// hasVibrator exists only from API 11, hence the version check. Devices without a vibrator
		// lose the button entirely.
		if(Build.VERSION.SDK_INT > 10) {
			if (vibrator.hasVibrator()) {
				vibrateButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// toggle vibrate
						if(vibrateOn) {
							vibrateOn = false;
							playSound("click");
							vibrateButton.setBackgroundResource(R.drawable.buttonvibrateofselector);
						} else {
							// Turning vibration on gives a 100 ms buzz as feedback; turning it off
							// plays only the click.
							vibrateOn = true;
							((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
							playSound("click");
							vibrateButton.setBackgroundResource(R.drawable.buttonvibrateselector);
						}
					}
				});
			} else {
				vibrateButton.setVisibility(View.GONE);
			}
		}

		button = (Button) findViewById(R.id.mmmusic);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// toggle music
				toggleMusic();
			}
		});

		button = (Button)findViewById(R.id.highscores);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				highscoreView.refreshTable();
				highscoreView.show();
			}
		});
		button.setTypeface(typeface);

		button = (Button)findViewById(R.id.extrasinoverlay);
		button.setTypeface(typeface);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				playSound("click");
				extrasView.show();
			}
		});

		// Lowest score in the high score table, read once at start-up.
		minHighScore = dataStore.getMinHighScore();
		
		// adFree is always false here, because only the billing callback bound below and a
		// purchase result set it. So ads load now, and checkPurchases hides them later if the item
		// is owned.
		if(!adFree) {
			loadAds();
			loadInterstitial();
		} else {
			if(isTablet) {
				findViewById(R.id.adview).setVisibility(View.GONE);
			} else {
				findViewById(R.id.adviewContainer).setVisibility(View.GONE);
			}
		}

		K().a(0);
		// Restores the saved toggles and their button images after the listeners are attached and
		// before billing binds.
		loadPreferences();

		Intent serviceIntent = 
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the intent explicit, which bindService requires on newer
		// Android versions.
		serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the service if needed; mServiceConn receives the binder later on
		// the main thread.
		this.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		e(true);
		
		// find reference to view to render snowflakes on surface
		snowflakeView = (SnowflakeView)findViewById(R.id.snowflakeComponentView1);
	}

	@Override
	protected void onDestroy() {
		if(multiplayerSession != null) {

			try {
				// unregisterReceiver throws IllegalArgumentException when discoveryReceiver was
				// never registered, and that case is ignored here.
				unregisterReceiver(multiplayerSession.discoveryReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
		// The sound pool is released before super.onDestroy, so playSound must not run after this
		// point.
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * When expectingResult is set the leave is temporary, so only an actively playing
	 * single-player game is stopped and nothing is saved. Otherwise the game is paused with
	 * pause-position ads and state is saved.
	 */
	@Override
	public void onPause() {
		// check if not returning from leaderboards or other
		if(!expectingResult) {
			// if in singleplayer mode
			if(gameView != null && gameView.playerField.gameThread != null) {
				// stop game thread
				gameView.playerField.gameThread.setRunning(false);
				if(gameView.playerField.gameThread != null) {
					// A paused, explicitly paused or playing game whose thread is still alive is
					// stopped and gets pause-position ads. The three branches do the same work and
					// differ only in the state they test.
					if(gameView.playerField.gameThread.paused && gameView.playerField.gameThread.alive) {
						gameView.stopGame();
						// show ads for the running game
						layoutAds(true);
					} else if(gameView.isPaused() && gameView.playerField.gameThread.alive) {
						gameView.stopGame();
						// show ads for the running game
						layoutAds(true);
					} else if(gameView.playing && gameView.playerField.gameThread.alive) {
						gameView.stopGame();
						layoutAds(true);
					}
				}
			} 
		} else {
			if(gameView != null && gameView.playerField.gameThread != null) {
				// stop game thread
				gameView.playerField.gameThread.setRunning(false);
				if(gameView.playerField.gameThread != null) {
					if(gameView.playing && gameView.playerField.gameThread.alive) {
						gameView.stopGame();
					}
				}
			} 
		}
			// if in multiplayer mode, we also check for null pointers
		if(multiplayerSession != null && multiplayerSession.field != null) {
			if(multiplayerSession.field.renderThread != null) {
				// A live, running multiplayer render thread is paused and stopped. The paused
				// banner is skipped once the match is finished, as set by the exit dialog.
				if(multiplayerSession.field.renderThread.isRunning() && multiplayerSession.field.renderThread.alive) {
					multiplayerSession.field.pauseGame();
					multiplayerSession.field.renderThread.setRunning(false);
					if(!multiplayerSession.connection.finished) {
						multiplayerSession.field.hud.showPausedMultiplayer();
					}
					layoutAds(true);
				}
			}
		}
		
		if(!expectingResult) {
			// save sound preferences
			savePreferences(soundOn, musicOn);
			gameStats.save();
		}

		// Music stops on every pause, temporary ones included; onResume restarts it when musicOn
		// is set.
		if(musicTask != null) {
			musicTask.cancel(true);
			musicTask.stop();
		}
		
		// snowOn guards the call, because toggleSnow has already stopped the view when snow is
		// off.
		if(snowOn) {
			snowflakeView.stop();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// only when not returning from an activity started for a result
		if(!expectingResult) {
			// resume simulation if in singleplayer mode
			if(gameView != null && gameView.playerField.gameThread != null && gameView.getVisibility() == View.VISIBLE) {
				// resume runs before the paused check and again after the thread is set running. A
				// game that is not paused is therefore only resumed and keeps its thread state.
				gameView.playerField.resume();
				if(gameView.isPaused()) {
					gameView.playerField.gameThread.setRunning(true);
					gameView.playerField.resume();
					gameView.playerField.gameThread.paused = false;
				}
			} 
		} else {
			if(gameView.playing) {
			// resume simulation if in singleplayer mode
			if(gameView != null && gameView.playerField.gameThread != null && gameView.getVisibility() == View.VISIBLE) {
				gameView.playerField.resume();
				if(gameView.isPaused()) {
					if(musicOn) {
						// After a temporary leave, music for a paused game starts here; the
						// musicOn check further down then finds this task still live.
						musicTask = new MusicTask(this);
						musicTask.execute();
					} else {
						((Button)findViewById(R.id.mmmusic)).setBackgroundResource(R.drawable.buttonmusicoffselector);
					}
					gameView.playerField.gameThread.setRunning(true);
					gameView.playerField.resume();
					gameView.playerField.gameThread.paused = false;
				}
			} 
			}
		}
		// resume multiplayer if in multiplayer mode
		if(multiplayerSession != null && multiplayerSession.field != null) {
			if(multiplayerSession.field.renderThread != null) {
				// Multiplayer resumes only while its field is visible, and drawingPaused is
				// cleared after the render thread is set running.
				if(multiplayerSession.field.getVisibility() == View.VISIBLE) {
					multiplayerSession.field.resumeGame();
					multiplayerSession.field.renderThread.setRunning(true);
					multiplayerSession.field.renderThread.drawingPaused = false;
					multiplayerSession.field.resume();
				}
			}
		}
		// Cleared only after the resume logic above has read it, so the next onPause treats a
		// leave as a normal one.
		expectingResult = false;
		if(snowOn) {
			snowflakeView.start();
		}
		super.onResume();
		// A pending update with liked still false grants a one-time reward: 10 coins, the
		// "likedfb" preference and the success message. liked is set first, so a later resume
		// cannot grant it again.
		if(extrasView.pendingUpdate && extrasView.liked == false) {
			extrasView.liked = true;
			SharedPreferences.Editor pref = getPreferences(0).edit();
			pref.putBoolean("likedfb", true);
			pref.commit();
			gameStats.addCoins(10);
			extrasView.refreshBalance();
			extrasView.showLikeSuccess();
		}
		if(musicOn) {
			// onPause cancelled the last task; one that still runs was started above for a paused game
			if(musicTask == null || musicTask.isCancelled()) {
				musicTask = new MusicTask(this);
				musicTask.execute();
			}
		} else {
			((Button)findViewById(R.id.mmmusic)).setBackgroundResource(R.drawable.buttonmusicoffselector);
		}
		if(mServiceConn == null) {
			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);
					try {
						adFree = checkPurchases();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};
		}
	}



	@Override
	protected void onStart() {
		Log.v(null, "calling onstart");
		// Skipped when returning from a result screen. Otherwise L().e() is called when M() is
		// false and autoLogin is set, the player's name is shown when M() is true, and the profile
		// is reloaded, so the stats onPause just saved are what is in memory.
		if(!expectingResult) {
			if(!M()&&autoLogin) {
				L().e();
			}
			if(M()) {
				findViewById(R.id.loggedincontainer).setVisibility(View.VISIBLE);
				findViewById(R.id.logingplay).setVisibility(View.GONE);
				String playerName = com.google.android.gms.games.b.o.a(L()).c();
				TextView loginName = (TextView)findViewById(R.id.loginname);
				loginName.setText(playerName);
			}
			// reload the profile
			gameStats = new PlayerProfile(this);
		}
		super.onStart();
	}

	/**
	 * Start the background music
	 */
	public void startMusic() {
		// activate music if turned on
		if(!musicOn) {
			// A new task is created only when music was off; the button image is set to on either
			// way.
			musicTask = new MusicTask(this);
			musicTask.execute();
			musicOn = true;
		}
		((Button)findViewById(R.id.mmmusic)).setBackgroundResource(R.drawable.buttonmusicselector);
	}

	/**
	 * Stop playing back the music
	 */
	public void stopMusic() {
		// musicOn is cleared only when there is a task to cancel, while the button shows off
		// whenever musicOn was set.
		if(musicOn) {
			// logic for actually stopping the music
			if(musicTask != null) {
				musicTask.cancel(true);
				musicTask.stop();
				musicOn = false;
			}
			((Button)findViewById(R.id.mmmusic)).setBackgroundResource(R.drawable.buttonmusicoffselector);
		}
	}


	/**
	 * Toggle the sound based on current status
	 */
	public void toggleSound() {
		// toggle sound
		Button button = (Button)findViewById(R.id.mmsound);
		// The click plays only when turning sound on, after soundOn is set, because playSound
		// checks that flag.
		if(soundOn) {
			setSoundOn(false);
			button.setBackgroundResource(R.drawable.buttonsoundoffselector);
		} else {
			setSoundOn(true);
			playSound("click");
			button.setBackgroundResource(R.drawable.buttonsoundonselector);
		}
	}

	/**
	 * Google Play sign in failed: show the login button again
	 */
	@Override
	public void s() {
		// Puts the menu back to its logged-out look: progress hidden, login button shown, player
		// name container hidden.
		findViewById(R.id.loginprogress).setVisibility(View.GONE);
		findViewById(R.id.logingplay).setVisibility(View.VISIBLE);
		findViewById(R.id.loggedincontainer).setVisibility(View.GONE);
	}

	/**
	 * Google Play sign in succeeded: show the player and run pending actions
	 */
	@Override
	public void t() {
		// Steps run in this order: show the player's name, sync achievements, refresh the high
		// score table, report multiplayer wins, then at most one pending action. Because of the
		// else-if, pendingAchievements wins over pendingLeaderboard.
		findViewById(R.id.loginprogress).setVisibility(View.GONE);
		findViewById(R.id.loggedincontainer).setVisibility(View.VISIBLE);
		findViewById(R.id.logingplay).setVisibility(View.GONE);
		String playerName = com.google.android.gms.games.b.o.a(L()).c();
		TextView loginName = (TextView)findViewById(R.id.loginname);
		loginName.setText(playerName);
		// auto sync achievements after login
		syncAchievements();
		
		// refresh the highscore table
		highscoreView.refreshTable();
		if(multiplayerSession != null) {
			multiplayerSession.reportWins();
		}
		if(pendingAchievements) {
			pendingAchievements = false;
			showAchievements();
		} else if(pendingLeaderboard) {
			pendingLeaderboard = false;
			showLeaderboards();
		}
	}


	/* Code for Google play games */
	/**
	 * Return whether user is signed in or not
	 * @return boolean
	 */
	public boolean isSignedIn() {
		return M();
	}

	/**
	 * Return the google api client
	 * @return the api client
	 */
	public com.google.android.gms.common.api.c getGoogleApiClient() {
		return L();
	}

	/**
	 * Show the Google Play achievements
	 */
	public void showAchievements() {
		// notify the activity not to re-initialize
		expectingResult = true;
		// This request code matches no branch in onActivityResult, so returning from the
		// achievements screen only runs the lifecycle methods.
		final int RC_ACHIEVEMENT_UI = 1;
		startActivityForResult(com.google.android.gms.games.b.j.a(L()), RC_ACHIEVEMENT_UI);
		
		startActivityForResult(com.google.android.gms.games.b.j.a(L(), "CgkI2beGhYocEAIQAQ"), RC_ACHIEVEMENT_UI);
	}

	/**
	 * Load the banner ads and, on phones, the house ad web view
	 */
	@SuppressLint("NewApi")
	public void loadAds() {
		if(!adFree) {
			if(!isTablet) {
				((WebView)findViewById(R.id.webView1)).loadUrl("file:///android_asset/img/geochallengead.gif");
				// setLayerType exists only from API 11, so software rendering for the house ad web
				// view is set only from that level.
				if(Build.VERSION.SDK_INT >= 11) {
					((WebView)findViewById(R.id.webView1)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				findViewById(R.id.webView1).setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP opens the store page. Returning false leaves the touch
						// unconsumed, so the web view still receives it.
						if(event.getAction() == MotionEvent.ACTION_UP) {
							String appPackageName = getPackageName();
							try {
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						}
						return false;
					}
				});

			}
			((AdView)findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());

			// load tablet ad if needed
			if(isTablet) {
				final AdView adView = (AdView) findViewById(R.id.adviewpause);
				// Brought to the front so it draws over the game. Its listener hides it when it
				// finishes loading while the game is neither playing nor paused, leaving layoutAds
				// to decide when it appears.
				adView.bringToFront();
				adView.loadAd(new AdRequest.Builder().build());
				adView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						if(!gameView.isPaused() && !gameView.playing) {
							adView.setVisibility(View.GONE);
						}
					}
				});
			} else {
				// Phones hide the tablet pause ad and load the second banner instead, which is
				// hidden on load in the same idle state.
				findViewById(R.id.adviewpause).setVisibility(View.GONE);
				final AdView adView = (AdView) findViewById(R.id.adview2);
				adView.loadAd(new AdRequest.Builder().build());
				adView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						if(!gameView.isPaused() && !gameView.playing) {
							adView.setVisibility(View.GONE);
						}
					}
				});
			}	
		}
	}

	public void loadInterstitial() {
		// Each call replaces interstitialAd with a new object and starts loading it;
		// showInterstitialAd shows it only once isLoaded is true.
		if(!adFree) {
			// create a new interstitial
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder()
			.build();

			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Hide the ad banner for the current device
	 */
	public void hideAds() {
		// Unlike layoutAds, this ignores adFree and hides the one ad view that belongs to the
		// current device type.
		if(!isTablet) {
			findViewById(R.id.adviewContainer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.adviewpause).setVisibility(View.GONE);
		}
	}
}
