/*
 * Stores game progress in an SQLite database with four tables: local high scores keyed by
 * timestamp, earned achievement ids, a single coin total, and owned extra titles. Each method
 * opens the writable database from the helper. The save, insert and add methods close it when
 * done, while readers close only their cursor and return plain lists or numbers. Every table's
 * primary key rejects a row already present, so saveCoins clears its table itself, and
 * achievements are cleared by a separate call before saving.
 */
package com.mivivia.snowballfight.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;

public class GameDatabase extends SQLiteOpenHelper {

	Context context;

	public GameDatabase(Context context) {
		// Version 14 is passed to the helper: an existing file with a lower version makes
		// SQLiteOpenHelper call onUpgrade, and a new file calls onCreate.
		super(context, "SNOWBALLFIGHT", null, 14);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS localhighscore (timestamp INTEGER PRIMARY KEY,"
				+ "points INTEGER,"
				+ "level INTEGER, "
				+ "alreadysubmitted INTEGER);");

		db.execSQL("CREATE TABLE IF NOT EXISTS achievments (achievmentId TEXT PRIMARY KEY);");
		db.execSQL("CREATE TABLE IF NOT EXISTS coins (coins INTEGER PRIMARY KEY);");
		db.execSQL("CREATE TABLE IF NOT EXISTS extras (title TEXT PRIMARY KEY);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE IF NOT EXISTS achievments (achievmentId TEXT PRIMARY KEY);");
		db.execSQL("CREATE TABLE IF NOT EXISTS coins (coins INTEGER PRIMARY KEY);");
		db.execSQL("CREATE TABLE IF NOT EXISTS extras (title TEXT PRIMARY KEY);");
	}
	
	public void clearHighScores() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.execSQL("DELETE FROM localhighscore");
	}
	
	public void saveCoins(int coins) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting first keeps the coins table at one row, so loadCoins reads the current total.
		db.execSQL("DELETE FROM coins");

		ContentValues cv = new ContentValues();
		cv.put("coins", coins);
		db.insert("coins", null, cv);
		db.close();
	}

	public void insertHighScore(HighScoreEntry entry) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("timestamp", entry.timestamp);
		values.put("points", entry.points);
		values.put("level", entry.level);
		values.put("alreadysubmitted", entry.alreadySubmitted ? 1 : 0);
		// timestamp is the primary key, so a second entry with the same timestamp is rejected and
		// insert returns -1 instead of throwing.
		db.insert("localhighscore", null, values);
		db.close();
	}

	public void addExtra(String extra) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("title", extra);
		// A title already stored breaks the primary key and is skipped the same way, so each extra
		// is kept once.
		db.insert("extras", null, cv);
		db.close();
	}

	public void saveAchievements(LinkedList<String> achievements) {
		SQLiteDatabase db = this.getWritableDatabase();

		for (String achievement : achievements) {
			ContentValues cv = new ContentValues();
			cv.put("achievmentId", achievement);
			// Ids already in the table are rejected by its key; PlayerProfile.save clears the
			// table first so the rows match the list.
			db.insert("achievments", null, cv);
		}
		db.close();
	}

	public LinkedList<HighScoreEntry> loadHighScores() {
		LinkedList<HighScoreEntry> entries = new LinkedList<HighScoreEntry>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT  * FROM " + "localhighscore"
				+ " ORDER BY points DESC" , null);
		if (cursor.moveToFirst()) {
			do {
				HighScoreEntry entry = new HighScoreEntry();
				// Column indexes follow the CREATE order: timestamp, points, level,
				// alreadysubmitted.
				entry.timestamp = cursor.getLong(0);
				entry.points = cursor.getInt(1);
				entry.level = cursor.getInt(2);
				entry.alreadySubmitted = cursor.getInt(3) == 1;
				entries.add(entry);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return entries;
	}

	public int getMinHighScore() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		int count = (int) DatabaseUtils.queryNumEntries(db, "localhighscore");
		
		// Returns 0 until at least five rows exist: with four stored scores the result is 0, and
		// with five it is their lowest points value.
		if (count > 4) {
			Cursor cursor = db.rawQuery("SELECT MIN(points) FROM " + "localhighscore"
					+ "", null);
			cursor.moveToFirst();
			int min = cursor.getInt(0);
			cursor.close();
			return min;
		}
		return 0;
	}

	public void clearAchievements() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("DELETE FROM achievments");
		db.close();
	}

	public LinkedList<String> loadAchievements() {
		LinkedList<String> achievements = new LinkedList<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db
				.rawQuery("SELECT  * FROM achievments", null);
		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(0);
				achievements.add(title);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return achievements;
	}

	public LinkedList<String> loadExtras() {
		LinkedList<String> extras = new LinkedList<String>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT  * FROM extras", null);
		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(0);
				extras.add(title);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return extras;
	}

	public int loadCoins() {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT  * FROM coins", null);
		// An empty table gives 0 coins.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			int coins = cursor.getInt(0);
			cursor.close();
			return coins;
		} else {
			if (cursor != null) cursor.close();
			return 0;
		}
	}
}
