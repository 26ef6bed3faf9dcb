package com.solberix.tracker.container;

/**
 * Row of the legacy mood_items table, linking a ptnotes row to another row; only read, never written.
 */
public class MoodItems {

	private int id;
	private int ptnoteId;
	private int moodId;

	public MoodItems(int id, int ptnoteId, int moodId) {
		this.id = id;
		this.ptnoteId = ptnoteId;
		this.moodId = moodId;
	}

}
