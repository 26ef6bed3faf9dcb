/*
 * Holds one dated period record with an id, a type and two forms of its date. Records sort in
 * ascending order by their yyyymmdd integer.
 */
package com.solberix.tracker.container;

public class Periods implements Comparable<Periods>{

	private int id;
	private int type;
	private double date;
	private int yyyymmdd;

	public Periods(int id, int type, double date, int yyyymmdd) {
		this.id = id;
		this.type = type;
		this.date = date;
		this.yyyymmdd = yyyymmdd;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public double getDate() {
		return date;
	}

	public int getYyyymmdd() {
		return yyyymmdd;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDate(double date) {
		this.date = date;
	}

	public void setYyyymmdd(int yyyymmdd) {
		this.yyyymmdd = yyyymmdd;
	}

	/**
	 * A smaller yyyymmdd sorts first; equal dates compare as 0 whatever their id or type.
	 */
	@Override
	public int compareTo(Periods another) {
		return this.yyyymmdd - another.yyyymmdd;
	}

}
