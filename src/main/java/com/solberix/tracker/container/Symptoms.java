/*
 * Holds one symptom definition: id, name, valueMap, image name, and hidden and custom flags stored
 * as ints. It is a plain data holder with getters and setters and no logic.
 */
package com.solberix.tracker.container;

public class Symptoms {

	private int id;
	private String name;
	private String valueMap;
	private String imageName;
	private int hidden;
	private int custom;

	public Symptoms(int id, String name, String valueMap, String imageName, int hidden, int custom) {
		this.id = id;
		this.name = name;
		this.valueMap = valueMap;
		this.imageName = imageName;
		this.hidden = hidden;
		this.custom = custom;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValueMap() {
		return valueMap;
	}

	public String getImageName() {
		return imageName;
	}

	public int getHidden() {
		return hidden;
	}

    public int getCustom() {
        return custom;
    }

    public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValueMap(String valueMap) {
		this.valueMap = valueMap;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

    public void setCustom(int custom) {
        this.custom = custom;
    }

}
