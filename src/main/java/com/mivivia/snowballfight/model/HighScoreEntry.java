/*
 * One high-score row. compareTo casts its argument and orders by points ascending, so a sort puts
 * the lowest score first.
 */
package com.mivivia.snowballfight.model;

public class HighScoreEntry implements Comparable {
	public long timestamp = 0;
	public int points = 0;
	public int level = 0;
	public boolean alreadySubmitted = false;

	public int compareByPoints(HighScoreEntry o) {

		return this.points < o.points ? -1 : (this.points == o.points ? 0 : 1);

	}

	@Override
	public int compareTo(Object another) {
		return this.compareByPoints((HighScoreEntry) another);
	}
}
