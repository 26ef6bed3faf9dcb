package com.solberix.tracker.container;

/**
 * Row of the legacy weight_items table, linking a ptnotes row to another row; only read, never written.
 */
public class WeightItems {

	private int id;
	private int ptnoteId;
	private int weightId;

	public WeightItems(int id, int ptnoteId, int weightId) {
		this.id = id;
		this.ptnoteId = ptnoteId;
		this.weightId = weightId;
	}

}
