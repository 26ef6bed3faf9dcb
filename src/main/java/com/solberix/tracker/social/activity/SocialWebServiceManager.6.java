package com.solberix.tracker.social.activity;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one request per call against the social API. Each method forms a URL from hostServer,
 * attaches a handler on the main looper that turns the reply into requestComplete or
 * requestFailed, and starts the request. Callbacks therefore always run on the main thread.
 */
public class SocialWebServiceManager {
	/**
	 * Read once when the class loads, so later changes to the host are not seen here. Every path
	 * below starts without a slash, so this value must end with one. For example, a host ending in
	 * ".com/" plus "api/v2/..." gives ".com/api/v2/...".
	 */
	private static String hostServer = getHostServer();
	
	//Delete Conversation for post with ID
	public static PerformNetworkRequest deleteConversationForPostWithID(String conversationID, String postID, String params, SocialWebServiceManagerCallback securityCallback) throws UnsupportedEncodingException{
		
		String qParams = String.format("api/v2/posts/%s/conversations/%s.json", postID,conversationID);
		
		String urlString = hostServer+qParams;
		
		SocialWebServiceHandler deleteConversationForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
			
			@Override
	        public void handleMessage(Message msg) {
				
				// A cancelled request returns silently. Neither requestComplete nor requestFailed
				// is called, so callers must not wait for a callback after cancelling.
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
		        	return;
		        }
				
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				
		        // Only status 200 counts as success. Any other status, including other 2xx codes,
		        // and a null response both go to requestFailed.
		        if (resp != null && resp.getStatusCode() == 200) {
		        	// The second argument is the tag callers use to tell requests apart, so it
		        	// must stay identical to the name passed to SocialHttpClient below.
		        	if (getCallback() != null) getCallback().requestComplete(null, "deleteConversationForPostWithID");
		        	
		        }else{
		        	if (getCallback() != null) getCallback().requestFailed(null, "deleteConversationForPostWithID");
		        }
			}
		};
		
		// The callback is attached before execute, so a reply can never reach the handler without
		// a callback set.
		deleteConversationForPostWithIDHandler.setSocialWebServiceManagerCallback(securityCallback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(deleteConversationForPostWithIDHandler);
		// DELETE with a null body. The params argument is not sent.
		netRequest.execute(new SocialHttpClient(urlString, null, "DELETE","deleteConversationForPostWithID"));
		
		// The running request is handed back so the caller can keep a reference to it.
		return netRequest;
}	
	
//Delete Post with ID
public static PerformNetworkRequest deletePostsWithID(String postID, String groupID, int postPass, String params, SocialWebServiceManagerCallback securityCallback) throws UnsupportedEncodingException{
	
	String qParams = String.format("api/v2/groups/%s/posts/%s.json",groupID, postID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler deletePostsWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) {
			
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
	        	return;
	        }
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			
	        if (resp != null && resp.getStatusCode() == 200) {
	        	
	        	if (getCallback() != null) getCallback().requestComplete(null, "deletePostsWithID");
	        	
	        }else{
	        	if (getCallback() != null) getCallback().requestFailed(null, "deletePostsWithID");
	        }
		}
	};
	
	deletePostsWithIDHandler.setSocialWebServiceManagerCallback(securityCallback);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(deletePostsWithIDHandler);
	netRequest.execute(new SocialHttpClient(urlString, null, "DELETE","deletePostsWithID"));
	
	return netRequest;
	
}
	
//Delete Answer for Post with ID
public static PerformNetworkRequest deleteAnswerForPostWithID(String answerID, String postID, String params, SocialWebServiceManagerCallback securityCallback) throws UnsupportedEncodingException{
	
	String qParams = String.format("api/v2/posts/%s/answers/%s.json", postID,answerID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler deleteAnswerForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) {
			
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
	        	return;
	        }
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			
	        if (resp != null && resp.getStatusCode() == 200) {
	        	
	        	if (getCallback() != null) getCallback().requestComplete(null, "deleteAnswerForPostWithID");
	        	
	        }else{
	        	if (getCallback() != null) getCallback().requestFailed(null, "deleteAnswerForPostWithID");
	        }
		}
	};
	
	deleteAnswerForPostWithIDHandler.setSocialWebServiceManagerCallback(securityCallback);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(deleteAnswerForPostWithIDHandler);
	netRequest.execute(new SocialHttpClient(urlString, null, "DELETE","deleteAnswerForPostWithID"));
	
	return netRequest;
	
}

