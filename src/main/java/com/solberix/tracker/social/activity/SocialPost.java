/*
 * Turns a post map, whose values may be JSON nulls, strings or numbers, into typed fields, reading
 * every value through getString and then parsing counts, flags, the author and the media item from
 * that text. Fields that are absent or cannot be parsed mostly stay null, zero or false, and the
 * type falls back to a standard question. The object travels as a Parcelable, so writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.solberix.tracker.social.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable community post (question, survey or tip) built from a "post" object.
 */
public class SocialPost implements Parcelable
{
	/**
	 * Parcels carry the ordinal, and the Parcel constructor maps it back through values(), so
	 * reordering these constants changes what a written ordinal means.
	 */
	public enum PTPOST_TYPE
	{
		PTPOST_TYPE_STANDARD_QUESTION,
		PTPOST_TYPE_SURVEY_QUESTION,
		PTPOST_TYPE_TIP
	}

	private String uniqueID;
	private String groupID;
	private String title;
	private PTPOST_TYPE type;
	private SocialUserProfile userInfo;
	private Date createdDate;
	private int totalVotesCount;
	private int helpfulVotesCount;
	private boolean isClosed;
	private boolean isAnswered;
	private String reasonClosed;
	private Map<String, String> includedLinks;
	private String mediumImageURLString;
	private boolean hasMediaItem;

	public SocialPost(Map<Object, Object> map)
	{
		// Set before the null check so that even an empty post has a type.
		type = PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION;
		if (map == null)
			return;
		uniqueID = getString(map, "id");
		groupID = getString(map, "group_id");
		title = getString(map, "title");
		if (getString(map, "post_type") != null)
			type = getTypeWithInt(Integer.parseInt(getString(map, "post_type")));
		try
		{
			// A missing user key makes toString throw NullPointerException, and a JSON null gives
			// the text "null", which JSONObject rejects; both cases end with a null author.
			userInfo = new SocialUserProfile(UtilitiesHelper.getMapOfJSonObject(new JSONObject(map.get("user").toString())));
		}
		catch (JSONException | NullPointerException e)
		{
			userInfo = null;
		}
		if (getString(map, "created_at") != null)
			createdDate = UtilitiesHelper.convertStringTimeToDate(getString(map, "created_at"));
		if (getString(map, "votes_count") != null)
			totalVotesCount = Integer.parseInt(getString(map, "votes_count"));
		if (getString(map, "helpful_votes_count") != null)
			helpfulVotesCount = Integer.parseInt(getString(map, "helpful_votes_count"));
		// Boolean.parseBoolean is true only for "true" in any case, so a missing or null value
		// reads as false.
		isClosed = Boolean.parseBoolean(getString(map, "closed"));
		isAnswered = Boolean.parseBoolean(getString(map, "answered"));
		reasonClosed = getString(map, "closed_reason");
		try
		{
			// Recovers the same way as for the user: links that are absent or cannot be parsed
			// leave the map null.
			includedLinks = UtilitiesHelper.getMapOfJSonInStringKeys(new JSONObject(map.get("included_links").toString()));
		}
		catch (JSONException | NullPointerException e)
		{
			includedLinks = null;
		}
		String media = getString(map, "media_item");
		// The text "{}" counts as no media, so an empty object is neither parsed nor sets
		// hasMediaItem.
		if (media != null && media.length() > 0 && !media.equals("{}"))
		{
			try
			{
				mediumImageURLString = UtilitiesHelper.getMapOfJSonInStringKeys(new JSONObject(media)).get("medium_url");
				// Set only after parsing succeeds; a failed parse leaves hasMediaItem false.
				hasMediaItem = true;
			}
			catch (JSONException e)
			{
				mediumImageURLString = null;
			}
		}
	}

	private static String getString(Map<Object, Object> map, String key)
	{
		Object value = map.get(key);
		// Absent keys and JSONObject.NULL both become null. Any other value, numbers included,
		// becomes its toString text for the caller to parse.
		return (value == null || value == JSONObject.NULL) ? null : value.toString();
	}

