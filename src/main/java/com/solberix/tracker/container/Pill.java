/*
 * Holds one pill row whose name and hidden flag can change after construction, and it is rebuilt
 * on the receiving side from a Parcel.
 */
package com.solberix.tracker.container;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pill definition row. It travels between screens as the "selected_pill" extra, so it is
 * Parcelable.
 */
public class Pill implements Parcelable {

	private int id;
	/**
	 * name is public and also has a setter, so it can be changed either way.
	 */
	public String name;
	private int hidden;
	private String imageName;

	public Pill(int id, String name, int hidden, String imageName) {
		this.id = id;
		this.name = name;
		this.hidden = hidden;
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

	public String getImageName() {
		return imageName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is int, string, int, string; any change in order or count must be
		// mirrored in createFromParcel, or fields are read into the wrong places.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(hidden);
		dest.writeString(imageName);
	}

	public static final Parcelable.Creator<Pill> CREATOR = new Parcelable.Creator<Pill>() {
		public Pill createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the write order: id,
			// name, hidden, imageName.
			return new Pill(in.readInt(), in.readString(), in.readInt(), in.readString());
		}

		public Pill[] newArray(int size) {
			return new Pill[size];
		}
	};
}