//Delete Comment for Post with ID
public static PerformNetworkRequest deleteCommentForPostWithID(String answerID, String postID, String params, SocialWebServiceManagerCallback securityCallback) throws UnsupportedEncodingException{
	
	String qParams = String.format("api/v2/posts/%s/comments/%s.json", postID,answerID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler deleteCommentForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) {
			
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
	        	return;
	        }
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			
	        if (resp != null && resp.getStatusCode() == 200) {
	        	
	        	if (getCallback() != null) getCallback().requestComplete(null, "deleteCommentForPostWithID");
	        	
	        }else{
	        	if (getCallback() != null) getCallback().requestFailed(null, "deleteCommentForPostWithID");
	        }
		}
	};
	
	deleteCommentForPostWithIDHandler.setSocialWebServiceManagerCallback(securityCallback);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(deleteCommentForPostWithIDHandler);
	netRequest.execute(new SocialHttpClient(urlString, null, "DELETE","deleteCommentForPostWithID"));
	
	return netRequest;
	
}
	
//Community Guidelines
public static PerformNetworkRequest getCommunityGuidelines(SocialWebServiceManagerCallback securityCallback){
	
	String qParams = "api/v2/posts/community_guidelines.json";
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler getCommunityGuidelinesHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) {
			
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
	        	return;
	        }
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			
	        if (resp != null && resp.getStatusCode() == 200) {
	        	
	        	
	        	Map<Object, Object> fullJSONResponse = resp.getBody();
	        	// The payload sits under "add_data" in the parsed body.
	        	JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
	        	
	        	JSONObject objGuideline = obj.optJSONObject("guideline");
				// If "guideline" has no "body" key, the JSONException is swallowed and success is
				// still reported with an empty string.
				String guidelines = "";
	        	try{
					guidelines = objGuideline.getString("body");
				}catch(JSONException e){
				}
	        	
	        	// Success
	        	if (getCallback() != null) getCallback().requestComplete(guidelines, "getCommunityGuidelines");
	        	
	        }else{
	        	if (getCallback() != null) getCallback().requestFailed(null, "getCommunityGuidelines");
	        }
		}
	};
	
	getCommunityGuidelinesHandler.setSocialWebServiceManagerCallback(securityCallback);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(getCommunityGuidelinesHandler);
	netRequest.execute(new SocialHttpClient(urlString, null, "GET","getCommunityGuidelines"));
	
	return netRequest;
	
}

//Get Related Posts with text
public static PerformNetworkRequest getRelatedPostsWithText(String searchText, String group_id, int pageNumber, SocialWebServiceManagerCallback securityCallback){ 
	// Defaults to searching only the given group.
	return getRelatedPostsWithText(searchText, group_id, false, pageNumber, securityCallback);

}

