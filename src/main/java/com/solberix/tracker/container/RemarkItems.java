package com.solberix.tracker.container;

/**
 * Row of the legacy remark_items table, linking a ptnotes row to another row; only read, never written.
 */
public class RemarkItems {

	private int id;
	private int ptnoteId;
	private int remarkId;

	public RemarkItems(int id, int ptnoteId, int remarkId) {
		this.id = id;
		this.ptnoteId = ptnoteId;
		this.remarkId = remarkId;
	}

}
