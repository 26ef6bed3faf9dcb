package com.solberix.tracker.social.activity;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public call builds its URL, wraps the caller's callback in a main-looper handler and starts
 * a PerformNetworkRequest. The request is returned so callers can keep it and later pass it to
 * cancelNetworkRequest. Every callback is tagged with the method's own name, and a failure always
 * passes null as its value.
 */
public class SocialWebServiceManager {
    /**
     * Both values are computed once when the class loads. Paths are appended with no separator, so
     * the host must end in "/". For a host "h/" and commentID "42", joinCommentWithID requests
     * "h/api/v2/comments/42/join.json".
     */
    private static String hostServer = getHostServer();
    private static String PTWEBSERVICE_BUCKET = getBucket();


    /**


     This method is used to join the comment

     @param commentID Id of the comment that peer needs to join
     @param callbackAssigned assigned callback block
     @return newly created PerformNetworkRequest instance
     */
    public static PerformNetworkRequest joinCommentWithID(String commentID,
                                                           SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("api/v2/comments/%s/join.json", commentID);
        String urlString = hostServer + qParams;
        // The handler is bound to the main looper, so handleMessage and every callback below run
        // on the UI thread, whichever thread started the request.
        SocialWebServiceHandler joinCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A cancelled request ends silently: neither requestComplete nor requestFailed is
                // called, so callers must not wait for a callback after cancelling.
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    // Only exactly 200 counts as success. Other 2xx codes and a null response both
                    // take the failure branch.
                    if (resp != null && resp.getStatusCode() ==200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null, "joinCommentWithID");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "joinCommentWithID");
                        }
                    }
                }
            }
        };
        // The callback is attached before execute, so the handler already holds it when the
        // response is posted.
        joinCommentWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(joinCommentWithIDHandler);
        // No parameters are sent. The last argument names the request and matches the tag given to
        // the callbacks.
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "joinCommentWithID"));
        return netRequest;
    }

    /**
     * Joins the post with the given id via POST. The callback value is null on both success and
     * failure.
     */
    public static PerformNetworkRequest joinPostWithID(String postID,
                                                          SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("api/v2/posts/%s/join.json", postID);
        String urlString = hostServer + qParams;
        SocialWebServiceHandler joinPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null, "joinPostWithID");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "joinPostWithID");
                        }
                    }
                }
            }
        };
        joinPostWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(joinPostWithIDHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "joinPostWithID"));
        return netRequest;
    }

    /**
     * Leaves the answer with the given id via POST. Only a 200 reply counts as success.
     */
    public static PerformNetworkRequest leaveAnswerWithID(String answerID,
                                                         SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("api/v2/answers/%s/leave.json", answerID);
        String urlString = hostServer + qParams;
        SocialWebServiceHandler leaveAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null, "leaveAnswerWithID");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "leaveAnswerWithID");
                        }
                    }
                }
            }
        };
        leaveAnswerWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(leaveAnswerWithIDHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "leaveAnswerWithID"));
        return netRequest;
    }

    /**
     * Leaves the comment with the given id via POST. The callback receives no value.
     */
    public static PerformNetworkRequest leaveCommentWithID(String commentID,
                                                          SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("api/v2/comments/%s/leave.json", commentID);
        String urlString = hostServer + qParams;
        SocialWebServiceHandler leaveCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null, "leaveCommentWithID");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "leaveCommentWithID");
                        }
                    }
                }
            }
        };
        leaveCommentWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(leaveCommentWithIDHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "leaveCommentWithID"));
        return netRequest;
    }

    /**
     * Leaves the post with the given id via POST. The callback receives no value.
     */
    public static PerformNetworkRequest leavePostWithID(String postID,
                                                           SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("api/v2/posts/%s/leave.json", postID);
        String urlString = hostServer + qParams;
        SocialWebServiceHandler leavePostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null, "leavePostWithID");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "leavePostWithID");
                        }
                    }
                }
            }
        };
        leavePostWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(leavePostWithIDHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "leavePostWithID"));
        return netRequest;
    }

    /**


     This method is used to get all the blocked users

     @param callbackAssigned assigned callback block
     @return newly created PerformNetworkRequest instance
     */
    public static PerformNetworkRequest getBlockedUsers(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("users/blocked_users.json");
        String urlString = hostServer + qParams;
        SocialWebServiceHandler getBlockedUsersHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        // The list keeps the server's order. Each element's "user" object becomes
                        // one SocialUserProfile.
                        ArrayList<SocialUserProfile> blockedUsers = new ArrayList<>();
                        JSONArray response = resp.getArrayResponse();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // An element that getJSONObject cannot read as an object throws
                                // JSONException, so that entry is skipped and the loop goes on.
                                // The "user" lookup uses optJSONObject, which yields null instead
                                // of throwing when the key is missing.
                                Map<Object, Object> map = SocialWebServiceManager.getMapOfJSonObject(response.getJSONObject(i).optJSONObject("user"));
                                SocialUserProfile userProfile = new SocialUserProfile(map);
                                blockedUsers.add(userProfile);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty array still completes, with an empty list. Skipped entries only
                        // make the list shorter.
                        if (getCallback()!=null) {
                            getCallback().requestComplete(blockedUsers, "getBlockedUsers");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "getBlockedUsers");
                        }
                    }
                }
            }
        };
        getBlockedUsersHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(getBlockedUsersHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "GET", "getBlockedUsers"));
        return netRequest;
    }

    /**
     This method is used  to fetch all the notifications
     @param callbackAssigned assigned callback block
     @return newly created PerformNetworkRequest instance
     */
    public static PerformNetworkRequest fetchNotifications(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("users/notifications.json");
        String urlString = hostServer + qParams;
        SocialWebServiceHandler fetchNotificationsHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        // The result is read through "add_data", then "notifications", then
                        // "unread_conversations".
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        JSONObject notifications = (JSONObject) o.optJSONObject("notifications");
                        JSONObject obj = (JSONObject) notifications.optJSONObject("unread_conversations");
                        // Each section is a map of string keys to string values, built from the
                        // matching object under "unread_conversations".
                        Map<String, String> postsCount = UtilitiesHelper.getMapOfJSonInStringKeys(obj.optJSONObject("posts"));
                        Map<String, String> answersCount = UtilitiesHelper.getMapOfJSonInStringKeys(obj.optJSONObject("answers"));
                        Map<String, String> commentsCount = UtilitiesHelper.getMapOfJSonInStringKeys(obj.optJSONObject("comments"));

                        // Only the sections that converted to a non-null map are added. A consumer
                        // must expect any of "posts", "answers" or "comments" to be absent, and
                        // the map may be empty.
                        Map<String, Map<String, String>> data = new HashMap<>();
                        if (postsCount!=null) {
                            data.put("posts", postsCount);
                        }
                        if (answersCount!=null) {
                            data.put("answers", answersCount);
                        }
                        if (commentsCount!=null) {
                            data.put("comments", commentsCount);
                        }
                        if (getCallback()!=null) {
                            getCallback().requestComplete(data, "fetchNotifications");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "fetchNotifications");
                        }
                    }
                }
            }
        };
        fetchNotificationsHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchNotificationsHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "GET", "fetchNotifications"));
        return netRequest;
    }

    /**
     * Fetches the service description from hostServer. On success the callback gets a string map.
     */
    public static PerformNetworkRequest checkLatestServiceVersion(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String qParams = String.format("service_desc.json");
        String urlString = hostServer + qParams;
        SocialWebServiceHandler checkLatestServiceVersionHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        Map<Object, Object> body = resp.getBody();
                        // This is the only call here that treats a 200 reply with a null body as a
                        // failure. The others go on and read from the body directly.
                        if (body != null) {
                            JSONObject o = (JSONObject) body.get("add_data");
                            // The completed value is the flat string map of "service_description"
                            // taken from "add_data".
                            Map<String, String> data = UtilitiesHelper.getMapOfJSonInStringKeys(o.optJSONObject("service_description"));
                            if (getCallback() != null) {
                                getCallback().requestComplete(data, "checkLatestServiceVersion");
                            }
                        } else {
                            if (getCallback() != null) {
                                getCallback().requestFailed(null, "checkLatestServiceVersion");
                            }
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "checkLatestServiceVersion");
                        }
                    }
                }
            }
        };
        checkLatestServiceVersionHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(checkLatestServiceVersionHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "GET", "checkLatestServiceVersion"));
        return netRequest;
    }

    /**
     * Fetches the service status document. On success the callback gets the string map under
     * "service_status".
     */
    public static PerformNetworkRequest checkServiceStatus(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String urlString = String.format("http://s3-us-west-2.amazonaws.com/%s-status/service_status.json",PTWEBSERVICE_BUCKET);
        SocialWebServiceHandler checkLatestServiceStatusHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        Map<String, String> data = UtilitiesHelper.getMapOfJSonInStringKeys(o.optJSONObject("service_status"));
                        if (getCallback()!=null) {
                            getCallback().requestComplete(data, "checkServiceStatus");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "checkServiceStatus");
                        }
                    }
                }
            }
        };
        checkLatestServiceStatusHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(checkLatestServiceStatusHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "GET", "checkServiceStatus"));
        return netRequest;
    }

    /**
     * A null list does nothing. Each request is cancelled with cancel(true), but the list itself
     * is left as it is, so the caller still holds the cancelled requests.
     */
    public static void cancelNetworkRequest(ArrayList<PerformNetworkRequest> requests) {
        if (requests !=null) {
            for (int i = 0; i < requests.size(); i++) {
                PerformNetworkRequest req = requests.get(i);
                Log.d("SocialWebServiceManager", "cancelNetworkRequest");
                req.cancel(true);
            }
        }
    }

    /**
     * Removes the feed's conversation from the user's chat feed. Which id is sent depends on the
     * feed's content type.
     */
    public static PerformNetworkRequest unsubscribeFromChatsFeedWithEntry(SocialFeed feed,
                                                                             SocialWebServiceManagerCallback callback) {

        String contentID = feed.getSourceId();
        // Comment and answer entries are removed by their target id, while other types keep their
        // source id. Changing this sends the wrong id for those two types.
        if ((feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) ||
                (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE)) {
            contentID = feed.getTargetId();
        }
        // The server receives the content type as the integer from getIntOfContentType, not the
        // enum name.
        int contentTypeInInt = feed.getIntOfContentType(feed.getContentType());
        // The content type and id go into the query string as "content_type" and "content_id".
        String urlString = hostServer + String.format("users/remove_chat_feed.json?content_type=%d&content_id=%s", contentTypeInInt, contentID);
        SocialWebServiceHandler unsubscribeFromChatsFeedWithEntryHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null, "unsubscribeFromChatsFeedWithEntry");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "unsubscribeFromChatsFeedWithEntry");
                        }
                    }
                }
            }
        };

        unsubscribeFromChatsFeedWithEntryHandler.setSocialWebServiceManagerCallback(callback);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(unsubscribeFromChatsFeedWithEntryHandler);
        // DELETE with no body: both values travel only in the query string built above.
        netRequest.execute(new SocialHttpClient(urlString, null, "DELETE", "unsubscribeFromChatsFeedWithEntry"));
        return netRequest;

    }

    /**
     This method is used to fetch closed posts FAQ
     */
    public static PerformNetworkRequest getClosedPostsFAQ(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        String urlString =  hostServer + String.format("closed_posts_faq.json");
        SocialWebServiceHandler getClosedPostsFAQHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        // The FAQ text is the "body" string of "closed_posts_faq".
                        JSONObject obj = (JSONObject) o.optJSONObject("closed_posts_faq");
                        String faq ="";
                        try {
                            faq = obj.getString("body");
                        } catch (JSONException e) {
                            // a missing body leaves the FAQ empty
                        }
                        // Completion happens even when "body" was missing, in which case the
                        // callback receives "".
                        if (getCallback()!=null) {
                            getCallback().requestComplete(faq, "getClosedPostsFAQ");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "getClosedPostsFAQ");
                        }
                    }
                }
            }
        };
        getClosedPostsFAQHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(getClosedPostsFAQHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "GET", "getClosedPostsFAQ"));
        return netRequest;
    }

    /**


     This method is used to mark a post as answered

     @param postID Id of the post you need to mark as answered
     @param callbackAssigned assigned callback block
     @return newly created PerformNetworkRequest instance
     */
    public static PerformNetworkRequest markPostAsAnswered(String postID,
                                                           SocialWebServiceManagerCallback callbackAssigned) {
        String params = null;
        String urlString = hostServer + String.format("api/v2/posts/%s/mark_answered.json", postID);
        SocialWebServiceHandler markPostAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    // Success here is 201, not the 200 the other calls check, so a 200 reply from
                    // this endpoint is reported through requestFailed.
                    if (resp != null && resp.getStatusCode() == 201) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        // The reply's "post" object is logged, then its "answered" flag is read.
                        JSONObject obj = (JSONObject) o.optJSONObject("post");
                        Log.d("SocialWebServiceManager","obj->"+obj);
                        // optBoolean gives false when "answered" is missing, so a 201 reply can
                        // still complete with false. Callers must read the boolean rather than
                        // treat requestComplete alone as "marked".
                        boolean answered = obj.optBoolean("answered");
                        if (getCallback()!=null) {
                            Log.d("SocialWebServiceManager","markAsAnswered");

                            getCallback().requestComplete(answered, "markPostAsAnswered");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "markPostAsAnswered");
                        }
                    }
                }
            }
        };
        markPostAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(markPostAsAnsweredHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markPostAsAnswered"));
        return netRequest;
    }

    /**


     This method is used to mark an answer as answered

     @param postID String value of the answer's ID
     @param callbackAssigned assigned callback block
     @return newly created PerformNetworkRequest instance
     */
    public static PerformNetworkRequest markAnswerAsAnswered(String postID,
                                                        SocialWebServiceManagerCallback callbackAssigned) {
        String params = null;
        String urlString = hostServer + String.format("api/v2/answers/%s/mark_answered.json", postID);
        SocialWebServiceHandler markAnswerAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    // Success is 201 as in markPostAsAnswered, and any other status, 200 included,
                    // goes to requestFailed.
                    if (resp != null && resp.getStatusCode() == 201) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        // For answers the flag is read from the "answer" object, not "post".
                        JSONObject obj = (JSONObject) o.optJSONObject("answer");
                        Log.d("SocialWebServiceManager","obj->"+obj);
                        // The callback gets the server's "answered" flag, which is false when the
                        // key is absent.
                        boolean answered = obj.optBoolean("answered");
                        if (getCallback()!=null) {
                            getCallback().requestComplete(answered, "markAnswerAsAnswered");
                        }
                    }
                    else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "markAnswerAsAnswered");
                        }
                    }
                }
            }
        };
        markAnswerAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(markAnswerAsAnsweredHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markAnswerAsAnswered"));
        return netRequest;
    }
}