//Get Related Posts with text
public static PerformNetworkRequest getRelatedPostsWithText(String searchText, String group_id, boolean shouldSearchAllGroups, int pageNumber, SocialWebServiceManagerCallback securityCallback){
	  Log.d("SocialWebServiceManager", "getRelatedPostsWithText->"+searchText);
	  // Spaces in the search text are escaped before it goes into the query string. pageNumber is
	  // sent as-is, e.g. page=2.
	  String qParams = String.format("api/v2/groups/%s/posts/related.json?query=%s&page=%d", group_id,UtilitiesHelper.replaceSpaceWithEscapes(searchText),pageNumber);
	  
	  String urlString = hostServer+qParams;
	  
	  // Rebuilds the whole URL with all_groups=1 appended. group_id is still sent in the path.
	  if (shouldSearchAllGroups){
		  qParams = String.format("api/v2/groups/%s/posts/related.json?query=%s&page=%d&all_groups=1", group_id,UtilitiesHelper.replaceSpaceWithEscapes(searchText),pageNumber);
		  urlString = hostServer+qParams;  
	  }
	  
	  SocialWebServiceHandler getRelatedPostsWithTextHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		  
		  @Override
	          public void handleMessage(Message msg) {
			  if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
			  return;
			  }
			  
			  SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			  if (resp != null && resp.getStatusCode() == 200) {
				  Log.d("SocialWebServiceManager", "getRelatedPostsWithText");
					  ArrayList<Object> itemsFound = new ArrayList<Object>();
					  //Convert the result of resp.getBody()
					  Map<Object, Object> body = resp.getBody();
					  
					  // A 200 reply with no parsed body is reported as a failure.
					  if (body != null){
						  JSONObject obj = (JSONObject)body.get("add_data");
						  
						  
						  JSONArray response = obj.optJSONArray("items");
						  JSONObject responseObject;
						  
						  //Each item holds either a post, an answer or a comment
						  for (int i=0; i<response.length(); i++) {
							  try {
								  responseObject = response.getJSONObject(i);
								  
								  JSONObject postData = responseObject.optJSONObject("post");
								  JSONObject answerData = responseObject.optJSONObject("answer");
								  JSONObject commentData = responseObject.optJSONObject("comment");
								  
								  Object dataItem = null;
								  
								  // Checked in the order post, answer, comment. Only the first
								  // present key is used, and an item with none of the three is
								  // dropped.
								  if (postData != null){
									  SocialPost post = new SocialPost(UtilitiesHelper.getMapOfJSonObject(postData));
									  
									  dataItem = post;
									  itemsFound.add(dataItem);
								  }else if (answerData != null){
									  SocialAnswer answer = new SocialAnswer(UtilitiesHelper.getMapOfJSonObject(answerData));
									  dataItem = answer;
									  itemsFound.add(dataItem);
								  }else if (commentData != null){
									  SocialComment comment = new SocialComment(UtilitiesHelper.getMapOfJSonObject(commentData));
									  dataItem = comment;
									  itemsFound.add(dataItem);
								  }
								  
							  } catch (JSONException e) {
								  
							  }
						  }
					  
						  // optInt yields 0 when a key is absent or not numeric. A missing
						  // next_page therefore reads as 0.
						  int totalResults = obj.optInt("total_results");
						  int next_page = obj.optInt("next_page");
						  
						  Map<Object, Object> termsForHighlight = UtilitiesHelper.getMapOfJSonObject(obj.optJSONObject("highlights"));
						  Map<String, Object> results = new HashMap<String, Object>();
						  
						  results.put("items", itemsFound);
						  results.put("totalResults", totalResults);
						  // The next_page value is stored under the key "finalContents". Callers
						  // read it by that name.
						  results.put("finalContents", next_page);
						  results.put("highlights", termsForHighlight);
						  
						  if (getCallback() != null){
							  Log.d("SocialWebServiceManager", "getRelatedPostsWithText->requestComplete");
							  getCallback().requestComplete(results, "getRelatedPostsWithText");
						  }
						  // Returns here so the success path never falls through to a failure
						  // callback.
						  return;
					  }else{
						  if (getCallback() != null) getCallback().requestFailed(null, "getRelatedPostsWithText");
					  }
			  }else{
				  if (getCallback() != null) getCallback().requestFailed(null, "getRelatedPostsWithText");
			  }
			  
		  }
	  };
	  
	  getRelatedPostsWithTextHandler.setSocialWebServiceManagerCallback(securityCallback);
	  PerformNetworkRequest netRequest = new PerformNetworkRequest(getRelatedPostsWithTextHandler);
	  netRequest.execute(new SocialHttpClient(urlString, null, "GET","getRelatedPostsWithText"));
	  
	  return netRequest;
	  
  }

  
