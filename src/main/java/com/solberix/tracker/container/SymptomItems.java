package com.solberix.tracker.container;

/**
 * Row of the legacy symptom_items table, linking a ptnotes row to a symptom and its value; only
 * read, never written.
 */
public class SymptomItems {

	private int id;
	private int ptnoteId;
	private int symptomId;
	private int value;

	public SymptomItems(int id, int ptnoteId, int symptomId, int value) {
		this.id = id;
		this.ptnoteId = ptnoteId;
		this.symptomId = symptomId;
		this.value = value;
	}

}
