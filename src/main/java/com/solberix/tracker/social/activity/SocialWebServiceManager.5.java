package com.solberix.tracker.social.activity;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialWebServiceManager {
    private static String hostServer = getHostServer();

    /**
     * Answer and comment reports differ only in the URL and the tag. The abuse type, message and
     * callback are passed on to reportAbuse as given.
     */
    public static PerformNetworkRequest reportAbuseForAnswerWithID(String answerID, int abuseType, String message, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        return reportAbuse(hostServer + String.format("api/v2/answers/%s/abuse_reports.json", answerID), abuseType, message, callback, "reportAbuseForAnswerWithID");
    }

    public static PerformNetworkRequest reportAbuseForCommentWithID(String commentID, int abuseType, String message, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        return reportAbuse(hostServer + String.format("api/v2/comments/%s/abuse_reports.json", commentID), abuseType, message, callback, "reportAbuseForCommentWithID");
    }

    public static PerformNetworkRequest addVoteForPostWithID(String postID, boolean helpful, SocialWebServiceManagerCallback callback) {
        // The ID goes into the path as it is, without URL encoding, so it must already be safe to
        // use in a path. A null ID becomes the text "null". The helpful flag picks the endpoint:
        // postID "42" with helpful false gives "api/v2/posts/42/down_vote.json".
        String urlString = hostServer + String.format("api/v2/posts/%s/%s.json", postID, helpful ? "up_vote" : "down_vote");
        // The handler is bound to the main looper, so handleMessage, and every callback it makes,
        // runs on the main thread wherever the request itself finishes.
        SocialWebServiceHandler addVoteForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // A cancelled request reports nothing: neither requestComplete nor requestFailed
                // is called.
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    // A vote succeeds only on status 201. Any other code, including 200, and a
                    // null response both end in requestFailed with a null payload.
                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 201) {
                        JSONObject postInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = postInfo.optJSONObject("post");

                        try {
                            Map<String, Integer> result = new HashMap<String, Integer>();
                            // Calling toString and then Integer.valueOf accepts a count stored as
                            // the JSON number 12 or as the string "12"; both give 12.
                            result.put("votes_count", Integer.valueOf(jsonObject.get("votes_count").toString()));
                            result.put("helpful_votes_count", Integer.valueOf(jsonObject.get("helpful_votes_count").toString()));
                            // getCallback is checked when the reply arrives, so a null callback
                            // simply drops the result.
                            if (getCallback() != null) {
                                getCallback().requestComplete(result, "addVoteForPostWithID");
                            }
                        } catch (JSONException e) {
                            if (getCallback() != null) {
                                getCallback().requestFailed(null,"addVoteForPostWithID");
                            }
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null,"addVoteForPostWithID");
                        }
                    }
                }
            }
        };
        // The callback is attached before execute, so it is already in place when any response is
        // handled.
        addVoteForPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(addVoteForPostWithIDHandler);
        // The last argument is the same tag that is handed back to the callback. A caller that
        // shares one callback across requests can tell the replies apart by it.
        pnr.execute(new SocialHttpClient(urlString, null, "POST", "addVoteForPostWithID"));

        return pnr;
    }

    /**
     * Same steps as addVoteForPostWithID, but the URL uses the answers path and the counts are
     * read from the "answer" object. Success still needs status 201.
     */
    public static PerformNetworkRequest addVoteForAnswerWithID(String answerID, boolean helpful, SocialWebServiceManagerCallback callback) {
        String urlString = hostServer + String.format("api/v2/answers/%s/%s.json", answerID, helpful ? "up_vote" : "down_vote");
        SocialWebServiceHandler addVoteForAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 201) {
                        JSONObject postInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = postInfo.optJSONObject("answer");

                        try {
                            Map<String, Integer> result = new HashMap<String, Integer>();
                            result.put("votes_count", Integer.valueOf(jsonObject.get("votes_count").toString()));
                            result.put("helpful_votes_count", Integer.valueOf(jsonObject.get("helpful_votes_count").toString()));
                            if (getCallback() != null) {
                                getCallback().requestComplete(result, "addVoteForAnswerWithID");
                            }
                        } catch (JSONException e) {
                            if (getCallback() != null) {
                                getCallback().requestFailed(null,"addVoteForAnswerWithID");
                            }
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "addVoteForAnswerWithID");
                        }
                    }
                }
            }
        };
        addVoteForAnswerWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(addVoteForAnswerWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, null, "POST", "addVoteForAnswerWithID"));

        return pnr;
    }

    /**
     * Same steps as addVoteForPostWithID, but the URL uses the comments path and the counts are
     * read from the "comment" object. Success still needs status 201.
     */
    public static PerformNetworkRequest addVoteForCommentWithID(String commentID, boolean helpful, SocialWebServiceManagerCallback callback) {
        String urlString = hostServer + String.format("api/v2/comments/%s/%s.json", commentID, helpful ? "up_vote" : "down_vote");
        SocialWebServiceHandler addVoteForCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 201) {
                        JSONObject commentInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = commentInfo.optJSONObject("comment");

                        try {
                            Map<String, Integer> result = new HashMap<String, Integer>();
                            result.put("votes_count", Integer.valueOf(jsonObject.get("votes_count").toString()));
                            result.put("helpful_votes_count", Integer.valueOf(jsonObject.get("helpful_votes_count").toString()));

                            if (getCallback() != null) {
                                getCallback().requestComplete(result, "addVoteForCommentWithID");
                            }
                        } catch (JSONException e) {
                            if (getCallback() != null) {
                                getCallback().requestFailed(null, "addVoteForCommentWithID");
                            }
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "addVoteForCommentWithID");
                        }
                    }
                }
            }
        };
        addVoteForCommentWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(addVoteForCommentWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, null, "POST", "addVoteForCommentWithID"));

        return pnr;
    }

    /**
     * Same steps as addVoteForPostWithID, but the URL uses the conversations path and the counts
     * are read from the "conversation" object. Success still needs status 201.
     */
    public static PerformNetworkRequest addVoteForConversationWithID(String conversationID, boolean helpful, SocialWebServiceManagerCallback callback) {
        String urlString = hostServer + String.format("api/v2/conversations/%s/%s.json", conversationID, helpful ? "up_vote" : "down_vote");
        SocialWebServiceHandler addVoteForConversationWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 201) {
                        JSONObject conversationInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = conversationInfo.optJSONObject("conversation");

                        try {
                            Map<String, Integer> result = new HashMap<String, Integer>();
                            result.put("votes_count", Integer.valueOf(jsonObject.get("votes_count").toString()));
                            result.put("helpful_votes_count", Integer.valueOf(jsonObject.get("helpful_votes_count").toString()));

                            if (getCallback() != null) {
                                getCallback().requestComplete(result, "addVoteForConversationWithID");
                            }
                        } catch (JSONException e) {
                            if (getCallback() != null) {
                                getCallback().requestFailed(null, "addVoteForConversationWithID");
                            }
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "addVoteForConversationWithID");
                        }
                    }
                }
            }
        };
        addVoteForConversationWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(addVoteForConversationWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, null, "POST", "addVoteForConversationWithID"));

        return pnr;
    }

    /**
     * The parameters come as (conversationID, commentID), but the path puts the comment first:
     * "api/v2/comments/{commentID}/conversations/{conversationID}.json". content must not be null,
     * because URLEncoder.encode rejects null.
     */
    public static PerformNetworkRequest editConversationForCommentWithID(String conversationID, String commentID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        // This is a form-encoded body. The bracketed key stays literal and only the value is
        // encoded. For example, content "a b&c" gives "conversation[content]=a+b%26c".
        String params = "conversation[content]=" + URLEncoder.encode(content, "UTF-8");

        String urlString = hostServer + String.format("api/v2/comments/%s/conversations/%s.json", commentID, conversationID);

        SocialWebServiceHandler editConversationForCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    // A cancellation here is logged, but, as in the other handlers, no callback is
                    // made.
                    if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
                        Log.d("SocialWebServiceManager", "editConversationForCommentWithID..cancelled");
                    } else {

                        SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                        // Edits succeed only on status 200, while votes need 201. Any other code,
                        // or a null response, ends in requestFailed with a null payload.
                        if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                            JSONObject conversationInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                            JSONObject jsonObject = conversationInfo.optJSONObject("conversation");

                            // The whole "conversation" object is turned into a map and wrapped, so
                            // the callback receives a SocialConversation rather than raw JSON.
                            SocialConversation conversation = new SocialConversation(UtilitiesHelper.getMapOfJSonObject(jsonObject));

                            if (getCallback() != null) {
                                getCallback().requestComplete(conversation, "editConversationForCommentWithID");
                            }
                        } else {
                            if (getCallback() != null) {
                                getCallback().requestFailed(null, "editConversationForCommentWithID");
                            }
                        }
                    }
                }
        };
        editConversationForCommentWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(editConversationForCommentWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, params, "PUT", "editConversationForCommentWithID"));

        return pnr;
    }

    /**
     * The parameters come as (conversationID, answerID), but the path puts the answer first:
     * "api/v2/answers/{answerID}/conversations/{conversationID}.json". content must not be null.
     */
    public static PerformNetworkRequest editConversationForAnswerWithID(String conversationID, String answerID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "conversation[content]=" + URLEncoder.encode(content, "UTF-8");

        String urlString = hostServer + String.format("api/v2/answers/%s/conversations/%s.json", answerID, conversationID);

        SocialWebServiceHandler editConversationForAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
                    // A cancellation is only logged; no callback is made.
                    Log.d("SocialWebServiceManager", "editConversationForAnswerWithIDHandler..cancelled");
                } else {

                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject conversationInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = conversationInfo.optJSONObject("conversation");

                        SocialConversation conversation = new SocialConversation(UtilitiesHelper.getMapOfJSonObject(jsonObject));

                        if (getCallback() != null) {
                            getCallback().requestComplete(conversation, "editConversationForAnswerWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "editConversationForAnswerWithID");
                        }
                    }
                }
            }
        };

        editConversationForAnswerWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(editConversationForAnswerWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, params, "PUT", "editConversationForAnswerWithID"));

        return pnr;
    }

    /**
     * The parameters come as (conversationID, postID), but the path puts the post first:
     * "api/v2/posts/{postID}/conversations/{conversationID}.json". content must not be null.
     */
    public static PerformNetworkRequest editConversationForPostWithID(String conversationID, String postID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "conversation[content]=" + URLEncoder.encode(content,"UTF-8");

        String urlString = hostServer + String.format("api/v2/posts/%s/conversations/%s.json", postID, conversationID);

        SocialWebServiceHandler editConversationForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
                    // A cancellation is only logged; no callback is made.
                    Log.d("SocialWebServiceManager", "editConversationForPostWithID..cancelled");
                } else {

                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject conversationInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = conversationInfo.optJSONObject("conversation");

                        SocialConversation conversation = new SocialConversation(UtilitiesHelper.getMapOfJSonObject(jsonObject));

                        if (getCallback() != null) {
                            getCallback().requestComplete(conversation,"editConversationForPostWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "editConversationForPostWithID");
                        }
                    }
                }
            }
        };

        editConversationForPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(editConversationForPostWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, params, "PUT", "editConversationForPostWithID"));

        return pnr;
    }

    /**
     * The group comes before the post in the path even though the parameters list postID first.
     * content is sent as the post title.
     */
    public static PerformNetworkRequest editPostsWithID(String postID, String groupID, int type, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        // type is sent in decimal, and encoding a decimal int leaves it unchanged. For example,
        // content "Hi there" with type 2 gives "post[title]=Hi+there&post[post_type]=2".
        String params = "post[title]=" + URLEncoder.encode(content,"UTF-8") + "&" + "post[post_type]=" + URLEncoder.encode(String.valueOf(type),"UTF-8");

        String urlString = hostServer + String.format("api/v2/groups/%s/posts/%s.json", groupID, postID);

        SocialWebServiceHandler editPostsWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject postInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = postInfo.optJSONObject("post");

                        // The callback receives the edited post wrapped as a SocialPost, built
                        // from the "post" object of the reply.
                        SocialPost post = new SocialPost(UtilitiesHelper.getMapOfJSonObject(jsonObject));

                        if (getCallback() != null) {
                            getCallback().requestComplete(post, "editPostsWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "editPostsWithID");
                        }
                    }
                }
            }
        };

        editPostsWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(editPostsWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, params, "PUT", "editPostsWithID"));

        return pnr;
    }

    /**
     * The parameters come as (answerID, postID), but the path puts the post first:
     * "api/v2/posts/{postID}/answers/{answerID}.json". content must not be null.
     */
    public static PerformNetworkRequest editAnswerForPostWithID(String answerID, String postID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "answer[content]=" + URLEncoder.encode(content,"UTF-8");

        String urlString = hostServer + String.format("api/v2/posts/%s/answers/%s.json", postID, answerID);

        SocialWebServiceHandler editAnswerForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject answersInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");
                        JSONObject jSONObject = answersInfo.optJSONObject("answer");

                        // The callback receives a SocialAnswer built from the "answer" object of
                        // the reply.
                        SocialAnswer answer = new SocialAnswer(UtilitiesHelper.getMapOfJSonObject(jSONObject));

                        if (getCallback() != null) {
                            getCallback().requestComplete(answer, "editAnswerForPostWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "editAnswerForPostWithID");
                        }
                    }
                }
            }
        };

        editAnswerForPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(editAnswerForPostWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, params, "PUT", "editAnswerForPostWithID"));

        return pnr;
    }

    /**
     * The parameters come as (commentID, postID), but the path puts the post first:
     * "api/v2/posts/{postID}/comments/{commentID}.json". content must not be null.
     */
    public static PerformNetworkRequest editCommentForPostWithID(String commentID, String postID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "comment[content]=" + URLEncoder.encode(content,"UTF-8");

        String urlString = hostServer + String.format("api/v2/posts/%s/comments/%s.json", postID, commentID);

        SocialWebServiceHandler editCommentForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject commentInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");
                        JSONObject jsonObject = commentInfo.optJSONObject("comment");

                        // The callback receives a SocialComment built from the "comment" object of
                        // the reply.
                        SocialComment comment = new SocialComment(UtilitiesHelper.getMapOfJSonObject(jsonObject));

                        if (getCallback() != null) {
                            getCallback().requestComplete(comment, "editCommentForPostWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "editCommentForPostWithID");
                        }
                    }
                }
            }
        };

        editCommentForPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(editCommentForPostWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, params, "PUT", "editCommentForPostWithID"));

        return pnr;
    }

    /**
     * The path nests the conversation under the comment, even though the parameters list
     * conversationID first. The request goes out as DELETE with no body.
     */
    public static PerformNetworkRequest deleteConversationForCommentWithID(String conversationID, String commentID, String content,SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String urlString = hostServer + String.format("api/v2/comments/%s/conversations/%s.json", commentID, conversationID);

        SocialWebServiceHandler deleteConversationForCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    // Only status 200 counts as success. No response body is read, so
                    // requestComplete always carries null, and callers get no object back.
                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null,"deleteConversationForCommentWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "deleteConversationForCommentWithID");
                        }
                    }
                }
            }
        };

        deleteConversationForCommentWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(deleteConversationForCommentWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, null, "DELETE", "deleteConversationForCommentWithID"));

        return pnr;
    }

    /**
     * The path nests the conversation under the answer, even though the parameters list
     * conversationID first. The request goes out as DELETE with no body.
     */
    public static PerformNetworkRequest deleteConversationForAnswerWithID(String conversationID, String answerID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        String urlString = hostServer + String.format("api/v2/answers/%s/conversations/%s.json", answerID, conversationID);

        SocialWebServiceHandler deleteConversationForAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    // Only status 200 counts as success, and requestComplete carries null because
                    // no response body is read.
                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        if (getCallback() != null) {
                            getCallback().requestComplete(null,"deleteConversationForAnswerWithID");
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().requestFailed(null, "deleteConversationForAnswerWithID");
                        }
                    }
                }
            }
        };

        deleteConversationForAnswerWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(deleteConversationForAnswerWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, null, "DELETE", "deleteConversationForAnswerWithID"));

        return pnr;
    }
}
