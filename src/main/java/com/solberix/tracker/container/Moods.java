/*
 * Holds one mood definition row. Its fields are set once in the constructor and are only read
 * afterwards, as there are no setters.
 */
package com.solberix.tracker.container;

/**
 * Mood definition row. hidden and custom are plain ints, as in Symptoms.
 */
public class Moods {

	private int id;
	private String name;
	private int hidden;
	private int custom;
	/**
	 * The image name is stored as given; no resource is looked up here.
	 */
	private String imageName;

	public Moods(int id, String name, int hidden, int custom, String imageName) {
		this.id = id;
		this.name = name;
		this.hidden = hidden;
		this.custom = custom;
		this.imageName = imageName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getHidden() {
		return hidden;
	}

	public int getCustom() {
		return custom;
	}

	public String getImageName() {
		return imageName;
	}

}
