package com.solberix.tracker.social.activity;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Static methods that build and start network requests for user profiles, follows, blocks,
// conversations and abuse reports, and the response handlers that go with them.
public class SocialWebServiceManager {
    
    /**
     * Read once when the class loads. Every path below is appended to it directly, so the value
     * has to end with the separator the paths expect.
     */
    private static String       hostServer = getHostServer();

    /**
     * Sends a PUT to users/me.json. With image info, the request is built as "PUT_IMAGE" and
     * carries the image plus formatToServerReadable(userInfo). Without image info, a plain PUT
     * carries setupUserInfoForRequest(userInfo), and the body is null when userInfo is null. On a
     * 200 the callback gets the profile parsed from add_data.response.
     */
    public static PerformNetworkRequest updateUserWithInfo(Map<String,String> userInfo, Map<String, Object> userImageInfo, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + "users/me.json";
        SocialHttpClient client = null;

        if(userImageInfo != null){
            // The second argument stays null here because the image variant takes its data from
            // the two setters below, not from a body string.
            client = new SocialHttpClient(urlString, null, "PUT_IMAGE", "updateUserWithInfo");
            client.setImageParams(userImageInfo);
            client.setUserParams(formatToServerReadable(userInfo));
        } else {
            String finalUpdateString = null;
            if(userInfo != null){
                finalUpdateString = setupUserInfoForRequest(userInfo);
            }
            client = new SocialHttpClient(urlString, finalUpdateString, "PUT", "updateUserWithInfo");
        }


        SocialWebServiceHandler updateUserImageWithInfoHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A cancelled request is dropped silently, so the callback hears neither
                // requestComplete nor requestFailed.
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {

                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    // Only a 200 counts as success. A null response or any other status goes to
                    // requestFailed with null, so the caller never sees the status code.
                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        // The add_data entry is cast to JSONObject. This endpoint nests the
                        // profile under "response", while follow, unfollow, block, unblock and
                        // profile fetches nest it under "user".
                        JSONObject obj = (JSONObject) resp.getBody().get("add_data");

                        // optJSONObject returns null when "response" is missing or is not an
                        // object, and that null goes straight on to getMapOfJSonObject.
                        obj = obj.optJSONObject("response");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        // The callback is looked up when the response arrives, not when the
                        // request starts, so it can be cleared on the handler in between.
                        if(getCallback() != null){
                            // The second argument is the method name, so one callback object can
                            // tell which request finished.
                            getCallback().requestComplete(sUser, "updateUserWithInfo");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "updateUserWithInfo");
                        }
                    }
                }
            }
        };

        updateUserImageWithInfoHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(updateUserImageWithInfoHandler);
        netRequest.execute(client);

        return netRequest;
    }

    /**
     * The filter=1 query is always sent; the caller cannot change it.
     */
    public static PerformNetworkRequest fetchAnswersFeedForUserID(final String userID, final SocialWebServiceManagerCallback callback) {

        String filterParam = "?filter=1";

        // userID is inserted into the path as given, without URL encoding.
        String urlString = hostServer + String.format("users/%s/all_answers.json%s", userID, filterParam);
        SocialHttpClient client = new SocialHttpClient(urlString, null, "GET", "fetchAnswersFeedForUserID");

        SocialWebServiceHandler fetchAnswersFeedForUserIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        ArrayList<SocialFeed> myFeeds = new ArrayList<>();
                        JSONObject objData = (JSONObject)resp.getBody().get("add_data");
                        try {
                            // Paging fields are read only to make sure they are present
                            objData.getInt("next");
                            // A missing next or next_date throws here, and the whole feed is then
                            // reported as null.
                            objData.getString("next_date");
                            JSONArray feedItems = objData.getJSONArray("feed_items");

                            int length = feedItems.length();
                            for (int i=0; i < length; i++) {
                                JSONObject obj = feedItems.getJSONObject(i);
                                Map<Object, Object> data = getMapOfJSonObject(obj);

                                SocialFeed f =  new SocialFeed(data);
                                // Only items whose content type maps to a number below 6 are kept.
                                // Any other item is skipped without failing the list.
                                if (f != null && f.getIntOfContentType(f.getContentType()) < 6){
                                    myFeeds.add(f);
                                }
                            }

                        } catch (Exception e) {
                            myFeeds = null;
                        }

                        if(getCallback() != null){
                            getCallback().requestComplete(myFeeds, "fetchAnswersFeedForUserID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "fetchAnswersFeedForUserID");
                        }
                    }
                }
            }
        };

        fetchAnswersFeedForUserIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchAnswersFeedForUserIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest getFollowingForUserWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/following.json", userID);
        SocialHttpClient client = new SocialHttpClient(urlString, null, "GET", "getFollowingForUserWithID");

        SocialWebServiceHandler getFollowingForUserWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        ArrayList<SocialUserProfile> followingList = new ArrayList<>();
                        // The following list is a top-level JSON array, not wrapped in add_data.
                        // Each entry holds its profile under "user".
                        JSONArray response = resp.getArrayResponse();

                        for (int i=0; i<response.length(); i++)
                        {
                            // The try sits inside the loop, but a failure on any entry still nulls
                            // the whole list and stops. The caller then gets requestComplete with
                            // null, not a partial list.
                            try {
                                JSONObject entry = response.getJSONObject(i);
                                JSONObject obj = entry.optJSONObject("user");
                                Map<Object, Object> data = getMapOfJSonObject(obj);

                                SocialUserProfile sUser =  new SocialUserProfile(data);
                                followingList.add(sUser);

                            } catch (JSONException jE) {
                                followingList = null;
                                break;
                            }
                        }

                        if(getCallback() != null){
                            getCallback().requestComplete(followingList, "getFollowingForUserWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "getFollowingForUserWithID");
                        }
                    }
                }
            }
        };

        getFollowingForUserWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(getFollowingForUserWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest unfollowUserWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/unfollow.json", userID);
        // The POST has no body; the target user is named only in the path. On a 200 the callback
        // gets that user's profile from add_data.user.
        SocialHttpClient client = new SocialHttpClient(urlString, null, "POST", "unfollowUserWithID");

        SocialWebServiceHandler unfollowUserWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        JSONObject obj = (JSONObject)resp.getBody().get("add_data");

                        obj = obj.optJSONObject("user");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        if(getCallback() != null){
                            getCallback().requestComplete(sUser, "unfollowUserWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "unfollowUserWithID");
                        }
                    }
                }
            }
        };

        unfollowUserWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(unfollowUserWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest followUserWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/follow.json", userID);
        // Same shape as unfollow: a POST with no body, answered with add_data.user.
        SocialHttpClient client = new SocialHttpClient(urlString, null, "POST", "followUserWithID");

        SocialWebServiceHandler followUserWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        JSONObject obj = (JSONObject)resp.getBody().get("add_data");

                        obj = obj.optJSONObject("user");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        if(getCallback() != null){
                            getCallback().requestComplete(sUser, "followUserWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "followUserWithID");
                        }
                    }
                }
            }
        };

        followUserWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(followUserWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest getFollowersForUserWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/followers.json", userID);
        SocialHttpClient client = new SocialHttpClient(urlString, null, "GET", "getFollowersForUserWithID");

        SocialWebServiceHandler getFollowersForUserWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        // Despite the variable name, this list holds followers. Parsing works as
                        // in getFollowingForUserWithID: one bad entry nulls the whole list.
                        ArrayList<SocialUserProfile> followingList = new ArrayList<>();
                        JSONArray response = resp.getArrayResponse();
                        for (int i=0; i<response.length(); i++)
                        {
                            try {

                                JSONObject entry = response.getJSONObject(i);
                                JSONObject obj = entry.optJSONObject("user");
                                Map<Object, Object> data = getMapOfJSonObject(obj);

                                SocialUserProfile sUser =  new SocialUserProfile(data);
                                followingList.add(sUser);

                            } catch (JSONException jE) {
                                followingList = null;
                                break;
                            }
                        }

                        if(getCallback() != null){
                            getCallback().requestComplete(followingList, "getFollowersForUserWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "getFollowersForUserWithID");
                        }
                    }
                }
            }
        };

        getFollowersForUserWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(getFollowersForUserWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest fetchUserProfileWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/profile.json", userID);
        SocialHttpClient client = new SocialHttpClient(urlString, null, "GET", "fetchUserProfileWithID");

        SocialWebServiceHandler fetchUserProfileWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        JSONObject obj = (JSONObject)resp.getBody().get("add_data");

                        obj = obj.optJSONObject("user");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        if(getCallback() != null){
                            getCallback().requestComplete(sUser, "fetchUserProfileWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "fetchUserProfileWithID");
                        }
                    }
                }
            }
        };

        fetchUserProfileWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchUserProfileWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest getRelationshipWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/relationship.json", userID);
        SocialHttpClient client = new SocialHttpClient(urlString, null, "GET", "getRelationshipWithID");

        SocialWebServiceHandler getRelationshipWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        JSONObject obj = (JSONObject)resp.getBody().get("add_data");
                        // There is no model object here. The caller gets add_data as a raw map and
                        // has to know its keys.
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        if(getCallback() != null){
                            getCallback().requestComplete(data, "getRelationshipWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "getRelationshipWithID");
                        }
                    }
                }
            }
        };

        getRelationshipWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(getRelationshipWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest blockUserWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/block.json", userID);
        // A POST with no body. The response is parsed as add_data.user, like follow.
        SocialHttpClient client = new SocialHttpClient(urlString, null, "POST", "blockUserWithID");

        SocialWebServiceHandler blockUserWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        JSONObject obj = (JSONObject)resp.getBody().get("add_data");

                        obj = obj.optJSONObject("user");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        if(getCallback() != null){
                            getCallback().requestComplete(sUser, "blockUserWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "blockUserWithID");
                        }
                    }
                }
            }
        };

        blockUserWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(blockUserWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    public static PerformNetworkRequest unblockUserWithID(final String userID, final SocialWebServiceManagerCallback callback) {

        String urlString = hostServer + String.format("users/%s/unblock.json", userID);
        // A POST with no body. The response is parsed as add_data.user, like block.
        SocialHttpClient client = new SocialHttpClient(urlString, null, "POST", "unblockUserWithID");

        SocialWebServiceHandler unblockUserWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        JSONObject obj = (JSONObject)resp.getBody().get("add_data");

                        obj = obj.optJSONObject("user");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        if(getCallback() != null){
                            getCallback().requestComplete(sUser, "unblockUserWithID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "unblockUserWithID");
                        }
                    }
                }
            }
        };

        unblockUserWithIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(unblockUserWithIDHandler);
        netRequest.execute(client);

        return netRequest;
    }

    /**
     * maxDate null asks for the first page. Otherwise it is added as max_date, without encoding.
     * For example, maxDate "X" gives "?filter=1&max_date=X".
     */
    public static PerformNetworkRequest fetchConversationsForUserID(final String userID, final String maxDate, final SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        String qParam = "?filter=1";
        if(maxDate != null){
            qParam = String.format("%s&max_date=%s", qParam, maxDate);
        }

        // Unlike the user endpoints above, this path sits under api/v2.
        String urlString = hostServer + String.format("api/v2/users/%s/conversations.json%s", userID, qParam);
        SocialWebServiceHandler fetchConversationsForUserIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        ArrayList<SocialConversation> conversations = new ArrayList<>();
                        boolean shouldLoadMore = false;
                        String lastDate = null;
                        JSONObject objData = (JSONObject)resp.getBody().get("add_data");

                        try {

                            // Only a next value of exactly 1 sets shouldLoadMore; any other number
                            // leaves it false.
                            int next = objData.getInt("next");
                            if(next == 1){
                                shouldLoadMore = true;
                            } else {
                                shouldLoadMore = false;
                            }

                            // next_date comes back to the caller under lastDate. Since maxDate is
                            // the way into a later page, this is the value a follow-up call would
                            // carry.
                            lastDate = objData.getString("next_date");

                            JSONArray conversationsItems = objData.getJSONArray("conversations");

                            int length = conversationsItems.length();
                            for (int i=0; i < length; i++) {
                                JSONObject obj = conversationsItems.getJSONObject(i);
                                // Each array element wraps the actual conversation under
                                // "conversation".
                                obj = obj.optJSONObject("conversation");
                                Map<Object, Object> convoMap = getMapOfJSonObject(obj);
                                SocialConversation sConversation =  new SocialConversation(convoMap);
                                conversations.add(sConversation);
                            }

                        } catch (Exception e) {
                            // Only the list is cleared. shouldLoadMore and lastDate keep whatever
                            // was parsed before the failure. So a response with next and next_date
                            // but no conversations array still reports paging data alongside a
                            // null list.
                            conversations = null;
                        }

                        // The caller gets a map with "shouldLoadMore" (always present),
                        // "conversationsArray" (possibly null) and "lastDate" (only when next_date
                        // was read).
                        Map<Object, Object> data = new HashMap<Object, Object>();
                        data.put("shouldLoadMore", shouldLoadMore);
                        data.put("conversationsArray", conversations);
                        if(lastDate != null){
                            data.put("lastDate", lastDate);
                        }

                        if(getCallback() != null){
                            getCallback().requestComplete(data, "fetchConversationsForUserID");
                        }

                    } else {
                        if(getCallback() != null){
                            getCallback().requestFailed(null, "fetchConversationsForUserID");
                        }
                    }
                }
            }
        };

        fetchConversationsForUserIDHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchConversationsForUserIDHandler);
        netRequest.execute(new SocialHttpClient(urlString, null, "GET", "fetchConversationsForUserID"));

        return netRequest;
    }

    /**
     * methodPath is the full URL, and type is used both as the client tag and as the callback tag.
     * The body is form-encoded. For example, abuseType 3 with message "spam" gives
     * "abuse_report[abuse_type]=3&abuse_report[message]=spam".
     */
    private static PerformNetworkRequest reportAbuse(final String methodPath, int abuseType, String abuseMessage, final SocialWebServiceManagerCallback callback, final String type) throws UnsupportedEncodingException {


        String abuseReportMessage = "";
        // A null or empty message leaves the message field out completely rather than sending it
        // empty.
        if(abuseMessage != null && abuseMessage.length() > 0){
            abuseReportMessage = "&abuse_report[message]=" + URLEncoder.encode(abuseMessage, "UTF-8");
        }
        // Only the values are URL-encoded. The bracketed field names go out literally.
        String finalUserInfoString = "abuse_report[abuse_type]=" + URLEncoder.encode(""+abuseType, "UTF-8") + abuseReportMessage;


        SocialWebServiceHandler reportAbuseForHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    // Success here is 201, not 200 as in the other handlers, and requestComplete
                    // carries no data.
                    if ((resp != null) && (resp.getStatusCode() == 201)) {
                        if(getCallback() != null){
                            getCallback().requestComplete(null, type);
                        }

                    } else {
                        if(getCallback() != null){
                            // Unlike the other handlers, this one passes the response itself to
                            // requestFailed, so the caller can inspect the status. That response
                            // can still be null.
                            getCallback().requestFailed(resp, type);
                        }
                    }
                }
            }
        };

        reportAbuseForHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(reportAbuseForHandler);
        netRequest.execute(new SocialHttpClient(methodPath, finalUserInfoString, "POST", type));

        return netRequest;
    }

    /**
     * Uses the conversation-scoped abuse endpoint. The callback tag is
     * "reportAbuseForConversationWithID".
     */
    public static PerformNetworkRequest reportAbuseForConversationWithID(final String conversationID, int abuseType, String abuseMessage, final SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        String methodPath = hostServer + String.format("api/v2/conversations/%s/abuse_reports.json", conversationID);

        PerformNetworkRequest requestHandle = reportAbuse(methodPath, abuseType, abuseMessage, callback, "reportAbuseForConversationWithID");
        return requestHandle;
    }

    /**
     * Uses the post-scoped abuse endpoint. The callback tag is "reportAbuseForPostWithID".
     */
    public static PerformNetworkRequest reportAbuseForPostWithID(final String postID, int abuseType, String abuseMessage, final SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String methodPath = hostServer + String.format("api/v2/posts/%s/abuse_reports.json", postID);
        PerformNetworkRequest requestHandle = reportAbuse(methodPath, abuseType, abuseMessage, callback, "reportAbuseForPostWithID");
        return requestHandle;
    }

}