	/**
	 * The inverse of UtilitiesHelper.getIntOfContentType: 1 survey, 2 tip, anything else a question.
	 */
	private static PTPOST_TYPE getTypeWithInt(int value)
	{
		if (value == 1)
			return PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION;
		else if (value == 2)
			return PTPOST_TYPE.PTPOST_TYPE_TIP;
		return PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public String getGroupID()
	{
		return groupID;
	}

	public String getTitle()
	{
		return title;
	}

	public PTPOST_TYPE getType()
	{
		return type;
	}

	public SocialUserProfile getUserInfo()
	{
		return userInfo;
	}

	public Date getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * Boxes the int field, so the result is never null.
	 */
	public Integer getTotalVotesCount()
	{
		return totalVotesCount;
	}

	/**
	 * The Integer is unboxed, so passing null throws NullPointerException.
	 */
	public void setTotalVotesCount(Integer count)
	{
		totalVotesCount = count;
	}

	public Integer getHelpfulVotesCount()
	{
		return helpfulVotesCount;
	}

	public void setHelpfulVotesCount(Integer count)
	{
		helpfulVotesCount = count;
	}

	public boolean isClosed()
	{
		return isClosed;
	}

	public void setIsClosed(boolean closed)
	{
		isClosed = closed;
	}

	public boolean isAnswered()
	{
		return isAnswered;
	}

	public void setIsAnswered(boolean answered)
	{
		isAnswered = answered;
	}

	public String getReasonClosed()
	{
		return reasonClosed;
	}

	public Map<String, String> getIncludedLinks()
	{
		return includedLinks;
	}

	public String getMediumImageURLString()
	{
		return mediumImageURLString;
	}

	public boolean hasMediaItem()
	{
		return hasMediaItem;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uniqueID);
		out.writeString(groupID);
		out.writeString(title);
		out.writeInt(type.ordinal());
		// writeValue records either the Parcelable profile or a null marker, so a missing author
		// survives the round trip.
		out.writeValue(userInfo);
		out.writeValue(createdDate);
		out.writeInt(totalVotesCount);
		out.writeInt(helpfulVotesCount);
		out.writeValue(isClosed);
		out.writeValue(isAnswered);
		out.writeString(reasonClosed);
		out.writeString(mediumImageURLString);
		out.writeValue(hasMediaItem);
		// A null map is written as null and read back as null; otherwise the entries come back as
		// a HashMap.
		out.writeValue(includedLinks == null ? null : new HashMap<String, String>(includedLinks));
	}

	public static final Parcelable.Creator<SocialPost> CREATOR = new Parcelable.Creator<SocialPost>()
	{
		public SocialPost createFromParcel(Parcel in)
		{
			return new SocialPost(in);
		}

		public SocialPost[] newArray(int size)
		{
			return new SocialPost[size];
		}
	};

	@SuppressWarnings("unchecked")
	private SocialPost(Parcel in)
	{
		// Reads in exactly the order writeToParcel wrote, so a change in one must be matched in
		// the other.
		uniqueID = in.readString();
		groupID = in.readString();
		title = in.readString();
		type = PTPOST_TYPE.values()[in.readInt()];
		userInfo = (SocialUserProfile) in.readValue(SocialUserProfile.class.getClassLoader());
		createdDate = (Date) in.readValue(Date.class.getClassLoader());
		totalVotesCount = in.readInt();
		helpfulVotesCount = in.readInt();
		// These values are cast and unboxed; they were written from primitives, so they are never
		// null.
		isClosed = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isAnswered = (Boolean) in.readValue(Boolean.class.getClassLoader());
		reasonClosed = in.readString();
		mediumImageURLString = in.readString();
		hasMediaItem = (Boolean) in.readValue(Boolean.class.getClassLoader());
		includedLinks = (Map<String, String>) in.readValue(HashMap.class.getClassLoader());
	}
}
