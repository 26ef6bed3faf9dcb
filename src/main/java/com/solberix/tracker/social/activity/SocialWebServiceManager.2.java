package com.solberix.tracker.social.activity;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Static request builders that fetch groups, posts, comments, answers and conversations,
 * and that fetch or add single items, each returning the started PerformNetworkRequest.
 */
public class SocialWebServiceManager {
	/**
	 * Read once when the class loads. Paths are appended with no separator, so this value must end
	 * with '/'.
	 */
	private static String hostServer = getHostServer();

	public static PerformNetworkRequest fetchGroupsWithCategoryID(String sID , SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// No parameters, so the GET carries no body.
		String params = null;
		String qParams = String.format("api/v2/group_categories/%s/groups.json", sID);
		
		String urlString = hostServer + qParams;
		// The handler is bound to the main looper, so callbacks run on the UI thread whichever
		// thread started the request.
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				// A cancelled request gets no callback at all, neither requestComplete nor
				// requestFailed.
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					// Only status 200 counts as success. Any other status, or no response, reports
					// requestFailed.
					if (resp != null && resp.getStatusCode() == 200){
						ArrayList<SocialGroup> groups = new ArrayList<SocialGroup>();

						try {
							// The groups endpoint returns a top-level array, and each element
							// wraps its fields under "group".
							JSONArray response = resp.getArrayResponse();
							for (int i = 0; i < response.length(); i++){
								JSONObject obj = (JSONObject) response.getJSONObject(i).getJSONObject("group");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialGroup group = new SocialGroup(map);
								groups.add(group);
							}
							// An empty array still completes, with an empty list.
							if (getCallback() != null)
								getCallback().requestComplete(groups, "fetchGroupsWithCategoryID");
						} catch (JSONException e) {
							// malformed response: no callback is made
						}
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "fetchGroupsWithCategoryID");
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		// The same handler receives the result, and its callback was set just before this.
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, params,"GET", "fetchGroupsWithCategoryID");
		// Starts the request at once. The running request is returned so the caller keeps hold of
		// it.
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}

	
	public static PerformNetworkRequest fetchPostsForGroupID(String groupID, String lastDate , SocialWebServiceManagerCallback callback)
	{
		// filter=1 is always present, so max_date can be appended with '&'. For groupID "12" and
		// lastDate "abc" the path is api/v2/groups/12/posts.json?filter=1&max_date=abc.
		String filter = "?filter=1";
		if (lastDate != null)
		{
			filter = String.format("%s&max_date=%s", filter, lastDate);
		}
		String urlString = hostServer + String.format("api/v2/groups/%s/posts.json%s", groupID, filter);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{

					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						ArrayList<SocialPost> postsArray = new ArrayList<SocialPost>();
						
						try {
							JSONObject obj = (JSONObject) resp.getBody().get("add_data");
        					
        					// getString("next_date") throws when the key is missing, so a page
        					// without next_date fails here before any post is parsed.
        					Log.d("SocialHttpClient", "obj->" + obj.getString("next_date"));
        					
							// shouldLoadMore is true only when "next" is exactly 1. getInt throws
							// when "next" is missing or not numeric.
							Boolean shouldLoadMore = obj.getInt("next") == 1;
                    		
                    		String lastDate = obj.getString("next_date");
                    		
                    		JSONArray posts = obj.getJSONArray("posts");
                    		
        					
							for (int i = 0; i < posts.length(); i++){
								JSONObject objPost = (JSONObject) posts.getJSONObject(i).getJSONObject("post");
								Map<Object,Object> map = getMapOfJSonObject(objPost);
								SocialPost post = new SocialPost(map);
								postsArray.add(post);
							}
							
							// Callers read the result by these keys: "shouldLoadMore" as a boxed
							// Boolean, "postsArray", and "lastDate".
							Map<Object, Object> data = new HashMap<Object, Object>();
							data.put("shouldLoadMore", shouldLoadMore.booleanValue());
							data.put("postsArray", postsArray);
							if (lastDate != null)
								data.put("lastDate", lastDate);
							
							if (getCallback() != null)
								getCallback().requestComplete(data, "fetchPostsForGroupID");
						} catch (Exception e) {
                            if (getCallback() != null)
                                getCallback().requestFailed(null, "fetchPostsForGroupID");
                        }
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "fetchPostsForGroupID");
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "fetchPostsForGroupID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest fetchCommentsForPostWithID(String postID, String lastDate , SocialWebServiceManagerCallback callback)
	{
		// Same query shape as posts: "?filter=1", plus "&max_date=<lastDate>" when a date is
		// given.
		String filter = "?filter=1";
		if (lastDate != null)
		{
			filter = String.format("%s&max_date=%s", filter, lastDate);
		}
		String urlString = hostServer + String.format("api/v2/posts/%s/comments.json%s", postID, filter);
		SocialWebServiceHandler  cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						ArrayList<SocialComment> commentsArray = new ArrayList<SocialComment>();
						
						try {
							JSONObject objData = (JSONObject) resp.getBody().get("add_data");
        					
        					// A missing next_date throws here, so the page fails before any
        					// comment is read.
        					Log.d("SocialHttpClient", "obj->" + objData.getString("next_date"));
        					
							Boolean shouldLoadMore = objData.getInt("next") == 1;
							            		
                    		String lastDate = objData.getString("next_date");
                    		
                    		JSONArray comments = objData.getJSONArray("comments");

							for (int i = 0; i < comments.length(); i++){
								JSONObject obj = (JSONObject) comments.getJSONObject(i).getJSONObject("comment");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialComment comment = new SocialComment(map);
								commentsArray.add(comment);
							}
							
							// Result keys are "shouldLoadMore", "commentsArray" and "lastDate".
							Map<Object, Object> data = new HashMap<Object, Object>();
							data.put("shouldLoadMore", shouldLoadMore.booleanValue());
							data.put("commentsArray", commentsArray);
							if (lastDate != null)
								data.put("lastDate", lastDate);
							
							if (getCallback() != null)
								getCallback().requestComplete(data, "fetchCommentsForPostWithID");
						} catch (JSONException e) {
        					 if (getCallback() != null)
        	                	getCallback().requestFailed(null, "fetchCommentsForPostWithID");
        				}
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "fetchCommentsForPostWithID");
					}
					
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "fetchCommentsForPostWithID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest fetchAnswersForPostID(String questionID, String lastDate , SocialWebServiceManagerCallback callback)
	{
		// Same query shape as posts. Without lastDate only "?filter=1" is sent.
		String filter = "?filter=1";
		if (lastDate != null)
		{
			filter = String.format("%s&max_date=%s", filter, lastDate);
		}

		String urlString = hostServer + String.format("api/v2/posts/%s/answers.json%s", questionID, filter);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						ArrayList<SocialAnswer> answersArray = new ArrayList<SocialAnswer>();
						
						try {
							JSONObject objData = (JSONObject) resp.getBody().get("add_data");
        					
        					// A missing next_date throws here, and the catch below makes no
        					// callback at all.
        					Log.d("SocialHttpClient", "obj->" + objData.getString("next_date"));
        					
							Boolean shouldLoadMore = objData.getInt("next") == 1;
							            		
                    		String lastDate = objData.getString("next_date");
                    		
                    		JSONArray answers = objData.getJSONArray("answers");

							for (int i = 0; i < answers.length(); i++){
								JSONObject obj = (JSONObject) answers.getJSONObject(i).getJSONObject("answer");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialAnswer answer = new SocialAnswer(map);
								answersArray.add(answer);
							}
							
							// Result keys are "shouldLoadMore", "answersArray" and "lastDate".
							Map<Object, Object> data = new HashMap<Object, Object>();
							data.put("shouldLoadMore", shouldLoadMore.booleanValue());
							data.put("answersArray", answersArray);
							if (lastDate != null)
								data.put("lastDate", lastDate);
							
							if (getCallback() != null)
								getCallback().requestComplete(data, "fetchAnswersForPostID");
        				} catch (JSONException e) {
        					// malformed response: no callback is made
        				}
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "fetchAnswersForPostID");
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "fetchAnswersForPostID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest fetchConversationsForPostID(String questionID, SocialWebServiceManagerCallback callback)
	{

		// Conversations on a post use the "posts" path segment.
		return fetchConversationsForPostType(questionID, callback, "posts", "fetchConversationsForPostID");
						
	}
	
	public static PerformNetworkRequest fetchConversationsForAnswerID(String answerID, SocialWebServiceManagerCallback callback)
	{

		// Conversations on an answer use the "answers" path segment.
		return fetchConversationsForPostType(answerID, callback, "answers", "fetchConversationsForAnswerID");
						
	}
	
	public static PerformNetworkRequest fetchConversationsForCommentID(String commentID, SocialWebServiceManagerCallback callback)
	{

		// Conversations on a comment use the "comments" path segment.
		return fetchConversationsForPostType(commentID, callback, "comments", "fetchConversationsForCommentID");
						
	}
	
	/**
	 * type is the path segment ("posts", "answers" or "comments"), and requestTitle is the name
	 * reported to the callback.
	 */
	private static PerformNetworkRequest fetchConversationsForPostType(String uniqueID, SocialWebServiceManagerCallback callback, String type, String requestTitle)
	{
		// Copied into a final local so the anonymous handler can capture it.
		final String requestName = requestTitle;

		String filter = "?filter=1";
		// For type "answers" and id "7" the path is api/v2/answers/7/conversations.json?filter=1.
		String urlString = hostServer + String.format("api/v2/%s/%s/conversations.json%s", type, uniqueID, filter);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						ArrayList<SocialConversation> conversationsArray = new ArrayList<SocialConversation>();
						
						try {
							JSONObject objData = (JSONObject) resp.getBody().get("add_data");
        					
							// This log line calls getString("next_date"), which throws when the
							// key is missing. A conversations page without next_date therefore
							// fails, even though the date is never used.
							Log.d("SocialHttpClient", "objData->" + objData.getString("next_date"));
						

                    		JSONArray conversations = objData.getJSONArray("conversations");

							for (int i = 0; i < conversations.length(); i++){
								JSONObject obj = (JSONObject) conversations.getJSONObject(i).getJSONObject("conversation");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialConversation conversation = new SocialConversation(map);
								// Keeps a conversation only when its score is above zero or the
								// current user wrote it; every other conversation is dropped from
								// the result. getUserInfo() must not be null here, or the catch
								// below turns the whole page into requestFailed.
								if (conversation.getScore()>0 || SocialEngine.isCurrentUser(conversation.getUserInfo().getUniqueID()))
									conversationsArray.add(conversation);
							}
							
							// Only the filtered list is returned. No paging flag or date is passed
							// on.
							Map<Object, Object> data = new HashMap<Object, Object>();
							data.put("conversationsArray", conversationsArray);
							
							if (getCallback() != null)
								getCallback().requestComplete(data, requestName);
						} catch (Exception e) {
						e.printStackTrace();
        	                if (getCallback() != null)
        	                	getCallback().requestFailed(null, requestName);
        				}
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, requestName);
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "fetchConversationsForCommentID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest getPostWithID(String pID, SocialWebServiceManagerCallback callback)
	{
		Log.d("SocialHttpClient", "getPostWithID");
		String urlString = hostServer + String.format("api/v2/posts/%s.json", pID);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						// A null body is reported as requestFailed instead of being parsed.
						Map<Object,Object> body = resp.getBody();
						if (body != null)
						{
							JSONObject obj = (JSONObject) body.get("post");
							Map<Object,Object> map = getMapOfJSonObject(obj);
							SocialPost post = new SocialPost(map);
							if (getCallback() != null)
								getCallback().requestComplete(post, "getPostWithID");
						}
						else
						{
							if (getCallback() != null)
								getCallback().requestFailed(null, "getPostWithID");
						}
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "getPostWithID");
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "getPostWithID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest getAnswerWithID(String sID, SocialWebServiceManagerCallback callback)
	{
		
		String urlString = hostServer + String.format("api/v2/answers/%s.json", sID);

		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						
						JSONObject obj = (JSONObject) resp.getBody().get("answer");
							
						Map<Object,Object> map = getMapOfJSonObject(obj);
						SocialAnswer answer = new SocialAnswer(map);
						if (getCallback() != null)
							getCallback().requestComplete(answer, "getAnswerWithID");
						
					}
					else if (getCallback() != null)
						getCallback().requestFailed(null, "getAnswerWithID");
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "getAnswerWithID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest getCommentWithID(String sID, SocialWebServiceManagerCallback callback)
	{
		String urlString = hostServer + String.format("api/v2/comments/%s.json", sID);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						JSONObject obj = (JSONObject) resp.getBody().get("comment");
						Map<Object,Object> map = getMapOfJSonObject(obj);
						SocialComment comment = new SocialComment(map);
						if (getCallback() != null)
							getCallback().requestComplete(comment, "getCommentWithID");
					}
					else if (getCallback() != null)
						getCallback().requestFailed(null, "getCommentWithID");
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", "getCommentWithID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest addPostsForGroupID(String groupID, String title, int type,Map<String, String> mediaInfo, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// URLEncoder form-encodes values, so a title "a b" is sent as post[title]=a+b. A null
		// title throws NullPointerException before any request starts.
		String params = "post[title]=" + URLEncoder.encode(title, "UTF-8") + "&post[post_type]=" + URLEncoder.encode(Integer.toString(type),"UTF-8");
		
		// When mediaInfo is given it must hold both "name" and "file_size". A missing value makes
		// encode throw NullPointerException.
		if (mediaInfo != null) {
			String imageFileName = (String) mediaInfo.get("name");
			String imageSize = (String) mediaInfo.get("file_size");

			params += "&media_item[name]=" + URLEncoder.encode(imageFileName, "UTF-8") + "&media_item[file_size]=" + URLEncoder.encode(imageSize, "UTF-8"); 
		}

		String urlString = hostServer + String.format("api/v2/groups/%s/posts.json", groupID);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					// Creating an item succeeds only on status 201. A 200 or any other status is
					// reported as requestFailed.
					if (resp != null && resp.getStatusCode() == 201){
						// The new post comes back under add_data.post. optJSONObject gives null
						// when "post" is missing instead of throwing.
						JSONObject obj = ((JSONObject) resp.getBody().get("add_data")).optJSONObject("post");
						Map<Object,Object> map = getMapOfJSonObject(obj);
						SocialPost post = new SocialPost(map);
						if (getCallback() != null)
							getCallback().requestComplete(post, "addPostsForGroupID");
					}
					else 
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "addPostsForGroupID");
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, params,"POST", "addPostsForGroupID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest addCommentForPostWithID(String postID, String content, Map<String, String> mediaInfo, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// A null content throws NullPointerException here, before any request is sent.
		String params = "comment[content]=" + URLEncoder.encode(content, "UTF-8");
		
		// Same media rule as posts: both "name" and "file_size" must be present.
		if (mediaInfo != null) {
			String imageFileName = (String) mediaInfo.get("name");
			String imageSize = (String) mediaInfo.get("file_size");

			params += "&media_item[name]=" + URLEncoder.encode(imageFileName, "UTF-8") + "&media_item[file_size]=" + URLEncoder.encode(imageSize, "UTF-8"); 
		}

		String urlString = hostServer + String.format("api/v2/posts/%s/comments.json", postID);

		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 201){
						// The new comment comes back under add_data.comment, read with
						// optJSONObject, so a missing key gives null instead of throwing.
						JSONObject obj = ((JSONObject) resp.getBody().get("add_data")).optJSONObject("comment");
						Map<Object,Object> map = getMapOfJSonObject(obj);
						SocialComment comment = new SocialComment(map);
						if (getCallback() != null)
							getCallback().requestComplete(comment, "addCommentForPostWithID");
					}
					else
					{
						if (getCallback() != null)
							getCallback().requestFailed(null, "addCommentForPostWithID");
					}
				}
			}
		};
		((SocialWebServiceHandler)cloudHandler).setSocialWebServiceManagerCallback(callback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, params,"POST", "addCommentForPostWithID");
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	
}
