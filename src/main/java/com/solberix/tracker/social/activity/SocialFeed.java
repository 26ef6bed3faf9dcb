/*
 * Holds one feed entry (user, content type, title or message, group, dates, links and media URLs)
 * and carries it between Android components as a Parcelable. It can be built three ways: from a
 * key/value map, from a Parcel written by writeToParcel, or blank through the no-argument
 * constructor followed by the setters. When built from a map, absent optional keys are skipped,
 * and the user, group, links and media arrive as JSON text. The content type crosses both the map
 * and the Parcel as an integer, converted by getContentTypeWithInt and getIntOfContentType. The
 * Parcel constructor and writeToParcel must keep the same field order.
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

public class SocialFeed implements Parcelable {
    private String title;
    private String message;
    private SocialUserProfile userInfo;
    /**
     * Stays null when the map has no content_type. A null type is written to a Parcel as 0 and
     * reads back as the answer type.
     */
    private PTFEED_CONTENT_TYPE contentType;
    private String groupName;
    private Date createdDate;
    private String sourceID;
    private String targetID;
    private Map<String, String> includedLinks;
    private float score;
    private Date updatedDate;
    private Date rankedDate;
    private int ageGroup;
    private SocialGroup group;
    private String largeImageURLString;
    private String mediumImageURLString;
    private String smallImageURLString;
    private boolean hasMediaItem;

    /**
     * The integer codes 0 to 7 follow this declaration order, but getContentTypeWithInt and
     * getIntOfContentType assign them by explicit branches, not by ordinal(). A new constant
     * therefore needs a branch in both methods.
     */
    public enum PTFEED_CONTENT_TYPE {
        PTFEED_CONTENT_ANSWER_TYPE,
        PTFEED_CONTENT_QUESTION_TYPE,
        PTFEED_CONTENT_SURVEY_QUESTION_TYPE,
        PTFEED_CONTENT_TIP_TYPE,
        PTFEED_CONTENT_COMMENT_TYPE,
        PTFEED_CONTENT_FOLLOWUSER_TYPE,
        PTFEED_CONTENT_CONVERSATION_TYPE,
        PTFEED_CONTENT_UNDEFINED_TYPE,
    }

    public static final Parcelable.Creator<SocialFeed> CREATOR = new Parcelable.Creator<SocialFeed>() {
        @Override
        public SocialFeed createFromParcel(Parcel in) {
            return new SocialFeed(in);
        }

        @Override
        public SocialFeed[] newArray(int size) {
            return new SocialFeed[size];
        }
    };

    /**
     * Reads in writeToParcel's order, which differs from SocialConversation's order. contentType
     * is rebuilt from its integer code, and the links map sits between rankedDate and group.
     */
    private SocialFeed(Parcel in) {


        userInfo = (SocialUserProfile) in.readValue(SocialUserProfile.class.getClassLoader());
        contentType = getContentTypeWithInt(in.readInt());
        title = in.readString();
        message = in.readString();
        ageGroup = in.readInt();
        score = in.readFloat();
        groupName = in.readString();
        sourceID = in.readString();
        targetID = in.readString();
        createdDate = (Date) in.readValue(Date.class.getClassLoader());
        updatedDate = (Date) in.readValue(Date.class.getClassLoader());
        rankedDate = (Date) in.readValue(Date.class.getClassLoader());
        includedLinks = readParcelToMap(in);
        group = (SocialGroup) in.readValue(SocialGroup.class.getClassLoader());
        largeImageURLString = in.readString();
        mediumImageURLString = in.readString();
        smallImageURLString = in.readString();
        hasMediaItem = (Boolean) in.readValue(Boolean.class.getClassLoader());


    }

    /**
     * Each plain key is checked for null before use, so an absent key leaves its field at the Java
     * default (null, 0 or 0.0). The from and included_links values catch both NullPointerException
     * and JSONException, so an absent key or bad JSON makes the field null. content_type and
     * age_group go through parseInt outside any try, so non-numeric text throws
     * NumberFormatException.
     */
    public SocialFeed(Map<Object, Object> map) {
        if (map != null) {
            try {

                Map<Object, Object> userMap = UtilitiesHelper.getMapOfJSonObject(new JSONObject(map.get("from").toString()));
                userInfo = new SocialUserProfile(userMap);
            } catch (JSONException | NullPointerException e) {
                userInfo = null;
            }

            if (map.get("content_type") != null) {
                // For example, content_type "3" gives the tip type, while an unknown code such as
                // "9" falls back to the answer type.
                contentType = getContentTypeWithInt(Integer.parseInt(map.get("content_type").toString()));
            }
            if (map.get("title") != null) {
                title = map.get("title").toString();
            }
            if (map.get("message") != null) {
                message = map.get("message").toString();
            }
            if (map.get("age_group") != null) {
                ageGroup = Integer.parseInt(map.get("age_group").toString());
            }
            score = 0.0f;
            // A quality_score that is present but not a number falls back to 0.0 instead of
            // throwing.
            if (map.get("quality_score") != null && map.get("quality_score").toString() != null) {
                try {
                    score = Float.parseFloat(map.get("quality_score").toString());
                } catch (NumberFormatException e) {
                    score = 0.0f;
                }
            }

            if (map.get("source_id") != null) {
                sourceID = map.get("source_id").toString();
            }
            if (map.get("target_id") != null) {
                targetID = map.get("target_id").toString();
            }
            if (map.get("created_at") != null) {
                createdDate = UtilitiesHelper.convertStringTimeToDate(map.get("created_at").toString());
            }
            if (map.get("updated_at") != null) {
                updatedDate = UtilitiesHelper.convertStringTimeToDate(map.get("updated_at").toString());
            }
            if (map.get("ranked_at") != null) {
                rankedDate = UtilitiesHelper.convertStringTimeToDate(map.get("ranked_at").toString());
            }
            try {
                includedLinks = UtilitiesHelper.getMapOfJSonInStringKeys(new JSONObject(map.get("included_links").toString()));
            } catch (JSONException | NullPointerException e) {
                includedLinks = null;
            }
            try {
                // groupName is copied from the parsed group. If the group is absent or fails to
                // parse, group is null and groupName is an empty string, whereas a null map leaves
                // groupName null.
                Map<Object, Object> feedMap = UtilitiesHelper.getMapOfJSonObject(new JSONObject(map.get("group").toString()));
                group = new SocialGroup(feedMap);
                groupName = group.getName();
            } catch (JSONException | NullPointerException e) {
                group = null;
                groupName = "";
            }

            // Handles media_item the same way as SocialConversation: it is skipped when null,
            // empty or "{}", and hasMediaItem becomes true only after the JSON has been converted
            // to a map.
            hasMediaItem = false;
            if (map.get("media_item") != null && map.get("media_item").toString().length() > 0 && !map.get("media_item").toString().equals("{}")) {
                try {
                    JSONObject jsonObject = new JSONObject(map.get("media_item").toString());
                    Map<String, String> mediaItemMap = UtilitiesHelper.getMapOfJSonInStringKeys(jsonObject);
                    if (mediaItemMap != null) {
                        hasMediaItem = true;
                        largeImageURLString = mediaItemMap.get("large_url");
                        mediumImageURLString = mediaItemMap.get("medium_url");
                        smallImageURLString = mediaItemMap.get("small_url");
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
     * Used for a null map and by the no-argument constructor. Code 7 gives the undefined type, and
     * message is an empty string while title stays null.
     */
    private void initializeToNull() {
        userInfo = null;
        contentType = getContentTypeWithInt(7);
        title = null;
        message = "";
        ageGroup = 0;
        score = 0.0f;
        groupName = null;
        sourceID = null;
        targetID = null;
        createdDate = null;
        updatedDate = null;
        rankedDate = null;
        includedLinks = null;
        group = null;
        largeImageURLString = null;
        mediumImageURLString = null;
        smallImageURLString = null;
        hasMediaItem = false;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public SocialUserProfile getUserInfo() {
        return userInfo;
    }

    public PTFEED_CONTENT_TYPE getContentType() {
        return contentType;
    }

    public String getGroupName() {
        return groupName;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getSourceId() {
        return sourceID;
    }

    public String getTargetId() {
        return targetID;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this entry.
     */
    public Map<String, String> getLinks() {
        return includedLinks;
    }

    public float getScore() {
        return score;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public Date getRankedDate() {
        return rankedDate;
    }

    public int getAgeGroup() {
        return ageGroup;
    }

    public SocialGroup getGroup() {
        return group;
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


    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    public void setUserInfo(SocialUserProfile profile) {
        userInfo = profile;
    }

    /**
     * Changes which prefix and which text getFeedStringWithFeedType uses, and the code
     * writeToParcel stores.
     */
    public void setContentType(PTFEED_CONTENT_TYPE type) {
        contentType = type;
    }

    /**
     * Changes only the name and leaves group untouched.
     */
    public void setGroupName(String name) {
        groupName = name;
    }

    public void setCreatedDate(Date d) {
        createdDate = d;
    }

    public void setSourceId(String sId) {
        sourceID = sId;
    }

    public void setTargetId(String tId) {
        targetID = tId;
    }

    public void setLinks(Map<String, String> links) {
        includedLinks = links;
    }

    public void setScore(float s) {
        score = s;
    }

    /**
     * Adds a label for the survey, answer, tip and comment types, and no label for other types.
     * Answer and comment entries show message; every other type shows title. For example, a tip
     * titled "Stretch" gives "Tip: Stretch", a question titled "Why?" gives "Why?", and a null
     * title prints as "null" through %s.
     */
    public String getFeedStringWithFeedType() {
        String feedType = "";
        if (contentType == PTFEED_CONTENT_TYPE.PTFEED_CONTENT_SURVEY_QUESTION_TYPE) {
            feedType = "Survey: ";
        } else if (contentType == PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE) {
            feedType = "Survey answer: ";
        } else if (contentType == PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE) {
            feedType = "Tip: ";
        } else if (contentType == PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) {
            feedType = "Tip comment: ";
        }

        if (contentType == PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE || contentType == PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE)
            return String.format("%s%s", feedType, message);
        else
            return String.format("%s%s", feedType, title);
    }

    /**
     * Converts an integer code to a type. Codes outside 0 to 7 keep the initial answer type, so
     * both 9 and -1 give the answer type.
     */
    public PTFEED_CONTENT_TYPE getContentTypeWithInt(int type) {
        PTFEED_CONTENT_TYPE t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE;
        switch (type) {
            case 0:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE;
                break;
            case 1:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE;
                break;
            case 2:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_SURVEY_QUESTION_TYPE;
                break;
            case 3:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE;
                break;
            case 4:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE;
                break;
            case 5:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE;
                break;
            case 6:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_CONVERSATION_TYPE;
                break;
            case 7:
                t = PTFEED_CONTENT_TYPE.PTFEED_CONTENT_UNDEFINED_TYPE;
                break;
            default:
        }
        return t;
    }

    /**
     * Inverse of getContentTypeWithInt. A null or unmatched type gives 0, the answer code, so a
     * null type survives a round trip as the answer type.
     */
    public int getIntOfContentType(PTFEED_CONTENT_TYPE type) {

        int t = 0;
        if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE == type) {
            t = 0;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE == type) {
            t = 1;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_SURVEY_QUESTION_TYPE == type) {
            t = 2;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE == type) {
            t = 3;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE == type) {
            t = 4;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE == type) {
            t = 5;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_CONVERSATION_TYPE == type) {
            t = 6;
        } else if (PTFEED_CONTENT_TYPE.PTFEED_CONTENT_UNDEFINED_TYPE == type) {
            t = 7;
        }
        return t;
    }
    /**
     * Returns zero because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the Parcel layout that the private constructor reads, so a field added here must be
     * read there at the same position. The content type is stored as its integer code, and the
     * links take two list slots.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(userInfo);
        out.writeInt(getIntOfContentType(contentType));
        out.writeString(title);
        out.writeString(message);
        out.writeInt(ageGroup);
        out.writeFloat(score);
        out.writeString(groupName);
        out.writeString(sourceID);
        out.writeString(targetID);
        out.writeValue(createdDate);
        out.writeValue(updatedDate);
        out.writeValue(rankedDate);
        writeMapToParcel(includedLinks, out);
        out.writeValue(group);
        out.writeString(largeImageURLString);
        out.writeString(mediumImageURLString);
        out.writeString(smallImageURLString);
        out.writeValue(hasMediaItem);


    }

    /**
     * Uses the same two-list layout as SocialConversation: keys, then values, paired by index on
     * reading. Pairing relies on keySet and values iterating in the same order. A null or empty
     * map writes two empty lists.
     */
    private void writeMapToParcel(Map<String, String> map, Parcel dest) {
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<String>();
        if (map != null && map.size() > 0) {
            Set<String> keySet = map.keySet();
            Collection<String> valueCollection = map.values();
            keys.addAll(keySet);
            values.addAll(valueCollection);
        }
        dest.writeList(keys);
        dest.writeList(values);
    }

    /**
     * Both lists are created here, so the result is never null, and a null includedLinks returns
     * as an empty map after a round trip. Pairs are rebuilt by walking the key list.
     */
    private Map<String, String> readParcelToMap(Parcel in) {

        ArrayList<String> keys = new ArrayList<String>();
        in.readList(keys, ArrayList.class.getClassLoader());
        ArrayList<String> values = new ArrayList<String>();
        in.readList(values, ArrayList.class.getClassLoader());
        Map<String, String> map = null;
        if (keys != null && values != null) {
            map = new HashMap<String, String>();
            for (int i = 0; i < keys.size(); i++) {
                map.put(keys.get(i), values.get(i));
            }
        }
        return map;
    }

    /**
     * Builds a blank entry with the defaults from initializeToNull, ready to be filled through the
     * setters.
     */
    public SocialFeed() {
        initializeToNull();
    }
}
