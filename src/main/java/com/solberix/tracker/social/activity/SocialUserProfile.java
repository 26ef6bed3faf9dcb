/*
 * Parses a member map into fields through getString and getInt, which turn absent, JSON-null or
 * unparsable values into null or 0. The age filter is kept as a list of strings, whether it
 * arrives as a JSON array or as comma-separated text. The social-network getters share one order
 * and one emptiness test, so a title and an entry at the same index belong together. writeToParcel
 * and the Parcel constructor exchange every field in the same order.
 */
package com.solberix.tracker.social.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * A community member's profile, built from a login "response" or a nested "user"/"from" object.
 */
public class SocialUserProfile implements Parcelable
{
	private String uniqueID;
	private String firstName;
	private String lastName;
	private String photoURLString;
	private int age;
	private int birthMonth;
	private int birthDay;
	private boolean showAge;
	private int gender;
	private String city;
	private String state;
	private String country;
	private String biography;
	private int followersCount;
	private int followingCount;
	private int postsCount;
	private int conversationsCount;
	private ArrayList<String> ageFilter;
	private String twitterName;
	private String instagram;
	private String pinterest;
	private String tumblr;
	private String blog;

	/**
	 * A null map gives an empty profile; absent keys keep their defaults.
	 */
	public SocialUserProfile(Map<Object, Object> map)
	{
		// These defaults are set before the null check: age is shown unless show_age says
		// otherwise, and ageFilter is never null inside the object.
		showAge = true;
		ageFilter = new ArrayList<String>();
		if (map == null)
			return;
		uniqueID = getString(map, "id");
		firstName = getString(map, "first_name");
		lastName = getString(map, "last_name");
		photoURLString = getString(map, "photo_url");
		age = getInt(map, "age");
		birthMonth = getInt(map, "birth_month");
		birthDay = getInt(map, "birth_day");
		// Only a present key overrides the default; any text other than "true", in any case, turns
		// showing off.
		if (getString(map, "show_age") != null)
			showAge = Boolean.parseBoolean(getString(map, "show_age"));
		gender = getInt(map, "gender");
		city = getString(map, "city");
		state = getString(map, "state");
		country = getString(map, "country");
		biography = getString(map, "biography");
		followersCount = getInt(map, "followers_count");
		followingCount = getInt(map, "following_count");
		postsCount = getInt(map, "posts_count");
		conversationsCount = getInt(map, "conversations_count");
		// Checked as a JSONArray before getString is tried, because getString would turn the array
		// into its bracketed text.
		Object filter = map.get("age_filter");
		if (filter instanceof JSONArray)
		{
			for (int i = 0; i < ((JSONArray)filter).length(); i++)
				ageFilter.add(((JSONArray)filter).opt(i).toString());
		}
		else if (getString(map, "age_filter") != null)
		{
			// Comma-separated text such as " 1, 3,,5" gives "1", "3" and "5": each piece is
			// trimmed and blank pieces are dropped.
			for (String value : getString(map, "age_filter").split(","))
			{
				if (value.trim().length() > 0)
					ageFilter.add(value.trim());
			}
		}
		twitterName = getString(map, "twitter_username");
		instagram = getString(map, "instagram_username");
		pinterest = getString(map, "pinterest_username");
		tumblr = getString(map, "tumblr_username");
		blog = getString(map, "blog_url");
	}

	private static String getString(Map<Object, Object> map, String key)
	{
		Object value = map.get(key);
		return (value == null || value == org.json.JSONObject.NULL) ? null : value.toString();
	}