//Helpful Posts
	public static PerformNetworkRequest getHelpfulPosts(SocialWebServiceManagerCallback securityCallback){
		
		// This path has no "api/v2/" prefix, unlike the others.
		String qParams = String.format("users/helpful_feed.json");
		
		String urlString = hostServer+qParams;
		
		SocialWebServiceHandler getHelpfulPostsHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
			
			@Override
	        public void handleMessage(Message msg) {
				
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
		        	return;
		        }
				
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				
		        if (resp != null && resp.getStatusCode() == 200) {
					//Convert the result of resp.getBody()
					Map<Object, Object> fullJSONResponse = resp.getBody();
					// Result shape: top-level key, then group name, then feeds in the order the
					// server listed them. HashMap keeps no order, so callers must not rely on key
					// order at either level.
					JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
					
					Iterator<String> keysIterator = obj.keys();
					Map<String, Map<String, ArrayList<SocialFeed>>> linkPost = null;
					
					if (keysIterator != null){
						linkPost = new HashMap<String, Map<String, ArrayList<SocialFeed>>>();
						while(keysIterator.hasNext())
						{
							String keyArray = (String)keysIterator.next();
							
							// Top-level keys whose value is not an array are left out of the
							// result entirely.
							JSONArray postsKeyArray = obj.optJSONArray(keyArray);
							
							if (postsKeyArray != null){
								//Group the SocialFeed objects by group name
								Map<String, ArrayList<SocialFeed>> linkGroup = new HashMap<String, ArrayList<SocialFeed>>();
							
								for (int i=0; i<postsKeyArray.length(); i++) {
									try {
										JSONObject individualArrayItem = postsKeyArray.getJSONObject(i);
										SocialFeed feed = new SocialFeed(UtilitiesHelper.getMapOfJSonObject(individualArrayItem));
										// Feeds sharing a group name are collected into one list.
										// A null group name becomes a null key, which HashMap
										// accepts.
										String key = feed.getGroupName();
										
										ArrayList<SocialFeed> feedsArray = linkGroup.get(key);
										if (feedsArray == null){
											feedsArray = new ArrayList<SocialFeed>();
											linkGroup.put(key, feedsArray);
										}
										
										feedsArray.add(feed);
									} catch (JSONException e) {
										
									}
								}
								linkPost.put(keyArray, linkGroup);
							}
						}
					}
					
					// linkPost stays null only if keys() returned null. An empty "add_data" gives
					// an empty map.
					if (getCallback() != null) getCallback().requestComplete(linkPost, "getHelpfulPosts");
		        	
		        }else{
		        	if (getCallback() != null) getCallback().requestFailed(null, "getHelpfulPosts");
		        }
			}
		};
		
		getHelpfulPostsHandler.setSocialWebServiceManagerCallback(securityCallback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(getHelpfulPostsHandler);
		netRequest.execute(new SocialHttpClient(urlString, null, "GET","getHelpfulPosts"));
		
		return netRequest;
		
	}
	
//Fetch Blocked User for posts
public static PerformNetworkRequest fetchedBlockedUsersForPostWithID(String postID, SocialWebServiceManagerCallback callbackAssigned){
	String params = null;
	
	String qParams = String.format("api/v2/posts/%s/blocked_users.json",postID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler fetchedBlockedUsersForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) { 
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED){
				return;
			}
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			if (resp != null && resp.getStatusCode() == 200) {
				// Unlike the answer and comment variants, this body is wrapped so that any
				// exception while reading the reply is reported as requestFailed.
				try{
					  //Convert the result of resp.getBody()
					Map<Object, Object> fullJSONResponse = resp.getBody();
					JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
					
					JSONArray blockedUsersArray = obj.optJSONArray("blocked_users");
						
					ArrayList<String> blockedUserIds = new ArrayList<String>();
					// A missing "blocked_users" array yields an empty list and still counts as
					// success.
					if (blockedUsersArray != null){
						
						for (int i=0; i<blockedUsersArray.length(); i++) {
							try {
								// An entry that cannot be read as a string is logged and skipped.
								// The remaining IDs are kept.
								String userId = (String)blockedUsersArray.getString(i);
								
								blockedUserIds.add(userId);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
						  
					if (getCallback() != null) getCallback().requestComplete(blockedUserIds, "fetchedBlockedUsersForPostWithID");
				}catch(Exception e){
	        		if (getCallback() != null) getCallback().requestFailed(null, "fetchedBlockedUsersForPostWithID");
				}
			}else{
				if (getCallback() != null) getCallback().requestFailed(null, "fetchedBlockedUsersForPostWithID");
			}
		}
	};
	
	fetchedBlockedUsersForPostWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchedBlockedUsersForPostWithIDHandler);
	netRequest.execute(new SocialHttpClient(urlString, params, "GET","fetchedBlockedUsersForPostWithID"));
	
	return netRequest;
	
}
	
