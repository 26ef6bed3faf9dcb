package com.solberix.tracker.container;

/**
 * Row of the legacy temperature_items table, linking a ptnotes row to another row; only read, never written.
 */
public class TemperatureItems {

	private int id;
	private int ptnoteId;
	private int temperatureId;

	public TemperatureItems(int id, int ptnoteId, int temperatureId) {
		this.id = id;
		this.ptnoteId = ptnoteId;
		this.temperatureId = temperatureId;
	}

}
