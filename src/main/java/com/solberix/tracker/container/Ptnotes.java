package com.solberix.tracker.container;

/**
 * Row of the legacy ptnotes table; only read, never written.
 */
public class Ptnotes {

	private int id;
	private double date;
	private int intimate;
	private int yyyymmdd;

	public Ptnotes(int id, double date, int intimate, int yyyymmdd) {
		this.id = id;
		this.date = date;
		this.intimate = intimate;
		this.yyyymmdd = yyyymmdd;
	}

}
