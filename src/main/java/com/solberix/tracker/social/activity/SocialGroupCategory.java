/*
 * Holds one group category's name and id, read from a server map and carried between Android
 * components as a Parcel through CREATOR.
 */
package com.solberix.tracker.social.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Class for storing group categories
 * 
 *
 */
public class SocialGroupCategory implements Parcelable
{
	
	private String name;
	private String uniqueID;

	/**
	 * Both name and id must be present in the map, because toString on a missing entry throws
	 * NullPointerException.
	 */
	public SocialGroupCategory(Map<Object, Object> body)
	{
		this.name = body.get("name").toString();
		this.uniqueID = body.get("id").toString();
	}
	
	/**
	 * Getter method for name
	 * @return name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Getter method for uniqueID
	 * @return uniqueID
	 */	
	public String getUniqueID(){
		return uniqueID;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Here the id is written before the name; the Parcel constructor reads them in this same
		// order, and the two must stay matched.
		out.writeString(uniqueID);
		out.writeString(name);
	}

	public static final Parcelable.Creator<SocialGroupCategory> CREATOR = new Parcelable.Creator<SocialGroupCategory>() {
		public SocialGroupCategory createFromParcel(Parcel in) {
			return new SocialGroupCategory(in);
		}
	
		public SocialGroupCategory[] newArray(int size) {
			return new SocialGroupCategory[size];
		}
	};
	
	private SocialGroupCategory(Parcel in) {
		uniqueID = in.readString();
		name = in.readString();
	}
	
}
