package com.solberix.tracker.container;

/**
 * Row of the legacy temperatures table; only read, never written.
 */
public class Temperatures {

	private int id;
	private double date;
	private int unitType;
	private double value;

	public Temperatures(int id, double date, int unitType, double value) {
		this.id = id;
		this.date = date;
		this.unitType = unitType;
		this.value = value;
	}

}
