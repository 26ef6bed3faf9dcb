package com.solberix.tracker.container;

/**
 * Row of the legacy remarks table; only read, never written.
 */
public class Remarks {

	private int id;
	private double date;
	private String description;

	public Remarks(int id, double date, String description) {
		this.id = id;
		this.date = date;
		this.description = description;
	}

}