	private static int getInt(Map<Object, Object> map, String key)
	{
		String value = getString(map, key);
		try
		{
			// A value that is not a plain integer, such as "12.5" or "", yields 0, as does an
			// absent key.
			return value == null ? 0 : Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	/**
	 * First name and last name, whichever are set.
	 */
	public String getDisplayName()
	{
		// Missing parts count as empty before trimming: a last name of "Lee" alone gives " Lee",
		// which trims to "Lee"; no names at all gives the empty string.
		String name = (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "");
		return name.trim();
	}

	public String getPhotoURLString()
	{
		return photoURLString;
	}

	public int getAge()
	{
		return age;
	}

	public int getBirthMonth()
	{
		return birthMonth;
	}

	public int getBirthDay()
	{
		return birthDay;
	}

	public boolean showAge()
	{
		return showAge;
	}

	/**
	 * 1 female, 2 male, 0 not given.
	 */
	public int getGender()
	{
		return gender;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getCountry()
	{
		return country;
	}

	public String getBiography()
	{
		return biography;
	}

	public int getFollowersCount()
	{
		return followersCount;
	}

	public int getFollowingCount()
	{
		return followingCount;
	}

	public void setFollowingCount(int count)
	{
		followingCount = count;
	}

	public int getPostsCount()
	{
		return postsCount;
	}

	public int getConversationsCount()
	{
		return conversationsCount;
	}

	/**
	 * Selected rows of UtilitiesHelper.ageFiltersValues(), as position strings; null when no filter
	 * is set, which ActivityProfile shows as all ages.
	 */
	public ArrayList<String> getAgeFilter()
	{
		// Returns the object's own list, not a copy, so a caller that changes it changes this
		// profile.
		return ageFilter.isEmpty() ? null : ageFilter;
	}

	public String getTwitterName()
	{
		return twitterName;
	}

	public String getInstagram()
	{
		return instagram;
	}

	public String getPinterest()
	{
		return pinterest;
	}

	public String getTumblr()
	{
		return tumblr;
	}

	public String getBlog()
	{
		return blog;
	}

	/**
	 * Titles of the social networks that are set, in the same order as getsocialNetworkEntries().
	 */
	public ArrayList<String> getSocialNetworkTitles()
	{
		ArrayList<String> titles = new ArrayList<String>();
		// names and values are index-aligned, so a new network needs an entry in both arrays and
		// in getsocialNetworkEntries, at the same position.
		String[] names = {"Twitter", "Instagram", "Pinterest", "Tumblr", "Blog url"};
		String[] values = {twitterName, instagram, pinterest, tumblr, blog};
		for (int i = 0; i < names.length; i++)
		{
			if (isSet(values[i]))
				titles.add(names[i]);
		}
		return titles;
	}

	public ArrayList<String> getsocialNetworkEntries()
	{
		ArrayList<String> entries = new ArrayList<String>();
		// Uses the same order and the same isSet test as getSocialNetworkTitles, so entry i
		// matches title i.
		for (String value : new String[] {twitterName, instagram, pinterest, tumblr, blog})
		{
			if (isSet(value))
				entries.add(value);
		}
		return entries;
	}

	public int getSocialNetworksCount()
	{
		// Builds the whole list on each call.
		return getsocialNetworkEntries().size();
	}

	private static boolean isSet(String value)
	{
		// The literal text "null" counts as unset, as do null and empty strings.
		return value != null && value.length() > 0 && !value.equals("null");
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
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(photoURLString);
		out.writeInt(age);
		out.writeInt(birthMonth);
		out.writeInt(birthDay);
		// Written as 1 or 0, and read back as true only for 1.
		out.writeInt(showAge ? 1 : 0);
		out.writeInt(gender);
		out.writeString(city);
		out.writeString(state);
		out.writeString(country);
		out.writeString(biography);
		out.writeInt(followersCount);
		out.writeInt(followingCount);
		out.writeInt(postsCount);
		out.writeInt(conversationsCount);
		// An empty list is written and read back as empty; getAgeFilter turns that into null.
		out.writeStringList(ageFilter);
		out.writeString(twitterName);
		out.writeString(instagram);
		out.writeString(pinterest);
		out.writeString(tumblr);
		out.writeString(blog);
	}

	public static final Parcelable.Creator<SocialUserProfile> CREATOR = new Parcelable.Creator<SocialUserProfile>()
	{
		public SocialUserProfile createFromParcel(Parcel in)
		{
			return new SocialUserProfile(in);
		}

		public SocialUserProfile[] newArray(int size)
		{
			return new SocialUserProfile[size];
		}
	};

	/**
	 * Reads every field in the order writeToParcel wrote them, so a change in one must be matched
	 * in the other.
	 */
	private SocialUserProfile(Parcel in)
	{
		uniqueID = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		photoURLString = in.readString();
		age = in.readInt();
		birthMonth = in.readInt();
		birthDay = in.readInt();
		showAge = in.readInt() == 1;
		gender = in.readInt();
		city = in.readString();
		state = in.readString();
		country = in.readString();
		biography = in.readString();
		followersCount = in.readInt();
		followingCount = in.readInt();
		postsCount = in.readInt();
		conversationsCount = in.readInt();
		// readStringList fills an existing list, so a fresh one is made first.
		ageFilter = new ArrayList<String>();
		in.readStringList(ageFilter);
		twitterName = in.readString();
		instagram = in.readString();
		pinterest = in.readString();
		tumblr = in.readString();
		blog = in.readString();
	}
}
