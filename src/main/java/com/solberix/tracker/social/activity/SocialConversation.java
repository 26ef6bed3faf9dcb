/*
 * Holds one conversation entry from the social activity data and carries it between Android
 * components as a Parcelable. An instance is filled either from a key/value map, or from a Parcel
 * written by writeToParcel. The map's values are turned into strings and parsed, and the user,
 * links and media item arrive as JSON text. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order. The included links travel as two parallel string lists
 * through writeMapToParcel and readParcelToMap. A null map leaves the object at the defaults set
 * by initializeToNull.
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

public class SocialConversation implements Parcelable {
    private String uniqueID;
    private SocialUserProfile userInfo;
    private Date createdDate;
    private Date updatedDate;
    private int totalVotesCount;
    private int helpfulVotesCount;
    private boolean isDeleted;
    private boolean isSuggestion;
    private float score;
    private String content;
    private String postID;
    private String answerID;
    private String commentID;
    private String questionID;
    private String userID;
    private boolean isClosed;
    private String closedReason;
    private int abusedReportCount;
    private boolean isLockedScore;
    private int privateConversationCount;
    /**
     * Maps link names to link values, parsed from the included_links JSON. It is null when that
     * JSON fails to parse, but after a Parcel round trip it is always a map, possibly empty.
     */
    private Map<String, String> includedLinks;
    private String largeImageURLString;
    private String mediumImageURLString;
    private String smallImageURLString;
    /**
     * True only when media_item held a non-empty JSON object that the helper turned into a map.
     * The three image URL fields above are meaningful only then.
     */
    private boolean hasMediaItem;

    /**
     * Android uses this creator to rebuild instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<SocialConversation> CREATOR = new Parcelable.Creator<SocialConversation>() {
        @Override
        public SocialConversation createFromParcel(Parcel in) {
            return new SocialConversation(in);
        }

        @Override
        public SocialConversation[] newArray(int size) {
            return new SocialConversation[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so one read out of step shifts
     * every later value. The boolean fields were written boxed with writeValue, so they are read
     * back with readValue and unboxed.
     */
    private SocialConversation(Parcel in) {

        uniqueID = in.readString();
        content = in.readString();
        userInfo = (SocialUserProfile) in.readValue(SocialUserProfile.class.getClassLoader());
        createdDate = (Date) in.readValue(Date.class.getClassLoader());
        updatedDate = (Date) in.readValue(Date.class.getClassLoader());
        totalVotesCount = in.readInt();
        helpfulVotesCount = in.readInt();
        isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        score = in.readFloat();
        postID = in.readString();
        answerID = in.readString();
        commentID = in.readString();
        questionID = in.readString();
        userID = in.readString();
        isClosed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        closedReason = in.readString();
        abusedReportCount = in.readInt();
        isLockedScore = (Boolean) in.readValue(Boolean.class.getClassLoader());
        privateConversationCount = in.readInt();
        largeImageURLString = in.readString();
        mediumImageURLString = in.readString();
        smallImageURLString = in.readString();
        hasMediaItem = (Boolean) in.readValue(Boolean.class.getClassLoader());
        includedLinks = readParcelToMap(in);
    }

    /**
     * Every key read here with toString must be present, since a missing one yields null and the
     * call throws NullPointerException. Numeric values must also parse, or parseInt and parseFloat
     * throw NumberFormatException. Only a JSON parse error in user or included_links is absorbed,
     * and the field becomes null.
     */
    public SocialConversation(Map<Object, Object> map) {
        if (map != null) {
            uniqueID = map.get("id").toString();
            content = map.get("content").toString();
            try {

                Map<Object, Object> userMap = UtilitiesHelper.getMapOfJSonObject(new JSONObject(map.get("user").toString()));
                userInfo = new SocialUserProfile(userMap);
            } catch (JSONException e) {
                userInfo = null;
            }
            createdDate = UtilitiesHelper.convertStringTimeToDate(map.get("created_at").toString());
            updatedDate = UtilitiesHelper.convertStringTimeToDate(map.get("updated_at").toString());
            totalVotesCount = Integer.parseInt(map.get("votes_count").toString());
            helpfulVotesCount = Integer.parseInt(map.get("helpful_votes_count").toString());
            isDeleted = Boolean.parseBoolean(map.get("deleted").toString());
            score = Float.parseFloat(map.get("quality_score").toString());
            try {
                includedLinks = UtilitiesHelper.getMapOfJSonInStringKeys(new JSONObject(map.get("included_links").toString()));
            } catch (JSONException e) {
                includedLinks = null;
            }
            postID = map.get("post_id").toString();
            answerID = map.get("answer_id").toString();
            commentID = map.get("comment_id").toString();
            questionID = map.get("question_id").toString();
            userID = map.get("user_id").toString();
            isClosed = Boolean.parseBoolean(map.get("closed").toString());
            closedReason = map.get("closed_reason").toString();
            abusedReportCount = Integer.parseInt(map.get("abuse_reports_count").toString());
            isLockedScore = Boolean.parseBoolean(map.get("locked_score").toString());
            privateConversationCount = Integer.parseInt(map.get("private_conversations_count").toString());
            // Starts false, so a media_item that is null, empty, "{}" or fails to parse leaves the
            // item marked absent.
            hasMediaItem = false;

            // For example, "{}" is skipped, while {"large_url":"L"} sets hasMediaItem and the
            // large URL "L". The medium and small URLs stay null because those keys are absent.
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
                    // hasMediaItem is still false here, because it is set only after the JSON has
                    // been converted to a map.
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
     * Sets null references, zero counts and false flags; the map constructor calls it only when
     * given a null map.
     */
    private void initializeToNull() {
        uniqueID = null;
        userInfo = null;
        createdDate = null;
        totalVotesCount = 0;
        helpfulVotesCount = 0;
        isDeleted = false;
        score = 0;
        includedLinks = null;
        updatedDate = null;
        questionID = null;
        userID = null;
        isClosed = false;
        closedReason = null;
        abusedReportCount = 0;
        isLockedScore = false;
        privateConversationCount = 0;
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

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * The int field is autoboxed, so this getter and the one below never return null.
     */
    public Integer getTotalVotesCount() {
        return totalVotesCount;
    }

    public Integer getHelpfulVotesCount() {
        return helpfulVotesCount;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isSuggestion() {
        return isSuggestion;
    }

    public float getScore() {
        return score;
    }

    public Map<String, String> getIncludedLinks() {
        return includedLinks;
    }

    public String getPostId() {
        return postID;
    }

    public String getCommentId() {
        return commentID;
    }

    public String getAnswerId() {
        return answerID;
    }

    public String getContent() {
        return content;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getQuestionID() {
        return questionID;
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

    public String getUserID() {
        return userID;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public String getClosedReason() {
        return closedReason;
    }

    public int getAbusedReportCount() {
        return abusedReportCount;
    }

    public boolean isLockedScore() {
        return isLockedScore;
    }

    public int getPrivateConversationCount() {
        return privateConversationCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the Parcel layout that the private constructor reads, so a field added or moved here
     * must change there at the same position. userInfo and the dates go through writeValue, so
     * their types must be ones Parcel.writeValue accepts.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(uniqueID);
        out.writeString(content);
        out.writeValue(userInfo);
        out.writeValue(createdDate);
        out.writeValue(updatedDate);
        out.writeInt(totalVotesCount);
        out.writeInt(helpfulVotesCount);
        out.writeValue(isDeleted);
        out.writeFloat(score);
        out.writeString(postID);
        out.writeString(answerID);
        out.writeString(commentID);
        out.writeString(questionID);
        out.writeString(userID);
        out.writeValue(isClosed);
        out.writeString(closedReason);
        out.writeInt(abusedReportCount);
        out.writeValue(isLockedScore);
        out.writeInt(privateConversationCount);
        out.writeString(largeImageURLString);
        out.writeString(mediumImageURLString);
        out.writeString(smallImageURLString);
        out.writeValue(hasMediaItem);
        writeMapToParcel(includedLinks, out);
    }

    /**
     * Splits the map into a key list and a value list written one after the other; readParcelToMap
     * pairs them by index, which relies on keySet and values iterating in the same order. A null
     * or empty map writes two empty lists. For example, {a=1, b=2} can give keys [a, b] and values
     * [1, 2].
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
     * Reads the two lists in the order they were written and zips them by index. Both lists are
     * created here, so the null check always passes. The result is a map, empty when nothing was
     * written, which means a null includedLinks comes back as an empty map.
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


}
