/*
 * Holds one day's note, keyed by a yyyymmdd integer. It carries intimacy, remark, weight,
 * temperature, symptom, mood and pill strings, and several integer observations. The only logic is
 * that remark is normalised to "" in both the constructor and setRemark, so getRemark never
 * returns null. The other strings are stored as given and may be null or empty.
 */
package com.solberix.tracker.container;

public class Ptnotes2 {

	private int id;
	private int yyyymmdd;
	private int intimate;
	private String remark;
	private float weight;
	private float temp;
	private String symptoms;
	private String moods;
	private String pills;
	private int cm;
	private int coPosition;
	private int coTexture;
	private int coOpening;
	private int pill;

	public Ptnotes2(int id, int yyyymmdd, int intimate, String remark,
			float weight, float temp, String symptoms, String moods,
			String pills, int cm, int coPosition, int coTexture, int coOpening, int pill) {
		this.id = id;
		this.yyyymmdd = yyyymmdd;
		this.intimate = intimate;
		this.remark = (remark == null) ? "" : remark;
		this.weight = weight;
		this.temp = temp;
		this.symptoms = symptoms;
		// The moods chart reads this as comma-separated mood ids and skips it when it is null or
		// empty.
		this.moods = moods;
		this.pills = pills;
		this.cm = cm;
		this.coPosition = coPosition;
		this.coTexture = coTexture;
		this.coOpening = coOpening;
		this.pill = pill;

	}

	public int getId() {
		return id;
	}

	public int getYyyymmdd() {
		return yyyymmdd;
	}

	public int getIntimate() {
		return intimate;
	}

	public String getRemark() {
		return remark;
	}

	public float getWeight() {
		return weight;
	}

	public float getTemp() {
		return temp;
	}

	public String getSymptoms() {
		return symptoms;
	}

	public String getMoods() {
		return moods;
	}

	public String getPills() {
		return pills;
	}

	public int getCm() {
		return cm;
	}

	public int getCoPosition() {
		return coPosition;
	}

	public int getCoTexture() {
		return coTexture;
	}

	public int getCoOpening() {
		return coOpening;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setYyyymmdd(int yyyymmdd) {
		this.yyyymmdd = yyyymmdd;
	}

	public void setIntimate(int intimate) {
		this.intimate = intimate;
	}

	public void setRemark(String remark) {
		this.remark = (remark == null) ? "" : remark;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setTemp(float temp) {
		this.temp = temp;
	}

	public void setSymptoms(String symptoms) {
		this.symptoms = symptoms;
	}

	public void setMoods(String moods) {
		this.moods = moods;
	}

	public void setPills(String pills) {
		this.pills = pills;
	}

	public void setCm(int cm) {
		this.cm = cm;
	}

	public void setCoPosition(int cePosition) {
		this.coPosition = cePosition;
	}

	public void setCoTexture(int coTexture) {
		this.coTexture = coTexture;
	}

	public void setCoOpening(int coOpening) {
		this.coOpening = coOpening;
	}

	public int getPill() {
		return pill;
	}

	public void setPill(int pill) {
		this.pill = pill;
	}

}
