/*
 * Game screen layout that inflates the play field and its extras overlay, and drives the game's
 * phases around a GameCounters session. startNewGame builds a fresh session and field and shows
 * the overlay collapsed, and start hides it and begins play. startNextLevel advances the session,
 * holds the field's game thread paused while the next level is set up, then shows the overlay
 * again. The pause, stop and resume methods forward to the field and keep the paused and playing
 * flags in step. Methods that touch session need startNewGame to have run first.
 */
package com.mivivia.snowballfight.components.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.menu.ExtraOverlay;
import com.mivivia.snowballfight.model.GameCounters;

public class GameView extends RelativeLayout
{
	FullscreenActivity activity = null;
	RelativeLayout layout = null;
	public PlayerField playerField = null;
	public GameCounters session = null;
	boolean paused = false;
	public boolean playing = false;
	
	public GameView(Context context) { super(context); init(context); }
	public GameView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }
	public GameView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context); }
	
	private void init(Context context)
	{
		// The inflating context must be the FullscreenActivity; any other context fails the cast.
		this.activity = (FullscreenActivity) context;
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) layoutInflater.inflate(R.layout.gameview, this);
		playerField = (PlayerField) layout.findViewById(R.id.playerfield);
		// The activity's lifecycle and back key read the field's render thread before any game.
		playerField.setupView();
	}
	public void addScore(int points)
	{
		this.session.setScore(this.session.getScore()+points);
	}
	public void startNewGame(boolean multiplayer)
	{
		showOverlay();
		session = new GameCounters();
		playerField.initGame();
		// Play begins only when start is called, while the game thread keeps updating meanwhile.
		playing = false;
		playerField.gameThread.updating = true;
		paused = false;
		showPauseMenu();
		activity.gameStats.resetCounters();
	}
	public boolean isPaused()
	{
		return paused;
	}
	public void start()
	{
		playerField.controlPanel.visible = false;
		playing = true;
		hideOverlay();
		playerField.statusOverlay.showLevelPassed();
	}
	public void startNextLevel()
	{
		// Updating stops and the thread is paused before the 300 ms sleep, and unpaused only after
		// startLevel, so the level is built while the thread is paused.
		paused = true;
		playerField.gameThread.updating = false;
		playing = false;
		session.nextLevel();
		playerField.controlPanel.visible = true;
		playerField.controlPanel.clearPowerups();
		playerField.showBonusText = false;
		playerField.gameThread.paused = true;
		try {Thread.sleep(300);}
		catch (InterruptedException e) { e.printStackTrace(); }
		playerField.startLevel(session.getLevel());
		playerField.gameThread.paused = false;
		showOverlay();
		showResult();
		// Extras other than reinforcement reset between levels; showResult does this as well.
		activity.gameStats.resetExtrasExceptReinforcement();
	}
	public void pauseGame()
	{
		activity.layoutAds(true);
		playerField.statusOverlay.showPaused();
		hideOverlay();
		paused = true;
		playerField.pause();
	}
	public void stopGame()
	{
		playerField.controlPanel.visible = false;
		playerField.controlPanel.clearPowerups();
		// The paused status shows only when play has not begun and this view is visible.
		if(!playing && activity.gameView.getVisibility()==View.VISIBLE) { playerField.statusOverlay.showPaused(); }
		hideOverlay();
		paused = true;
		playerField.stop();
	}
	/**
	 * When still playing, continues straight into startNextLevel, which advances the level.
	 */
	public void resumeGame()
	{
		playerField.controlPanel.visible = true;
		paused = false;
		playerField.resume();
		showOverlay();
		if(playing) { startNextLevel(); }
	}
	public void saveAndContinue()
	{
		// Achievements are unlocked for the current level and saved before start sets playing.
		activity.gameStats.unlockAchievements(session.getLevel());
		activity.gameStats.save();
		activity.syncAchievements();
		paused = true;
		start();
	}
	public void hideOverlay()
	{
		layout.findViewById(R.id.extraOverlay).setVisibility(View.GONE);
	}
	public void showOverlay()
	{
		((ExtraOverlay) layout.findViewById(R.id.extraOverlay)).refreshVisibility();
	}
	public boolean isOverlayShown()
	{
		return ((ExtraOverlay) layout.findViewById(R.id.extraOverlay)).expanded;
	}
	public void showPauseMenu()
	{
		// Resets all game counters and icon resources, where showResult keeps reinforcement.
		activity.gameStats.resetCounters();
		((ExtraOverlay) layout.findViewById(R.id.extraOverlay)).setIconResources();
		((ExtraOverlay) layout.findViewById(R.id.extraOverlay)).collapse();
	}
	public void showResult()
	{
		activity.gameStats.resetExtrasExceptReinforcement();
		((ExtraOverlay) layout.findViewById(R.id.extraOverlay)).setIconResourcesExceptReinforcement();
		((ExtraOverlay) layout.findViewById(R.id.extraOverlay)).collapse();
	}
	public void setPaused(boolean paused)
	{
		this.paused = paused;
		// Needs a session from startNewGame.
		session.setPaused(paused);
	}
}
