package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the social web service. Each method builds a URL, attaches a main-thread
 * handler that parses the response and reports to the given callback, starts the request and
 * returns it.
 */
public class SocialWebServiceManager {

	/**
	 * Read once when the class loads, so these methods do not see later changes to the server
	 * setting. Every path is appended directly to it, so the value must end with "/" for
	 * "api/v2/..." to form a valid path.
	 */
	private static String hostServer = getHostServer();
	
	public static PerformNetworkRequest markCommentAsAnswered(String postID, SocialWebServiceManagerCallback callbackAssigned)
	{
		String params = null;
		// postID goes into the path unencoded, so it must not contain "/" or other reserved
		// characters. For example, "42" gives "api/v2/comments/42/mark_answered.json".
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/comments/%s/mark_answered.json", postID )).toString();
		
		// Bound to the main looper, so the callback runs on the UI thread whichever thread
		// delivers the response.
		SocialWebServiceHandler  markCommentAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				// A cancelled request is dropped here, and the caller receives neither
				// requestComplete nor requestFailed.
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						// The mark endpoints count only 201 as success. Any other status,
						// including 200, is reported as requestFailed.
						if (resp.getStatusCode() == 201)
						{
							JSONObject obj = ((JSONObject) resp.getBody().get("add_data"));
							JSONObject comment = obj.optJSONObject("comment");
			                    
							Log.d(SocialWebServiceManager.class.getSimpleName(), "obj->" + comment);
			                    
			                    // optBoolean yields false when "answered" is absent or cannot be
			                    // read as a boolean.
			                    boolean answered = comment.optBoolean("answered");
								
								if (this.getCallback() != null)
									this.getCallback().requestComplete(answered, "markCommentAsAnswered");
						} 
						else
						{
							if (this.getCallback() != null)
								this.getCallback().requestFailed(null, "markCommentAsAnswered");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
							this.getCallback().requestFailed(null, "markCommentAsAnswered");
					}
				}
			}
		};
			
		// The callback is attached before execute, so it is in place before any response can be
		// handled.
		markCommentAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(markCommentAsAnsweredHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markCommentAsAnswered"));
				
		return netRequest;
	}
	
	public static PerformNetworkRequest getFAQInformation(String systemLang, SocialWebServiceManagerCallback callbackAssigned)
	{
		// Without a language, the query is still sent as "?language=" with an empty value. With
		// "es", the URL ends in "faqs.json?language=es". The language is not encoded.
		String qParams = "?language=";
		if (systemLang != null)
			qParams = new StringBuilder(qParams).append(systemLang).toString();
				
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/faqs.json%s", qParams )).toString();
		
		SocialWebServiceHandler  getFAQInformationHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						if (resp.getStatusCode() == 200)
						{
							ArrayList<Map<String, String>> faqInfo = new ArrayList<Map<String, String>>();
		                	 
							Log.d("getFAQInformation", "faqInfo->" + faqInfo);
							 JSONArray response = null;
							
							 try 
							 {
						      		response = resp.getArrayResponse();
						      		// A null array is treated as no FAQs, and requestComplete
						      		// receives an empty list.
						      		if (response != null)
						      		{
						      			for (int i=0; i<response.length(); i++)
						      			{
						      				JSONObject json = response.getJSONObject(i);
											// Each element must hold a "faq" object with string
											// "question" and "answer" fields. A missing one throws
											// JSONException and ends the loop.
											JSONObject faq = json.getJSONObject("faq");
											String question = faq.getString("question");
											String answer = faq.getString("answer");
											Log.d(SocialWebServiceManager.class.getSimpleName(), "getFAQInformation->question->" + question);
											Log.d(SocialWebServiceManager.class.getSimpleName(), "getFAQInformation->answer->" + answer);
											Map<String, String> map = new HashMap<String, String>();
											map.put("question", question);
											map.put("answer", answer);
											faqInfo.add(map);
						      			}
						      		}
						      		
						      		if (this.getCallback() != null)
						      			this.getCallback().requestComplete(faqInfo, "getFAQInformation");
			                 } 
							 catch (JSONException e) 
			                 {
			                    
			                 }
						} 
						else
						{
							if (this.getCallback() != null)
			                 	this.getCallback().requestFailed(null, "getFAQInformation");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
			                 this.getCallback().requestFailed(null, "getFAQInformation");
					}
				}
			}
		};
			
		getFAQInformationHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(getFAQInformationHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, null, "GET", "getFAQInformation"));
				
		return netRequest;
	}
	
	public static PerformNetworkRequest blockGroupWithID(String groupID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/groups/%s/block.json", groupID )).toString();
		
		 SocialWebServiceHandler  followGroupWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		 {
			 public void handleMessage(Message msg) 
			 {
				 if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				 {
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						// Block and unblock count only 200 as success. Any other status is
						// reported as requestFailed.
						if (resp.getStatusCode() == 200) 
						{		 
							 
							JSONObject obj = ((JSONObject) resp.getBody().get("add_data"));
							JSONObject group = obj.optJSONObject("group");
							
							SocialGroup groupScheme = new SocialGroup(getMapOfJSonObject(group));
							
							// Sent to every local receiver of this action. The action is repeated
							// under "message" and the parsed group is placed under "content", so
							// screens other than the caller also see the block.
							Intent intent = new Intent(UtilitiesHelper.DID_BLOCK_GROUP_BROADCAST);
														 
							Bundle b = new Bundle();
							b.putString("message", UtilitiesHelper.DID_BLOCK_GROUP_BROADCAST);
							b.putParcelable("content", groupScheme);  	
							intent.putExtras(b);
							LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
							
							if (this.getCallback() != null)
								this.getCallback().requestComplete(groupScheme, "blockGroupWithID");
						} 
						else
						{
							if (this.getCallback() != null)
								this.getCallback().requestFailed(null, "blockGroupWithID");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
							this.getCallback().requestFailed(null, "blockGroupWithID");
					}
				 }
			 }
		 };
			
		followGroupWithIDHandler.setSocialWebServiceManagerCallback(callback);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(followGroupWithIDHandler);
		
		netRequest.execute( new SocialHttpClient(urlString, null, "POST", "blockGroupWithID"));
				
		return netRequest;
	}

	public static PerformNetworkRequest unblockGroupWithID(String groupID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/groups/%s/unblock.json", groupID )).toString();
		
		 SocialWebServiceHandler  unfollowGroupWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		 {
			 public void handleMessage(Message msg) 
			 {
				 if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				 {
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						if (resp.getStatusCode() == 200) 
						{		 
							 
							JSONObject obj = ((JSONObject) resp.getBody().get("add_data"));
							JSONObject group = obj.optJSONObject("group");
							SocialGroup groupScheme = new SocialGroup(getMapOfJSonObject(group));
							// Same payload layout as the block broadcast, so one receiver can read
							// both.
							Intent intent = new Intent(UtilitiesHelper.DID_UNBLOCK_GROUP_BROADCAST);
							
							Bundle b = new Bundle();
							b.putString("message", UtilitiesHelper.DID_UNBLOCK_GROUP_BROADCAST);
							b.putParcelable("content", groupScheme);  	
							intent.putExtras(b);
							LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
							
							if (this.getCallback() != null)
								this.getCallback().requestComplete(groupScheme, "unblockGroupWithID");
						} 
						else
						{
							if (this.getCallback() != null)
								this.getCallback().requestFailed(null, "unblockGroupWithID");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
							this.getCallback().requestFailed(null, "unblockGroupWithID");
					}
				 }
			 }
		 };
			
		unfollowGroupWithIDHandler.setSocialWebServiceManagerCallback(callback);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(unfollowGroupWithIDHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, null, "POST", "unblockGroupWithID"));
				
		return netRequest;
	}
	
	public static PerformNetworkRequest fetchBlockedGroups(SocialWebServiceManagerCallback callbackAssigned) throws UnsupportedEncodingException
	{
		String params = null;
		
		 String urlString = new StringBuilder(String.valueOf(hostServer)).append("api/v2/groups/blocked.json").toString();
		  
		  SocialWebServiceHandler  fetchMyGroupsHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		  {
			   public void handleMessage(Message msg) 
			   {
			    if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
			    {
			     SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
			     if (resp != null)
			     {
				      if (resp.getStatusCode() == 200) 
				      {
				                 ArrayList<SocialGroup> myGroups = new ArrayList<SocialGroup>();
				                 
								 // Any exception while reading the array, such as a null array or
								 // an element without "group", is reported as requestFailed. A
								 // partial list is never delivered.
								 try 
								 {
									     JSONArray response = resp.getArrayResponse();
						                 
								    	 for (int i=0; i<response.length(); i++)
							             {
								    		JSONObject obj = response.getJSONObject(i);
								    		JSONObject group = obj.getJSONObject("group");
							                Map<Object, Object> groupMap = getMapOfJSonObject(group);
							                SocialGroup groupScheme = new SocialGroup(groupMap);
							                myGroups.add(groupScheme);
							             }
								    	 
								    	 if (this.getCallback() != null)
								    		 this.getCallback().requestComplete(myGroups, "fetchBlockedGroups");
								 } 
								 catch (Exception e) 
						         {
							          if (this.getCallback() != null)
							        	  this.getCallback().requestFailed(null, "fetchBlockedGroups");
						         }
				      } 
				     else 
				     {
				      if (this.getCallback() != null)
				       this.getCallback().requestFailed(null, "fetchBlockedGroups");
				     }
				    } 
				    else 
				    {    
				     if (this.getCallback() != null)
				      this.getCallback().requestFailed(null, "fetchBlockedGroups");
				    }
			    }
			   }
			  };
		   
			  fetchMyGroupsHandler.setSocialWebServiceManagerCallback(callbackAssigned);
			    
			  PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchMyGroupsHandler);
			  
			   netRequest.execute(new SocialHttpClient(urlString, params, "GET", "fetchMyGroups"));
			     
			   return netRequest;
	}

	public static PerformNetworkRequest markPostAsUnanswered(String postID, SocialWebServiceManagerCallback callbackAssigned)
	{
		String params = null;
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/posts/%s/mark_unanswered.json", postID )).toString();
		
		SocialWebServiceHandler  markPostAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						// Success is reported as true without reading the response body.
						if (resp.getStatusCode() == 201)
						{		
							if (this.getCallback() != null)
							{
								Log.d(SocialWebServiceManager.class.getSimpleName(), "markPostAsUnanswered");
								this.getCallback().requestComplete(true, "markPostAsUnanswered");
							}
						} 
						else
						{
							if (this.getCallback() != null)
								this.getCallback().requestFailed(null, "markPostAsUnanswered");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
							this.getCallback().requestFailed(null, "markPostAsUnanswered");
					}
				}
			}
		};
			
		markPostAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(markPostAsAnsweredHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markPostAsUnanswered" ));
				
		return netRequest;
	}
	
	
	public static PerformNetworkRequest markAnswerAsUnanswered(String postID, SocialWebServiceManagerCallback callbackAssigned)
	{
		String params = null;
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/answers/%s/mark_unanswered.json", postID )).toString();
		
		SocialWebServiceHandler  markAnswerAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						// Only the status is checked, and success always reports true.
						if (resp.getStatusCode() == 201)
						{
								if (this.getCallback() != null)
									this.getCallback().requestComplete(true, "markAnswerAsUnanswered");

						} 
						else
						{
							if (this.getCallback() != null)
								this.getCallback().requestFailed(null, "markAnswerAsUnanswered");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
							this.getCallback().requestFailed(null, "markAnswerAsUnanswered");
					}
				}
			}
		};
			
		markAnswerAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(markAnswerAsAnsweredHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markAnswerAsUnanswered" ));
				
		return netRequest;
	}
	
	public static PerformNetworkRequest markCommentAsUnanswered(String postID, SocialWebServiceManagerCallback callbackAssigned)
	{
		String params = null;
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/comments/%s/mark_unanswered.json", postID )).toString();
		
		SocialWebServiceHandler  markCommentAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null)
					{
						// Only the status is checked, and success always reports true.
						if (resp.getStatusCode() == 201)
						{		
							if (this.getCallback() != null)
								this.getCallback().requestComplete(true, "markCommentAsUnanswered");
						} 
						else
						{
							if (this.getCallback() != null)
								this.getCallback().requestFailed(null, "markCommentAsUnanswered");
						}
					} 
					else 
					{
						if (this.getCallback() != null)
							this.getCallback().requestFailed(null, "markCommentAsUnanswered");
					}
				}
			}
		};
			
		markCommentAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(markCommentAsAnsweredHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markCommentAsUnanswered" ));
				
		return netRequest;
	}
	
	/**
	 * Maps app profile keys to the server's "user[...]" field names, keeping only non-null values.
	 * A profile with none of the known keys yields null, not an empty map. A null profile throws
	 * inside the try, so the empty map created above is returned instead.
	 */
	private static Map<String, String> formatToServerReadable(Map<String, String> profile)
	{
		Map<String, String> userInfo = new HashMap<String, String>();
		
		try
		{
			String firstName = profile.get("firstName");
			if (firstName != null)
				userInfo.put("user[first_name]" , firstName);
			
			String lastName = profile.get("lastName");
			if (lastName != null) 
				userInfo.put("user[last_name]", lastName);
			
			String gender = profile.get("gender");
			if (gender != null) 
				userInfo.put("user[gender]", gender);
			
			String city = profile.get("city");
			if (city != null) 
				userInfo.put("user[city]", city);
			
			String country = profile.get("country");
			if (country != null) 
				userInfo.put("user[country]", country);
			
			String state = profile.get("state");
			if (state != null) 
				userInfo.put("user[state]", state);
			
			String biography = profile.get("biography");
			if (biography != null) 
				userInfo.put("user[biography]", biography);
			
			String facebookID = profile.get("facebookID");
			if (facebookID != null) 
				userInfo.put("user[facebook_id]", facebookID);
			
			String twitter = profile.get("twitter");
			if (twitter != null) 
				userInfo.put("user[twitter_username]", twitter);
			
			String pinterest = profile.get("pinterest");
			if (pinterest != null) 
				userInfo.put("user[pinterest_username]", pinterest);
			
			String instagram = profile.get("instagram");
			if (instagram != null) 
				userInfo.put("user[instagram_username]", instagram);
			
			String tumblr = profile.get("tumblr");
			if (tumblr != null) 
				userInfo.put("user[tumblr_username]", tumblr);
			
			String blog = profile.get("blog");
			if (blog != null) 
				userInfo.put("user[blog_url]", blog);
			
			String autoConfirm = profile.get("autoConfirm");
			if (autoConfirm != null)
				userInfo.put("user[auto_confirm]", autoConfirm);
			
			String userLanguage = profile.get("userLanguage");
			if (userLanguage != null)
				userInfo.put("user[language]", userLanguage);
			
			String age = profile.get("age");
			if (age != null)
				userInfo.put("user[age]", age);
			
			String birthMonth = profile.get("birthMonth");
			if (birthMonth != null)
				userInfo.put("user[birth_month]", birthMonth);
			
			String showAge = profile.get("showAge");
			if (showAge != null)
				userInfo.put("user[show_age]", showAge);
			
			String birthDay = profile.get("birthDay");
			if (birthDay != null)
				userInfo.put("user[birth_day]", birthDay);
			
			String ageFilter = profile.get("ageFilter");
			if (ageFilter != null)
				userInfo.put("user[age_filter]", ageFilter);
			
			if (userInfo.size() == 0)
				userInfo = null;
		}
		catch (Exception e)
		{
			
		}
		return userInfo;
	}
	
	/**
	 * Builds a form-encoded body from the same keys. For example, a profile with only city "San
	 * Jose" and age "30" builds "&user[city]=San+Jose&user[age]=30", and the leading "&" is then
	 * removed. A null profile and a profile with no known keys both give "".
	 */
	private static String setupUserInfoForRequest(Map<String, String> profile)
	{
		StringBuilder builder = new StringBuilder();
		
		try
		{
			String firstName = profile.get("firstName");
			if (firstName != null)
				builder.append("user[first_name]=" + URLEncoder.encode(firstName, "UTF-8"));
			
			String lastName = profile.get("lastName");
			if (lastName != null) 
				builder.append("&user[last_name]=" + URLEncoder.encode(lastName, "UTF-8"));
			
			// Gender, and every field from autoConfirm onward, is appended without URL encoding,
			// so those values must already be form-safe. The bracketed keys are also sent as
			// written.
			String gender = profile.get("gender");
			if (gender != null) 
				builder.append("&user[gender]=" + gender);
			
			String city = profile.get("city");
			if (city != null) 
				builder.append("&user[city]=" + URLEncoder.encode(city, "UTF-8"));
			
			String country = profile.get("country");
			if (country != null) 
				builder.append("&user[country]=" + URLEncoder.encode(country, "UTF-8"));
			
			String state = profile.get("state");
			if (state != null) 
				builder.append("&user[state]=" + URLEncoder.encode(state, "UTF-8"));
			
			String biography = profile.get("biography");
			if (biography != null) 
				builder.append("&user[biography]=" + URLEncoder.encode(biography, "UTF-8"));
			
			String facebookID = profile.get("facebookID");
			if (facebookID != null) 
				builder.append("&user[facebook_id]=" + URLEncoder.encode(facebookID, "UTF-8"));
			
			String twitter = profile.get("twitter");
			if (twitter != null) 
				builder.append("&user[twitter_username]=" + URLEncoder.encode(twitter, "UTF-8"));
			
			String pinterest = profile.get("pinterest");
			if (pinterest != null) 
				builder.append("&user[pinterest_username]=" + URLEncoder.encode(pinterest, "UTF-8"));
			
			String instagram = profile.get("instagram");
			if (instagram != null) 
				builder.append("&user[instagram_username]=" + URLEncoder.encode(instagram, "UTF-8"));
			
			String tumblr = profile.get("tumblr");
			if (tumblr != null) 
				builder.append("&user[tumblr_username]=" + URLEncoder.encode(tumblr, "UTF-8"));
			
			String blog = profile.get("blog");
			if (blog != null) 
				builder.append("&user[blog_url]=" + URLEncoder.encode(blog, "UTF-8"));
			
			String autoConfirm = profile.get("autoConfirm");
			if (autoConfirm != null)
				builder.append("&user[auto_confirm]=" + autoConfirm);
			
			String userLanguage = profile.get("userLanguage");
			if (userLanguage != null)
				builder.append("&user[language]=" + userLanguage);
			
			String age = profile.get("age");
			if (age != null)
				builder.append("&user[age]=" + age);
			
			String birthMonth = profile.get("birthMonth");
			if (birthMonth != null)
				builder.append("&user[birth_month]=" + birthMonth);
			
			String showAge = profile.get("showAge");
			if (showAge != null)
				builder.append("&user[show_age]=" + showAge);
			
			String birthDay = profile.get("birthDay");
			if (birthDay != null)
				builder.append("&user[birth_day]=" + birthDay);
			
			String ageFilter = profile.get("ageFilter");
			if (ageFilter != null)
				builder.append("&user[age_filter]=" + ageFilter);
			
			if (builder.length() > 0)
			{
				String s = builder.toString();
				char firstChar = s.charAt(0);
				// strip the leading separator when the first name was absent
				if (firstChar == '&')
				{
					s = builder.substring(1, s.length());
				}
				return s;
			}
		}
		catch (Exception e)
		{
			return "";
		}
		
		return "";
	}

	/**
	 * Shallow copy of one JSON level. Values are stored as-is: nested JSONObject and JSONArray
	 * values stay unconverted, and JSON null stays JSONObject.NULL rather than Java null. A null
	 * object gives null, and an empty object gives an empty map.
	 */
	public static Map<Object, Object> getMapOfJSonObject(JSONObject obj)
	{
		Map<Object, Object> mapObject = null;
		if (obj != null)
		{
			Iterator<String> keys = obj.keys();
			if (keys != null)
			{
				mapObject = new HashMap<Object, Object>();
				while (keys.hasNext())
				{
					Object key = keys.next();
					Object value = obj.opt(key.toString());
					mapObject.put(key, value);
				}
			}
		}
		return mapObject;
	}
}
