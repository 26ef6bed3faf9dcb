/*
 * Holds one group's name, id and moderator-application flag, built from a server map and carried
 * between Android components as a Parcel through CREATOR.
 */
package com.solberix.tracker.social.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Class for storing groups
 * 
 *
 */
public class SocialGroup implements Parcelable
{
	
	private String name;
	private String uniqueID;
	private boolean moderatorApplicationOpen;
	
	/**
	 * The map must hold name and id entries, since toString on a missing one throws
	 * NullPointerException; a missing application_open leaves the flag false.
	 */
	public SocialGroup(Map<Object, Object> body)
	{
		this.name = body.get("name").toString();
		this.uniqueID = body.get("id").toString();
		if(body.get("application_open") != null){
			// parseBoolean gives true only for the text true in any letter case, and false for any
			// other value.
			this.moderatorApplicationOpen = Boolean.parseBoolean(body.get("application_open").toString());
		}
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
	
	/**
	 * Getter method for moderator application open
	 * @return moderatorApplicationOpen
	 */	
	public boolean isModeratorApplicationOpen()
	{
		return moderatorApplicationOpen;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Fields go out as name, id, flag, and the Parcel constructor must read them back in that
		// same order.
		out.writeString(name);
		out.writeString(uniqueID);
		out.writeValue(moderatorApplicationOpen);
	}

	public static final Parcelable.Creator<SocialGroup> CREATOR = new Parcelable.Creator<SocialGroup>() {
		public SocialGroup createFromParcel(Parcel in) {
			return new SocialGroup(in);
		}
	
		public SocialGroup[] newArray(int size) {
			return new SocialGroup[size];
		}
	};
	
	private SocialGroup(Parcel in) {
		name = in.readString();
		uniqueID = in.readString();
		// writeValue stored the flag as a Boolean, so readValue returns a Boolean that is unboxed
		// here.
		moderatorApplicationOpen = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}
	
}