//Fetch blocked user for answers
public static PerformNetworkRequest fetchedBlockedUsersForAnswerWithID(String answerID, SocialWebServiceManagerCallback callbackAssigned){
	String params = null;
	
	String qParams = String.format("api/v2/answers/%s/blocked_users.json",answerID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler fetchedBlockedUsersForAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) { 
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED){
				return;
			}
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			if (resp != null && resp.getStatusCode() == 200) {
				  //Convert the result of resp.getBody()
				Map<Object, Object> fullJSONResponse = resp.getBody();
				JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
				
				JSONArray blockedUsersArray = obj.optJSONArray("blocked_users");
					
				ArrayList<String> blockedUserIds = new ArrayList<String>();
				// A missing "blocked_users" array gives an empty list and success.
				if (blockedUsersArray != null){
					
					for (int i=0; i<blockedUsersArray.length(); i++) {
						try {
							String userId = (String)blockedUsersArray.getString(i);
							
							blockedUserIds.add(userId);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
					  
				if (getCallback() != null) getCallback().requestComplete(blockedUserIds, "fetchedBlockedUsersForAnswerWithID");
				
			}else{
				if (getCallback() != null) getCallback().requestFailed(null, "fetchedBlockedUsersForAnswerWithID");
			}
		}
	};
	
	fetchedBlockedUsersForAnswerWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchedBlockedUsersForAnswerWithIDHandler);
	netRequest.execute(new SocialHttpClient(urlString, params, "GET","fetchedBlockedUsersForAnswerWithID"));
	
	return netRequest;
	
}

//Fetch blocked user for comments
public static PerformNetworkRequest fetchedBlockedUsersForCommentWithID(String commentID, SocialWebServiceManagerCallback callbackAssigned){
	String params = null;
	
	String qParams = String.format("api/v2/comments/%s/blocked_users.json",commentID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler fetchedBlockedUsersForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) { 
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED){
				return;
			}
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			if (resp != null && resp.getStatusCode() == 200) {
				  //Convert the result of resp.getBody()
				Map<Object, Object> fullJSONResponse = resp.getBody();
				JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
				
				JSONArray blockedUsersArray = obj.optJSONArray("blocked_users");
					
				ArrayList<String> blockedUserIds = new ArrayList<String>();
				// A missing "blocked_users" array gives an empty list and success.
				if (blockedUsersArray != null){
					
					for (int i=0; i<blockedUsersArray.length(); i++) {
						try {
							String userId = (String)blockedUsersArray.getString(i);
							
							blockedUserIds.add(userId);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
					  
				if (getCallback() != null) getCallback().requestComplete(blockedUserIds, "fetchedBlockedUsersForCommentWithID");
				
			}else{
				if (getCallback() != null) getCallback().requestFailed(null, "fetchedBlockedUsersForCommentWithID");
			}
		}
	};
	
	fetchedBlockedUsersForPostWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchedBlockedUsersForPostWithIDHandler);
	netRequest.execute(new SocialHttpClient(urlString, params, "GET","fetchedBlockedUsersForCommentWithID"));
	
	return netRequest;
	
}

//Join Answer with ID
public static PerformNetworkRequest joinAnswerWithID(String answerID, SocialWebServiceManagerCallback callbackAssigned){
	String params = null;
	
	String qParams = String.format("api/v2/answers/%s/join.json",answerID);
	
	String urlString = hostServer+qParams;
	
	SocialWebServiceHandler joinAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
		
		@Override
        public void handleMessage(Message msg) { 
			if (msg.what == UtilitiesHelper.REQUEST_CANCELLED){
				return;
			}
			
			SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			if (resp != null && resp.getStatusCode() == 200) {
					  
				if (getCallback() != null) getCallback().requestComplete(null, "joinAnswerWithID");
				
			}else{
				if (getCallback() != null) getCallback().requestFailed(null, "joinAnswerWithID");
			}
		}
	};
	
	joinAnswerWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
	PerformNetworkRequest netRequest = new PerformNetworkRequest(joinAnswerWithIDHandler);
	// POST with a null body. Success carries no data, only the tag.
	netRequest.execute(new SocialHttpClient(urlString, params, "POST","joinAnswerWithID"));
	
	return netRequest;
	
}
	
}
