/*
 * Shows the stored high-score table. showWithScore and refreshTable share one pass: remove every
 * row after the header, reload entries from activity.dataStore, sort them, call clearHighScores,
 * then reinsert and draw only the top five, read from the end of the sorted list. When the player
 * is signed in, each shown entry whose alreadySubmitted flag is false goes through two calls with
 * the game client, and then the flag is set. showWithScore also merges in a new score and colours
 * its row red. show and hide only swap visibility with the main menu overlay.
 */
package com.mivivia.snowballfight.components.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.game.GameView;
import com.mivivia.snowballfight.model.HighScoreEntry;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The leaderboard and achievements buttons both check isSignedIn first and show a notloggedin
 * dialog otherwise.
 */
public class HighscoreView extends RelativeLayout {
	
	FullscreenActivity activity = null;
	TableLayout scoreTable = null;
	ImageButton closeButton = null;
	RelativeLayout layout = null;
	GameView gameView = null;
	
	/**
	 * Last list loaded from dataStore. show reloads it but builds no rows, so the table keeps
	 * whatever the last showWithScore or refreshTable drew.
	 */
	LinkedList<HighScoreEntry> highscores = null;

    public HighscoreView(Context context) {
        super(context);
        setup(context);
    }
    public HighscoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }
    public HighscoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }
    
    /**
     * Shared by all constructors. Inflating with this as the root attaches the layout's children
     * here and returns this view.
     */
    private void setup(Context context) {
    	activity = (FullscreenActivity) context;
    
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	layout = (RelativeLayout) inflater.inflate(R.layout.highscoreview, this);
    	scoreTable = (TableLayout) layout.findViewById(R.id.highscoretable);
    	
    	closeButton = (ImageButton) layout.findViewById(R.id.hsback);
    	closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				hide();
			}
    	});
    	
    	ImageButton leaderBoardButton = (ImageButton) layout.findViewById(R.id.leaderboards);
    	leaderBoardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				// showAchievements is the one that opens the leaderboard screens (its sign-in
				// dialog finishes there too); showLeaderboards opens the achievements.
				if (activity.isSignedIn()) {
					activity.showAchievements();
				}
				else {
					activity.showDialog("notloggedin");
				}
			}
		});
    	
    	ImageButton achievmentsButton = (ImageButton) layout.findViewById(R.id.btnachievments);
    	achievmentsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				if (activity.isSignedIn()) {
					activity.showLeaderboards();
				}
				else {
					activity.showDialog("notloggedinachievments");
				}
			}
		});
    	
    	// The view starts hidden.
    	this.setVisibility(View.GONE);
    }
    
    /**
     * This does not rebuild rows; call refreshTable or showWithScore first to get fresh contents.
     */
    public void show() {
    	activity.mainMenuOverlay.setVisibility(View.GONE);
    	highscores = getHighscoreEntries();
    	this.setVisibility(View.VISIBLE);
    }
    
    /**
     * A score with 0 points or fewer is neither added to the list nor highlighted.
     */
    public void showWithScore(HighScoreEntry score) {
    	//first clear the existing table
    	int tableCount = this.scoreTable.getChildCount();
    	// Child 0 is the header and is kept. Each pass removes index 1, and the next row shifts
    	// into that slot. Example: with 6 children, 5 removals of index 1 leave only the header.
    	for (int i = 1; i < tableCount; i++) {
    		this.scoreTable.removeView(this.scoreTable.getChildAt(1));
    	}
    	
    	highscores = getHighscoreEntries();
    	
    	if (score.points > 0) {
    		// The score is added to the list only; it reaches the store through the loop below,
    		// and only if it ranks within the five rows drawn.
    		highscores.add(score);
    	}
    	
    	TextView tv = (TextView) layout.findViewById(R.id.date);
		tv.setTypeface(FullscreenActivity.typeface);
		
		tv = (TextView) layout.findViewById(R.id.hposition);
		tv.setTypeface(FullscreenActivity.typeface);
		
		tv = (TextView) layout.findViewById(R.id.points);
		tv.setTypeface(FullscreenActivity.typeface);
    	
    	// The loop reads from the last element backwards, so rows appear in the reverse of
    	// HighScoreEntry's compareTo order.
    	Collections.sort(this.highscores);
    	
    	// Cleared before the loop reinserts each shown entry, so entries past the fifth are not
    	// put back.
    	this.activity.dataStore.clearHighScores();
    	
    	// walk from the best entry down, at most five rows
    	int i = highscores.size() - 1;
    	int position = 1;
    	// Stops after five rows or when the list runs out. Example: with three entries, i goes 2,
    	// 1, 0 and positions 1 to 3 are drawn.
    	while (i >= 0 && position < 6) {
    		HighScoreEntry entry = highscores.get(i);
    		activity.dataStore.insertHighScore(highscores.get(i));
    		
    		// The flag is set on the in-memory entry only after both calls, and insertHighScore
    		// has already run for it above.
    		if (activity.isSignedIn()) {
				if (!entry.alreadySubmitted) {
					com.google.android.gms.games.b.j.a(activity.getGoogleApiClient(), "YOUR_LEADERBOARD_ID_POINTS", entry.points);
					com.google.android.gms.games.b.j.a(activity.getGoogleApiClient(), "YOUR_LEADERBOARD_ID_LEVEL", entry.level);
					entry.alreadySubmitted = true;
				}
			}
    		
    		boolean highlightedRow = false;
    		
    		// Matching relies on HighScoreEntry.equals. The points check keeps a zero-point score
    		// from highlighting a stored entry that equals it.
    		if (score.points > 0 && entry.equals(score)) {
    			highlightedRow = true;
    		}
    		
			TableRow entryRow = (TableRow) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.highscoreentry, null, false);
			TextView tv2 = (TextView) entryRow.findViewById(R.id.date);
			tv2.setTypeface(FullscreenActivity.typeface);
			SimpleDateFormat sdf = null;
			Locale locale = getResources().getConfiguration().locale;
			// Day and four-digit year, an unpadded month, and 24-hour time, formatted with the
			// configuration's locale.
			sdf = new SimpleDateFormat("dd/M/yyyy HH:mm", locale);
			if (highlightedRow) {
				tv2.setTextColor(Color.RED);
			}
			// Date's constructor takes milliseconds since the epoch, so timestamp is read in that
			// unit.
			tv2.setText(sdf.format(new Date(entry.timestamp)));
			
			tv2 = (TextView) entryRow.findViewById(R.id.hposition);
			tv2.setTypeface(FullscreenActivity.typeface);
			tv2.setText(Integer.toString(position) + ".");
			if (highlightedRow) {
				tv2.setTextColor(Color.RED);
			}
			tv2 = (TextView) entryRow.findViewById(R.id.hlevel);
			tv2.setTypeface(FullscreenActivity.typeface);
			tv2.setText(Integer.toString(entry.level));
			if (highlightedRow) {
				tv2.setTextColor(Color.RED);
			}
			tv2 = (TextView) entryRow.findViewById(R.id.hpoints);
			tv2.setTypeface(FullscreenActivity.typeface);
			tv2.setText(Integer.toString(entry.points));
			if (highlightedRow) {
				tv2.setTextColor(Color.RED);
			}
			
			// Appending at getChildCount puts each row after the header and the rows drawn
			// earlier, so the table follows loop order.
			this.scoreTable.addView(entryRow, this.scoreTable.getChildCount());
    		
    		
    		i--;
    		position++;
    	}
    	        	   
    }
    
    public void hide() {
    	activity.mainMenuOverlay.setVisibility(View.VISIBLE);
    	this.setVisibility(View.GONE);
    }
    
    /**
     * The same pass as showWithScore without a new score or highlighting; it touches only the
     * table and the store, so it also works while the view is hidden.
     */
    public void refreshTable() {
    	int tableCount = this.scoreTable.getChildCount();
    	for (int i = 1; i < tableCount; i++) {
    		this.scoreTable.removeView(this.scoreTable.getChildAt(1));
    	}
    	highscores = getHighscoreEntries();

    	Collections.sort(this.highscores);
    	
    	this.activity.dataStore.clearHighScores();
    	
    	TextView tv = (TextView) layout.findViewById(R.id.date);
		tv.setTypeface(FullscreenActivity.typeface);
		
		tv = (TextView) layout.findViewById(R.id.hposition);
		tv.setTypeface(FullscreenActivity.typeface);
		
		tv = (TextView) layout.findViewById(R.id.points);
		tv.setTypeface(FullscreenActivity.typeface);
		
    	int i = highscores.size() - 1;
    	int position = 1;
    	while (i >= 0 && position < 6) {
    		HighScoreEntry entry = this.highscores.get(i);
    		this.activity.dataStore.insertHighScore(highscores.get(i));
    		
    		if (activity.isSignedIn()) {
				if (!entry.alreadySubmitted) {
					com.google.android.gms.games.b.j.a(activity.getGoogleApiClient(), "YOUR_LEADERBOARD_ID_POINTS", entry.points);
					com.google.android.gms.games.b.j.a(activity.getGoogleApiClient(), "YOUR_LEADERBOARD_ID_LEVEL", entry.level);
					entry.alreadySubmitted = true;
				}
			}
    		
			TableRow entryRow = (TableRow) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.highscoreentry, null, false);
			TextView tv2 = (TextView) entryRow.findViewById(R.id.date);
			tv2.setTypeface(FullscreenActivity.typeface);
			SimpleDateFormat sdf = null;
			Locale locale = getResources().getConfiguration().locale;
			sdf = new SimpleDateFormat("dd/M/yyyy HH:mm", locale);
			
			tv2.setText(sdf.format(new Date(entry.timestamp)));
			
			tv2 = (TextView) entryRow.findViewById(R.id.hposition);
			tv2.setTypeface(FullscreenActivity.typeface);
			tv2.setText(Integer.toString(position) + ".");
			tv2 = (TextView) entryRow.findViewById(R.id.hlevel);
			tv2.setTypeface(FullscreenActivity.typeface);
			tv2.setText(Integer.toString(entry.level));
			tv2 = (TextView) entryRow.findViewById(R.id.hpoints);
			tv2.setTypeface(FullscreenActivity.typeface);
			tv2.setText(Integer.toString(entry.points));
			
			this.scoreTable.addView(entryRow, this.scoreTable.getChildCount());
			
    		i--;
    		position++;
    	}
    	
    }
    
    /**
     * Callers sort this list and, in showWithScore, add to it in place.
     */
    public LinkedList<HighScoreEntry> getHighscoreEntries() {
    	return this.activity.dataStore.loadHighScores();
    }

}
