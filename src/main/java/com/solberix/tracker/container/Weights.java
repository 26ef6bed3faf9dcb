package com.solberix.tracker.container;

/**
 * Row of the legacy weights table; only read, never written.
 */
public class Weights {

	private int id;
	private double date;
	private int unitType;
	private double value;

	public Weights(int id, double date, int unitType, double value) {
		this.id = id;
		this.date = date;
		this.unitType = unitType;
		this.value = value;
	}

}
