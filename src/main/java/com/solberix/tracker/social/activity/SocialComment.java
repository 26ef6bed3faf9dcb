/*
 * Holds one comment from a social feed, built from a decoded key/value map or restored from an
 * Android Parcel. Each map value is turned into text and parsed, and nested JSON and timestamps go
 * through UtilitiesHelper. writeToParcel and the private Parcel constructor write and read the
 * fields in the same order, with the links map flattened into two lists last. The integer rating
 * is never set by the map constructor, so it stays 0 unless a Parcel supplies another value, and
 * there is no suggestion flag.
 */
package com.solberix.tracker.social.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SocialComment implements Parcelable {
	
	private String uniqueID;
	private String content;
	private SocialUserProfile userInfo;
	private String postID;
	private int rating;
	private Date createdDate;
	private Date rankDate;
	private int totalVotesCount;
	private int helpfulVotesCount;
	private boolean isClosed;
	private boolean isAnswered;
	private String reasonClosed;
	private boolean isDeleted;
	private boolean isBumpedDownALot;
	private float score;
	private Map<String, String> includedLinks;
	private String largeImageURLString;
	private String mediumImageURLString;
	private String smallImageURLString;
	private boolean hasMediaItem;
	
	/**
	 * Every key read through toString() must be present, because a missing one makes map.get
	 * return null and the call throw; answered and media_item are the only keys checked first.
	 * Counts and score are parsed from their string form, so 7 and "7" both give 7.
	 */
	@SuppressWarnings("unchecked")
	public SocialComment(Map<Object, Object> map) {
		
		if (map != null) {
			uniqueID = map.get("id").toString();
			postID = map.get("post_id").toString();
			content = map.get("content").toString();
			try {
				Map<Object, Object> userMap = UtilitiesHelper.getMapOfJSonObject(new JSONObject(map.get("user").toString()));
				userInfo = new SocialUserProfile(userMap);
			} catch (JSONException e) {
				userInfo = null;
			}
			createdDate = UtilitiesHelper.convertStringTimeToDate(map.get("created_at").toString());
			rankDate = UtilitiesHelper.convertStringTimeToDate(map.get("ranked_at").toString());
			
			totalVotesCount = Integer.parseInt(map.get("votes_count").toString());
			helpfulVotesCount = Integer.parseInt(map.get("helpful_votes_count").toString());
			
			isClosed = Boolean.parseBoolean(map.get("closed").toString());
			
			// answered may arrive as a Boolean or as text; only "true" or "false" in any case is
			// accepted, so a value such as "yes" leaves the flag at its default of false.
			if (map.get("answered") != null && (map.get("answered").toString().equalsIgnoreCase("true") 
					|| map.get("answered").toString().equalsIgnoreCase("false"))) {
				
				isAnswered = Boolean.parseBoolean(map.get("answered").toString());
			}
			
			reasonClosed = map.get("closed_reason").toString();
			
			isDeleted = Boolean.parseBoolean(map.get("deleted").toString());
			isBumpedDownALot = Boolean.parseBoolean(map.get("bumped_down_alot").toString());
			score = Float.parseFloat(map.get("quality_score").toString());
			try {
				// An empty links object and unparseable text both leave includedLinks null; after
				// a Parcel round trip, though, it comes back as an empty map.
				includedLinks = UtilitiesHelper.getMapOfJSonInStringKeys(new JSONObject(map.get("included_links").toString()));
				if (includedLinks.size() == 0) {
					includedLinks = null;
				}
			} catch (JSONException e) {
				includedLinks = null;
			}
			
			hasMediaItem = false;
			// hasMediaItem becomes true only when the media JSON parses and the helper returns a
			// map; any of the three URLs can still be null if its key is absent, and a parse
			// failure leaves all three null.
			if (map.get("media_item") != null && map.get("media_item").toString().length() > 0 
					&& !map.get("media_item").toString().equals("{}")) {
				try {
					JSONObject obj = new JSONObject(map.get("media_item").toString());
					Map<String, String> imageKeyValueMap = UtilitiesHelper.getMapOfJSonInStringKeys(obj);
					if (imageKeyValueMap != null) {
						hasMediaItem = true;
						largeImageURLString = imageKeyValueMap.get("large_url");
						mediumImageURLString = imageKeyValueMap.get("medium_url");
						smallImageURLString = imageKeyValueMap.get("small_url");
					}
				} catch (JSONException e) {
					largeImageURLString = null;
					mediumImageURLString = null;
					smallImageURLString = null;
				}
			}
		} else {
			initializeToNull();
		}
	}
	
	/**
	 * Defaults for a null map: counts, score and flags are zero or false and references are null;
	 * postID, content and rating are not assigned and keep their Java defaults.
	 */
	private void initializeToNull() {
		uniqueID = null;
		userInfo = null;
		createdDate = null;
		rankDate = null;
		totalVotesCount = 0;
		helpfulVotesCount = 0;
		isClosed = false;
		isAnswered = false;
		reasonClosed = null;
		isDeleted = false;
		isBumpedDownALot = false;
		score = 0;
		includedLinks = null;
		largeImageURLString = null;
		mediumImageURLString = null;
		smallImageURLString = null;
		hasMediaItem = false;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public SocialUserProfile getUserInfo() {
		return userInfo;
	}

	public String getPostId() {
		return postID;
	}

	public Date getCreatedDate() {
		return createdDate;
	}
	
	public Date geRankDate() {
		return rankDate;
	}

	public Integer getTotalVotesCount() {
		return totalVotesCount;
	}
	
	/**
	 * The Integer argument is unboxed, so null throws NullPointerException; the Boolean setters
	 * below behave the same way.
	 */
	public void setTotalVotesCount(Integer tv) {
		totalVotesCount = tv;
	}

	public Integer getHelpfulVotesCount() {
		return helpfulVotesCount;
	}
	
	public void setHelpfulVotesCount(Integer v) {
		helpfulVotesCount = v;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public boolean isAnswered() {
		return isAnswered;
	}
	
	public void setIsClosed(Boolean closed) {
		isClosed = closed;
	}

	public void setIsAnswered(Boolean answered) {
		isAnswered = answered;
	}

	public String getReasonClosed() {
		return reasonClosed;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isBumpedDownALot() {
		return isBumpedDownALot;
	}

	public float getScore() {
		return score;
	}

	public Map<String, String> getIncludedLinks() {
		return includedLinks;
	}

	public String getContent() {
		return content;
	}

	public String getLargeImageURLString() {
		return largeImageURLString;
	}

	public String getSmallImageURLString() {
		return smallImageURLString;
	}

	public String getMediumImageURLString() {
		return mediumImageURLString;
	}

	public boolean hasMediaItem() {
		return hasMediaItem;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * rating is written right after postID and must be read at that same point; every field's
	 * position here has to match the private Parcel constructor, or each later read picks up the
	 * wrong value.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(content);
		out.writeString(uniqueID);
		out.writeValue(userInfo);
		out.writeString(postID);
		out.writeInt(rating);
		out.writeValue(createdDate);
		out.writeValue(rankDate);
		out.writeInt(totalVotesCount);
		out.writeInt(helpfulVotesCount);
		out.writeValue(isClosed);
		out.writeValue(isAnswered);
		out.writeString(reasonClosed);
		out.writeValue(isDeleted);
		out.writeValue(isBumpedDownALot);
		out.writeFloat(score);
		out.writeString(largeImageURLString);
		out.writeString(mediumImageURLString);
		out.writeString(smallImageURLString);
		out.writeValue(hasMediaItem);
		
		writeMapToParcel(includedLinks, out);
	}

	/**
	 * Keys and values come from the same map and pair up by index; a null or empty map still
	 * writes two empty lists.
	 */
	private void writeMapToParcel(Map<String, String> map, Parcel dest) {
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> keys = new ArrayList<String>();
		
		if (map != null && map.size() > 0) {
			Set<String> mapKeySet = map.keySet();
			Collection<String> mapValues = map.values();
			keys.addAll(mapKeySet);
			values.addAll(mapValues);
		}
		
		dest.writeList(keys);
		dest.writeList(values);
	}
	
	/**
	 * Pairs keys.get(i) with values.get(i) in a new HashMap; the lists are created here, so the
	 * null check always passes, and two empty lists give an empty map, never null. For example,
	 * keys [a, b] and values [x, y] give {a=x, b=y}.
	 */
	private Map<String, String> readParcelToMap(Parcel in) {
		Map<String, String> tempMap = null;
		ArrayList<String> keys = new ArrayList<String>();
		in.readList(keys, ArrayList.class.getClassLoader());
		ArrayList<String> values = new ArrayList<String>();
		in.readList(values, ArrayList.class.getClassLoader());
		if (keys != null && values != null) {
			tempMap = new HashMap<String, String>();
			for (int i = 0; i < keys.size(); i++) {
				tempMap.put(keys.get(i), values.get(i));
			}
		}

		return tempMap;
	}

	/**
	 * Android calls this static CREATOR to restore comments, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<SocialComment> CREATOR = new Parcelable.Creator<SocialComment>() {
		public SocialComment createFromParcel(Parcel in) {
			return new SocialComment(in);
		}

		public SocialComment[] newArray(int size) {
			return new SocialComment[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them and casts each readValue result
	 * back to the type stored at that position.
	 */
	@SuppressWarnings("unchecked")
	private SocialComment(Parcel in) {
		content = in.readString();
		uniqueID = in.readString();
		userInfo = (SocialUserProfile) in.readValue(SocialUserProfile.class.getClassLoader());
		postID = in.readString();
		rating = in.readInt();
		createdDate = (Date) in.readValue(Date.class.getClassLoader());
		rankDate = (Date) in.readValue(Date.class.getClassLoader());
		totalVotesCount = in.readInt();;
		helpfulVotesCount = in.readInt();
		isClosed = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isAnswered = (Boolean) in.readValue(Boolean.class.getClassLoader());
		reasonClosed = in.readString();
		isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isBumpedDownALot = (Boolean) in.readValue(Boolean.class.getClassLoader());
		score = in.readFloat();
		largeImageURLString = in.readString();
		mediumImageURLString = in.readString();
		smallImageURLString = in.readString();
		hasMediaItem = (Boolean) in.readValue(Boolean.class.getClassLoader());
		includedLinks=readParcelToMap(in);
	}
}
