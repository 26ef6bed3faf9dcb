/*
 * Static client for the app's community web service. Each request method builds a URL from
 * hostServer, an optional form-encoded body, and a one-off SocialWebServiceHandler on the main
 * Looper, then starts a PerformNetworkRequest with a SocialHttpClient carrying URL, body, HTTP
 * method and a tag, returning that request so callers can cancel it via cancelNetworkRequest. On
 * reply the handler ignores REQUEST_CANCELLED messages, checks the HTTP status, parses the JSON,
 * usually under "add_data", through getMapOfJSonObject, and calls requestComplete or requestFailed
 * with the method's name. hostServer and PTWEBSERVICE_BUCKET are fixed at class load from
 * serverType, which must be set before first use.
 */
package com.solberix.tracker.social.activity;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import java.util.Iterator;

/**
 * Every member is static; the class keeps state only in hostServer and PTWEBSERVICE_BUCKET, plus
 * the constant strings below.
 */
public class SocialWebServiceManager {
	/**
	 * The three host bases end in a slash, and the paths appended to hostServer later start
	 * without one, so they join directly: hostServer + "sessions.json" gives a base URL followed
	 * by sessions.json.
	 */
	private static final String STAGING_HOST = "https://preprod.tracker-community.example/";
	private static final String PRODUCTION_HOST = "https://api.tracker-community.example/";
	private static final String DEV_HOST = "http://192.168.1.40:5000/";
	/**
	 * The bucket names are used only by checkServiceStatus, which builds its status URL from
	 * PTWEBSERVICE_BUCKET instead of hostServer.
	 */
	private static final String PRODUCTION_BUCKET = "gpbackup-production";
	private static final String STAGING_BUCKET = "gpbackup-staging";
	private static final String DEVELOPMENT_BUCKET = "gpbackup-development";
	/**
	 * Non-final so the static block can assign them; nothing else in the class writes them, so the
	 * chosen environment stays fixed once the class has loaded.
	 */
	private static String PTWEBSERVICE_BUCKET;
	private static String hostServer;
	
	static {
		// Both picks read ApplicationPeriodTrackerLite.serverType during class initialisation, so
		// a serverType set after the first use of this class has no effect here. A null serverType
		// makes equalsIgnoreCase throw, and the class then fails to initialise.
		hostServer = getHostServer();
		PTWEBSERVICE_BUCKET = getBucket();
	}
		
	/**
	 * Case-insensitive match: "production" or "PRODUCTION" gives PRODUCTION_HOST, "staging" gives
	 * STAGING_HOST, and any other value, such as "QA" or "Dev", falls through to DEV_HOST.
	 */
	protected static String getHostServer() {
		String returnHostServer = DEV_HOST;
		if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")) {
			returnHostServer = PRODUCTION_HOST;
		} else if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Staging")) {
			returnHostServer = STAGING_HOST;
		}
		return returnHostServer;
	}
	
	/**
	 * Same two names as getHostServer, so the static block pairs host and bucket from one
	 * environment; "Staging" gives STAGING_HOST together with STAGING_BUCKET.
	 */
	protected static String getBucket() {
		String returnBucket = DEVELOPMENT_BUCKET;
		if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")) {
			returnBucket = PRODUCTION_BUCKET;
		} else if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Staging")) {
			returnBucket = STAGING_BUCKET;
		}
		return returnBucket;
	}
	
	/**
	 * Posts the credentials to sessions.json as a form body and returns the started request. The
	 * declared exceptions come from URLEncoder.encode with the "UTF-8" charset name.
	 */
	public static PerformNetworkRequest login(String userEmail, String userPassword,
											  final SocialWebServiceManagerCallback callbackAssigned)
	throws UnsupportedEncodingException, IllegalCharsetNameException {
		Log.d("SocialWebServiceManager", "login");
		String urlString = hostServer + "sessions.json";
		String params = "email=" + URLEncoder.encode(userEmail, "UTF-8") +
						"&password=" + URLEncoder.encode(userPassword, "UTF-8");
		String deviceID = ApplicationPeriodTrackerLite.getDeviceId_2();
		// device_id is added only when getDeviceId_2 returns non-null, and it is appended as
		// returned, without URL encoding; with a null id the parameter is left out entirely.
		if (deviceID != null) {
			params += "&device_id=" + deviceID;
		}
		// The handler is given the main Looper, so parsing and the callback run on the main
		// thread. Unlike most handlers in this class, login passes the response itself to
		// requestFailed, letting the caller read the server's status and error body.
		SocialWebServiceHandler loginHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				// Any status other than 200, such as 401 or 500, reports requestFailed with the
				// "login" tag; a 200 passes the unparsed response to requestComplete.
				if (resp.getStatusCode() != 200) {
					if (getCallback() != null)
						getCallback().requestFailed(resp,"login");
				} else {
					if (getCallback() != null)
						getCallback().requestComplete(resp,"login");
				}
			}
		};
		// Diagnostic only: logs the name of the thread that owns the handler's Looper, which is
		// the main thread because the handler was built on getMainLooper.
		Looper handlerLooper = loginHandler.getLooper();
		Thread thread = handlerLooper.getThread();
		Log.d("login", "thread->" + thread.getName());
		// The callback is attached before execute, so it is in place before any response can reach
		// handleMessage; the same order is kept in every request method below.
		loginHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		// PerformNetworkRequest receives the handler that will get the response message, and
		// execute starts it with the SocialHttpClient describing URL, body, method and tag.
		PerformNetworkRequest netRequest = new PerformNetworkRequest(loginHandler);
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "LOGIN"));		
		return netRequest;
	}
	
	public static PerformNetworkRequest signup(String userEmail, String userPassword,
											   String userPasswordConf,
											   Map<String, String> userDict,
											   final SocialWebServiceManagerCallback callbackAssigned)
	throws UnsupportedEncodingException {
		String urlString = hostServer + "users.json";
		// Nested user[...] keys carry email, password and confirmation, each form-encoded; the
		// method does not compare password and confirmation itself.
		String params = "user[email]=" + URLEncoder.encode(userEmail, "UTF-8") +
				"&user[password]=" + URLEncoder.encode(userPassword, "UTF-8") +
				"&user[password_confirmation]=" + URLEncoder.encode(userPasswordConf, "UTF-8");
		String deviceID = ApplicationPeriodTrackerLite.getDeviceId_2();
		if (deviceID != null) {
			params += "&device_id=" + deviceID;
		}
		// Optional profile fields: setupUserInfoForRequest returns pairs without a leading "&", or
		// an empty result when nothing is set, so the length check keeps the body from ending in a
		// bare "&". For example {"firstName":"Ann"} appends "&user[first_name]=Ann".
		if (userDict != null) {
			String userInfo = setupUserInfoForRequest(userDict);
			if (userInfo.length() > 0) {
				params += "&" + userInfo;
			}
		}
		SocialWebServiceHandler signupHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				// A null response counts as failure here, and requestFailed then receives null; a
				// 200 hands the raw response to requestComplete.
				if (resp != null && resp.getStatusCode() == 200) {
					if (getCallback() != null)
						getCallback().requestComplete(resp,"signUp");
				} else {
					if (getCallback() != null)
						getCallback().requestFailed(resp,"signUp");
				}
			}
		};
		signupHandler.setSocialWebServiceManagerCallback(callbackAssigned);		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(signupHandler);
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "SIGNUP"));
		return netRequest;
	}
	
	public static PerformNetworkRequest lookupEmail(String userEmail, final SocialWebServiceManagerCallback callbackAssigned) throws UnsupportedEncodingException {
		// Posts the encoded email to email_lookup.json; success is any HTTP 200 and the caller
		// receives the raw response without parsing.
		String urlString = hostServer + "users/email_lookup.json";
		String params = "email=" + URLEncoder.encode(userEmail, "UTF-8");
		SocialWebServiceHandler lookupEmailHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					if (getCallback() != null) {
						getCallback().requestComplete(resp, "lookupEmail");
					}
				} else {
					if (getCallback() != null) {
						getCallback().requestFailed(resp, "lookupEmail");
					}
				}
			}
		};
		lookupEmailHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(lookupEmailHandler);
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "EMAILLOOKUP"));
		return netRequest;
	}
	
	public static PerformNetworkRequest resendActivation(String userEmail, final SocialWebServiceManagerCallback callbackAssigned) throws UnsupportedEncodingException {
		// Posts the encoded email to send_activation.json; the handler below needs both HTTP 200
		// and a body status of 200 or less to report success.
		String urlString = hostServer + "users/send_activation.json";
		String params = "email=" + URLEncoder.encode(userEmail, "UTF-8");
		SocialWebServiceHandler resendEmailHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					// The body's "status" is read through toString and Integer.valueOf, so 200 and
					// "200" both parse to 200. A value above 200, for example 422, reports
					// requestFailed with the response even though HTTP said 200; 200 or below
					// reports requestComplete.
					Object s = resp.getBody().get("status");
					int requestStatus = Integer.valueOf(s.toString());
					if (requestStatus > 200) {
						if (getCallback() != null) {
							getCallback().requestFailed(resp, "resendActivation");
						}
					} else {
						if (getCallback() != null) {
							getCallback().requestComplete(resp, "resendActivation");
						}
					}
				} else {
					if (getCallback() != null) {
						getCallback().requestFailed(resp, "resendActivation");
					}
				}
			}
		};
		resendEmailHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(resendEmailHandler);
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "RESENDACTIVATION"));
		return netRequest;
	}
	
	public static PerformNetworkRequest logout(String userEmail, final SocialWebServiceManagerCallback callbackAssigned)
	throws UnsupportedEncodingException {
		// GET to logout.json with a null body; success is HTTP 200 and the raw response is passed
		// through.
		String urlString = hostServer + "logout.json";
		SocialWebServiceHandler logoutHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					if (getCallback() != null)
						getCallback().requestComplete(resp,"logout");
				} else {
					if (getCallback() != null)
						getCallback().requestFailed(resp, "logout");
				}
			}
		};
		logoutHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(logoutHandler);
		netRequest.execute(new SocialHttpClient(urlString, null, "GET", "LOGOUT"));
		return netRequest;
	}
	
	public static PerformNetworkRequest requestPassword(String emailAddress, final SocialWebServiceManagerCallback callbackAssigned)
	throws UnsupportedEncodingException {
		String urlString = hostServer + "password_resets.json";
		String params = "email=" + URLEncoder.encode(emailAddress, "UTF-8");
		SocialWebServiceHandler requestPassword = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					// Same rule as resendActivation: a body status above 200 means failure despite
					// HTTP 200. "status" is parsed from its string form, and when it is absent the
					// HTTP status decides.
					Object s = resp.getBody().get("status");
					int requestStatus = (s != null) ? Integer.valueOf(s.toString()) : resp.getStatusCode();
					if (requestStatus > 200) {
						if (getCallback() != null) {
							getCallback().requestFailed(resp, "requestPassword");
						}
					} else {
						if (getCallback() != null) {
							getCallback().requestComplete(resp, "requestPassword");
						}
					}
				} else {
					if (getCallback() != null) {
						getCallback().requestFailed(resp, "requestPassword");
					}
				}
			}
		};
		requestPassword.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(requestPassword);
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "REQUESTPASSWORD"));
		return netRequest;
	}

	public static PerformNetworkRequest fetchFollowingFeedWithDate(String maxDate, final SocialWebServiceManagerCallback callbackAssigned)
			throws UnsupportedEncodingException {
		// filter=1 is sent on every call and max_date is appended unencoded for paging: maxDate
		// "X" gives "users/my_feed.json?filter=1&max_date=X", while null gives
		// "users/my_feed.json?filter=1". The lastDate returned by one page is what the caller
		// passes here to get the next.
		String qParams = "?filter=1";
		if (maxDate != null) {
			qParams = String.format("%s&max_date=%s",qParams,maxDate);
		}
		String urlString = hostServer + String.format("users/my_feed.json%s",qParams);
		SocialWebServiceHandler fetchFollowingFeedWithDateHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					ArrayList<SocialFeed> myFeeds = new ArrayList<>();
					Boolean shouldLoadMore = false;
					try {
						// The page sits under "add_data": "next" equal to 1 sets shouldLoadMore,
						// "next_date" is the cursor for the following call, "feed_items" holds the
						// entries. A missing key makes getInt, getString or getJSONArray throw,
						// which lands in the catch and reports failure.
						JSONObject objData = (JSONObject)resp.getBody().get("add_data");
						shouldLoadMore = objData.getInt("next") == 1;
						String lastDate = objData.getString("next_date");
						JSONArray feedItems = objData.getJSONArray("feed_items");
						for (int i = 0; i<feedItems.length(); i++) {
							JSONObject obj = feedItems.getJSONObject(i);
							Map<Object, Object> feedMap = getMapOfJSonObject(obj);
							SocialFeed feed = new SocialFeed(feedMap);
							// Entries whose content type is undefined are dropped as well, so
							// myFeeds can hold fewer items than feed_items.
							if (feed != null && feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_UNDEFINED_TYPE
								&& feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE){//Feed shouldnt be of type follow another user
								myFeeds.add(feed);
							}
						}
						// The result map carries shouldLoadMore as a primitive boolean, the
						// filtered list under "feedsArray", and the cursor under "lastDate" when
						// it is non-null.
						Map<Object, Object> data = new HashMap<Object, Object>();
						data.put("shouldLoadMore", shouldLoadMore.booleanValue());
						data.put("feedsArray", myFeeds);
						if (lastDate != null) {
							data.put("lastDate", lastDate);
						}
						if (getCallback() != null) {
							getCallback().requestComplete(data,"fetchFollowingFeedWithDate");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						if (getCallback() != null) {
							getCallback().requestFailed(null,"fetchFollowingFeedWithDate");
						}
					}
				} else {
					// A null or non-200 response reports failure with null rather than the
					// response.
					if (getCallback() != null) {
						getCallback().requestFailed(null,"fetchFollowingFeedWithDate");
					}
				}
			}
		};
		Looper handlerLooper = fetchFollowingFeedWithDateHandler.getLooper();
		Thread thread = handlerLooper.getThread();
		Log.d("login", "fetchFollowingFeedWithDate");
		Log.d("login", "thread->" + thread.getName());
		fetchFollowingFeedWithDateHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchFollowingFeedWithDateHandler);
		netRequest.execute(new SocialHttpClient(urlString, null, "GET", "fetchFollowingFeedWithDate"));
		return netRequest;
	}
	
	public static PerformNetworkRequest fetchMyGroups(final SocialWebServiceManagerCallback callbackAssigned)
	throws UnsupportedEncodingException {
		String params = null;
		String urlString = hostServer + "api/v2/groups/mine.json";
		SocialWebServiceHandler fetchMyGroupsHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					ArrayList<SocialGroup> myGroups = new ArrayList<>();
					try {
						// The body is a top-level JSON array of {"group": {...}} wrappers; each
						// inner object becomes a SocialGroup. A missing "group" key throws, so the
						// whole call fails rather than skipping that entry.
						JSONArray response = resp.getArrayResponse();
						for (int i = 0; i<response.length(); i++) {
							Map<Object, Object> groupMap = getMapOfJSonObject(response.getJSONObject(i).getJSONObject("group"));
							myGroups.add(new SocialGroup(groupMap));
						}
						if (getCallback() != null) {
							getCallback().requestComplete(myGroups,"fetchMyGroups");
						}
					} catch (Exception e) {
						if (getCallback() != null) {
							getCallback().requestFailed(null,"fetchMyGroups");
						}
					}
				} else {
					if (getCallback() != null) {
						getCallback().requestFailed(null,"fetchMyGroups");
					}
				}
			}
		};
		fetchMyGroupsHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchMyGroupsHandler);
		netRequest.execute(new SocialHttpClient(urlString, params, "GET", "fetchMyGroups"));
		return netRequest;
	}

	public static PerformNetworkRequest fetchGroupCategories(final SocialWebServiceManagerCallback callbackAssigned)
			throws UnsupportedEncodingException {
		String params = null;
		String urlString = hostServer + "api/v2/group_categories.json";
		SocialWebServiceHandler fetchGroupCategoriesHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					ArrayList<SocialGroupCategory> categories = new ArrayList<>();
					try {
						JSONArray response = resp.getArrayResponse();
						// A null array is reported as failure explicitly, and the early return
						// stops requestComplete from also being called with an empty list.
						if (response != null) {
							for (int i=0;i<response.length();i++) {
								Map<Object, Object> map = getMapOfJSonObject(response.getJSONObject(i).getJSONObject("group_category"));
								SocialGroupCategory category = new SocialGroupCategory(map);
								categories.add(category);
							}
						} else {
							if (getCallback() != null) {
								getCallback().requestFailed(null, "fetchGroupCategories");
							}
							return;
						}
						if (getCallback() != null) {
							getCallback().requestComplete(categories, "fetchGroupCategories");
						}
					} catch (JSONException e) {
						if (getCallback() != null) {
							getCallback().requestFailed(null, "fetchGroupCategories");
						}
					}
				} else {
					if (getCallback() != null) {
						getCallback().requestFailed(null, "fetchGroupCategories");
					}
				}
			}
		};
		fetchGroupCategoriesHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchGroupCategoriesHandler);
		netRequest.execute(new SocialHttpClient(urlString, params, "GET", "fetchGroupCategories"));
		return netRequest;
	}
	
	public static PerformNetworkRequest fetchChatsFeedWithMaxDate(String maxDate, final SocialWebServiceManagerCallback callbackAssigned)
			throws UnsupportedEncodingException {
		String qParams = "?filter=1";
		if (maxDate != null) {
			qParams = String.format("%s&max_date=%s",qParams,maxDate);
		}
		// Same paging scheme as fetchFollowingFeedWithDate but against chat_feed.json; the
		// filtered list is returned under "chatsArray" instead of "feedsArray".
		String urlString = hostServer + String.format("users/chat_feed.json%s",qParams);
		SocialWebServiceHandler fetchChatsFeedWithMaxDateHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				if (resp != null && resp.getStatusCode() == 200) {
					ArrayList<SocialFeed> chatFeeds = new ArrayList<>();
					Boolean shouldLoadMore = false;
					try {
						JSONObject objData = (JSONObject)resp.getBody().get("add_data");
						shouldLoadMore = objData.getInt("next") == 1;
						String lastDate = objData.getString("next_date");
						JSONArray chatItems = objData.getJSONArray("feed_items");
						for (int i = 0; i<chatItems.length(); i++) {
							JSONObject obj = chatItems.getJSONObject(i);
							Map<Object, Object> map = getMapOfJSonObject(obj);

							SocialFeed feed = new SocialFeed(map);
							// A constructor call never yields null in Java, so the content-type
							// tests alone decide whether an entry is kept.
							if (feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_UNDEFINED_TYPE
								&& feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE){//Feed shouldnt be of type follow another user 
								chatFeeds.add(feed);
							}
						}
						Map<Object, Object> data = new HashMap<Object, Object>();
						data.put("shouldLoadMore", shouldLoadMore.booleanValue());
						data.put("chatsArray", chatFeeds);
						if (lastDate != null) {
							data.put("lastDate", lastDate);
						}
						if (getCallback() != null) {
							getCallback().requestComplete(data,"fetchChatsFeedWithMaxDate");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						if (getCallback() != null) {
							getCallback().requestFailed(null,"fetchChatsFeedWithMaxDate");
						}
					}
				} else {
					if (getCallback() != null) {
						getCallback().requestFailed(null,"fetchChatsFeedWithMaxDate");
					}
				}
			}
		};
		fetchChatsFeedWithMaxDateHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(fetchChatsFeedWithMaxDateHandler);
		netRequest.execute(new SocialHttpClient(urlString, null, "GET", "fetchChatsFeedWithMaxDate"));
		return netRequest;
	}


	// ---- merged from SocialWebServiceManager.2

	public static PerformNetworkRequest fetchGroupsWithCategoryID(String sID , SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		String params = null;
		// sID goes into the path unencoded: "7" gives "api/v2/group_categories/7/groups.json".
		String qParams = String.format("api/v2/group_categories/%s/groups.json", sID);
		
		String urlString = hostServer + qParams;
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				// The guard is inverted compared with the first methods: parsing runs only for
				// non-cancelled messages, and a cancelled one falls through with no callback at
				// all.
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						ArrayList<SocialGroup> groups = new ArrayList<SocialGroup>();

						try {
							JSONArray response = resp.getArrayResponse();
							for (int i = 0; i < response.length(); i++){
								JSONObject obj = response.getJSONObject(i).getJSONObject("group");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialGroup group = new SocialGroup(map);
								groups.add(group);
							}
							if (getCallback() != null)
								getCallback().requestComplete(groups, "fetchGroupsWithCategoryID");
						} catch (JSONException e) {
							if (getCallback() != null)
								getCallback().requestFailed(null, "fetchGroupsWithCategoryID");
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
		PerformNetworkRequest netRequest = new PerformNetworkRequest(cloudHandler);
		SocialHttpClient httpClient = new SocialHttpClient(urlString, params,"GET", "fetchGroupsWithCategoryID");
		// The explicit one-element array passes the same single client as the varargs form used by
		// the first methods.
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}

	
	public static PerformNetworkRequest fetchPostsForGroupID(String groupID, String lastDate , SocialWebServiceManagerCallback callback)
	{
		String filter = "?filter=1";
		if (lastDate != null)
		{
			filter = String.format("%s&max_date=%s", filter, lastDate);
		}
		// groupID and the optional cursor go in unencoded: groupID "12" with lastDate "D" gives
		// "api/v2/groups/12/posts.json?filter=1&max_date=D".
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
        					
        					// getString throws JSONException when next_date is missing, so this
        					// log call alone already sends a page without a cursor into the catch
        					// below.
        					Log.d("SocialHttpClient", "obj->" + obj.getString("next_date"));
        					
							Boolean shouldLoadMore = obj.getInt("next") == 1;
                    		
                    		// This is the server's next_date, separate from the lastDate argument;
                    		// callers pass it back as lastDate to request the following page.
                    		String lastDate = obj.getString("next_date");
                    		
                    		JSONArray posts = obj.getJSONArray("posts");
                    		
        					
							for (int i = 0; i < posts.length(); i++){
								// Each element wraps its post under "post"; a missing wrapper
								// throws and fails the whole page rather than skipping one entry.
								JSONObject objPost = posts.getJSONObject(i).getJSONObject("post");
								Map<Object,Object> map = getMapOfJSonObject(objPost);
								SocialPost post = new SocialPost(map);
								postsArray.add(post);
							}
							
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
		String filter = "?filter=1";
		if (lastDate != null)
		{
			filter = String.format("%s&max_date=%s", filter, lastDate);
		}
		// Paging works as in fetchPostsForGroupID; comments come back under add_data.comments,
		// each wrapped in a "comment" object, and the list is returned as "commentsArray".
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
        					
        					Log.d("SocialHttpClient", "obj->" + objData.getString("next_date"));
        					
							Boolean shouldLoadMore = objData.getInt("next") == 1;
							            		
                    		String lastDate = objData.getString("next_date");
                    		
                    		// A missing "comments" array throws here; the catch below reports
                    		// failure for the whole page.
                    		JSONArray comments = objData.getJSONArray("comments");

							for (int i = 0; i < comments.length(); i++){
								JSONObject obj = comments.getJSONObject(i).getJSONObject("comment");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialComment comment = new SocialComment(map);
								commentsArray.add(comment);
							}
							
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
		String filter = "?filter=1";
		if (lastDate != null)
		{
			filter = String.format("%s&max_date=%s", filter, lastDate);
		}

		// questionID fills the post slot of the path: "3" with no lastDate gives
		// "api/v2/posts/3/answers.json?filter=1".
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
        					
        					// A missing next_date throws here, and the catch below reports
        					// requestFailed.
        					Log.d("SocialHttpClient", "obj->" + objData.getString("next_date"));
        					
							Boolean shouldLoadMore = objData.getInt("next") == 1;
							            		
                    		String lastDate = objData.getString("next_date");
                    		
                    		// Answers arrive under add_data.answers, each wrapped in "answer", and
                    		// are returned as "answersArray" with the same shouldLoadMore and
                    		// lastDate keys as the other paged calls.
                    		JSONArray answers = objData.getJSONArray("answers");

							for (int i = 0; i < answers.length(); i++){
								JSONObject obj = answers.getJSONObject(i).getJSONObject("answer");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialAnswer answer = new SocialAnswer(map);
								answersArray.add(answer);
							}
							
							Map<Object, Object> data = new HashMap<Object, Object>();
							data.put("shouldLoadMore", shouldLoadMore.booleanValue());
							data.put("answersArray", answersArray);
							if (lastDate != null)
								data.put("lastDate", lastDate);
							
							if (getCallback() != null)
								getCallback().requestComplete(data, "fetchAnswersForPostID");
        				} catch (JSONException e) {
        					if (getCallback() != null)
        						getCallback().requestFailed(null, "fetchAnswersForPostID");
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

		// Delegates with type "posts"; the type string becomes the first path segment, so ID "5"
		// gives "api/v2/posts/5/conversations.json?filter=1".
		return fetchConversationsForPostType(questionID, callback, "posts", "fetchConversationsForPostID");
						
	}
	
	public static PerformNetworkRequest fetchConversationsForAnswerID(String answerID, SocialWebServiceManagerCallback callback)
	{

		// Same request as for posts with the "answers" segment, so ID "5" gives
		// "api/v2/answers/5/conversations.json?filter=1".
		return fetchConversationsForPostType(answerID, callback, "answers", "fetchConversationsForAnswerID");
						
	}
	
	public static PerformNetworkRequest fetchConversationsForCommentID(String commentID, SocialWebServiceManagerCallback callback)
	{

		// Same request with the "comments" segment; requestTitle keeps the caller's name as tag
		// and callback name.
		return fetchConversationsForPostType(commentID, callback, "comments", "fetchConversationsForCommentID");
						
	}
	
	private static PerformNetworkRequest fetchConversationsForPostType(String uniqueID, SocialWebServiceManagerCallback callback, String type, String requestTitle)
	{
		// Copied into a final local so the anonymous handler can read it; it serves as both the
		// client tag and the name passed to the callback.
		final String requestName = requestTitle;

		// No max_date is sent and add_data.next is not read, so these calls fetch a single page
		// and return no paging keys.
		String filter = "?filter=1";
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
        					
							// next_date is read only for this log line, yet its absence still
							// throws and fails the request.
							Log.d("SocialHttpClient", "objData->" + objData.getString("next_date"));
						

                    		JSONArray conversations = objData.getJSONArray("conversations");

							for (int i = 0; i < conversations.length(); i++){
								JSONObject obj = conversations.getJSONObject(i).getJSONObject("conversation");
								Map<Object,Object> map = getMapOfJSonObject(obj);
								SocialConversation conversation = new SocialConversation(map);
								// Keeps conversations with a positive score, plus the current
								// user's own at any score: another user's score-0 reply is
								// dropped, the user's own score-0 reply is kept. A null
								// getUserInfo would throw, and the catch reports failure.
								if (conversation.getScore()>0 || SocialEngine.isCurrentUser(conversation.getUserInfo().getUniqueID()))
									conversationsArray.add(conversation);
							}
							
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
		SocialHttpClient httpClient = new SocialHttpClient(urlString, null,"GET", requestName);
		netRequest.execute(new SocialHttpClient[]{httpClient});
		return netRequest;
	}
	
	public static PerformNetworkRequest getPostWithID(String pID, SocialWebServiceManagerCallback callback)
	{
		Log.d("SocialHttpClient", "getPostWithID");
		// pID goes into the path unencoded: "8" gives "api/v2/posts/8.json"; the post is read from
		// the body's top-level "post" key.
		String urlString = hostServer + String.format("api/v2/posts/%s.json", pID);
		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						// A null body is treated as failure. A body without "post" still
						// completes, with SocialPost built from a null map, because
						// getMapOfJSonObject returns null for a null object.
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
		
		// The answer is read from the body's top-level "answer" key, not from add_data.
		String urlString = hostServer + String.format("api/v2/answers/%s.json", sID);

		SocialWebServiceHandler cloudHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED)
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					if (resp != null && resp.getStatusCode() == 200){
						
						// The cast returns null when "answer" is absent, so SocialAnswer then
						// receives a null map.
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
						// Same shape as getAnswerWithID with the object under the top-level
						// "comment" key.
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
		// The title is form-encoded and the type is sent as its decimal string, so type 2 becomes
		// "post[post_type]=2".
		String params = "post[title]=" + URLEncoder.encode(title, "UTF-8") + "&post[post_type]=" + URLEncoder.encode(Integer.toString(type),"UTF-8");
		
		// mediaInfo describes an attachment only by "name" and "file_size", both looked up as
		// strings and encoded into the body; no file content is placed in this request.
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
					// Creation succeeds on 201 only, so a 200 is reported as failure. The new post
					// comes from add_data.post via optJSONObject; if it is missing, SocialPost is
					// built from a null map.
					if (resp != null && resp.getStatusCode() == 201){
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
		// The content is form-encoded as comment[content]; the optional media fields follow the
		// same scheme as addPostsForGroupID.
		String params = "comment[content]=" + URLEncoder.encode(content, "UTF-8");
		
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
					// 201 is required, and the created comment is read from add_data.comment; a
					// missing object gives a SocialComment built from a null map.
					if (resp != null && resp.getStatusCode() == 201){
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
	
	

	// ---- merged from SocialWebServiceManager.3

	public static PerformNetworkRequest addAnswerForPostWithID(String postID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// Same media encoding as addPostsForGroupID; because media is a Map<String,String>, its
		// values need no cast.
		String postParameters = "answer[content]=" + URLEncoder.encode(answerText,"UTF-8");
		if(media != null)
		{
			String name = media.get("name");
			String file_size = media.get("file_size");
			postParameters = postParameters + "&media_item[name]=" + URLEncoder.encode( name,"UTF-8" ) + "&media_item[file_size]=" + URLEncoder.encode( file_size,"UTF-8" );
		}

		String urlString = hostServer+String.format("api/v2/posts/%s/answers.json", postID);

		SocialWebServiceHandler addAnswerForPostWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						Map<?, ?> postData = resp.getBody();

						// optJSONObject returns null when "answer" is absent, getMapOfJSonObject
						// turns that into a null map, and SocialAnswer receives null.
						JSONObject data = (JSONObject)postData.get("add_data");
						data =  data.optJSONObject("answer");
						Map<Object, Object> answerMap = getMapOfJSonObject(data);
						SocialAnswer answer = new SocialAnswer(answerMap);

						if(getCallback() != null)
						{
							getCallback().requestComplete(answer, "addAnswerForPostWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "addAnswerForPostWithID");
						}
					}
				}
			}
		};
		addAnswerForPostWithIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(addAnswerForPostWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,postParameters,"POST", "addAnswerForPostWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest addConversationForPostID(String postID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// answerText is sent as conversation[content], form-encoded, to the post's
		// conversations.json.
		String postParameters = "conversation[content]=" + URLEncoder.encode(answerText,"UTF-8");
		if(media != null)
		{
			String name = media.get("name");
			String file_size = media.get("file_size");
			postParameters = postParameters + "&media_item[name]=" + URLEncoder.encode( name,"UTF-8" ) + "&media_item[file_size]=" + URLEncoder.encode( file_size,"UTF-8" );
		}

		String urlString = hostServer+String.format("api/v2/posts/%s/conversations.json", postID);

		SocialWebServiceHandler addConversationForPostIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						Map<?, ?> postData = resp.getBody();

						JSONObject data = (JSONObject)postData.get("add_data");
						data =  data.optJSONObject("conversation");
						Map<Object, Object> conversationMap = getMapOfJSonObject(data);
						SocialConversation conversation = new SocialConversation(conversationMap);

						if(getCallback() != null)
						{
							getCallback().requestComplete(conversation, "addConversationForPostID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "addConversationForPostID");
						}
					}
				}
			}
		};
		addConversationForPostIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(addConversationForPostIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,postParameters,"POST", "addConversationForPostID"));
		return netRequest;
	}

	public static PerformNetworkRequest addConversationForAnswerID(String answerID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// Same body as addConversationForPostID, posted to the answer's conversations.json;
		// success again requires 201.
		String postParameters = "conversation[content]=" + URLEncoder.encode(answerText,"UTF-8");
		if(media != null)
		{
			String name = media.get("name");
			String file_size = media.get("file_size");
			postParameters = postParameters + "&media_item[name]=" + URLEncoder.encode( name,"UTF-8" ) + "&media_item[file_size]=" + URLEncoder.encode( file_size,"UTF-8" );
		}

		String urlString = hostServer+String.format("api/v2/answers/%s/conversations.json", answerID);

		SocialWebServiceHandler addConversationForAnswerIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						Map<?, ?> postData = resp.getBody();

						JSONObject data = (JSONObject)postData.get("add_data");
						data =  data.optJSONObject("conversation");
						Map<Object, Object> conversationMap = getMapOfJSonObject(data);
						SocialConversation conversation = new SocialConversation(conversationMap);

						if(getCallback() != null)
						{
							getCallback().requestComplete(conversation, "addConversationForAnswerID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "addConversationForAnswerID");
						}
					}
				}
			}
		};
		addConversationForAnswerIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(addConversationForAnswerIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,postParameters,"POST", "addConversationForAnswerID"));
		return netRequest;
	}


	public static PerformNetworkRequest addConversationForCommentID(String commentID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// Same body, posted to the comment's conversations.json; the new conversation is read from
		// add_data.conversation.
		String postParameters = "conversation[content]=" + URLEncoder.encode(answerText,"UTF-8");
		if(media != null)
		{
			String name = media.get("name");
			String file_size = media.get("file_size");
			postParameters = postParameters + "&media_item[name]=" + URLEncoder.encode( name,"UTF-8" ) + "&media_item[file_size]=" + URLEncoder.encode( file_size,"UTF-8" );
		}

		String urlString = hostServer+String.format("api/v2/comments/%s/conversations.json", commentID);

		SocialWebServiceHandler addConversationForCommentIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						Map<?, ?> postData = resp.getBody();

						JSONObject data = (JSONObject)postData.get("add_data");
						data =  data.optJSONObject("conversation");
						Map<Object, Object> conversationMap = getMapOfJSonObject(data);
						SocialConversation conversation = new SocialConversation(conversationMap);

						if(getCallback() != null)
						{
							getCallback().requestComplete(conversation, "addConversationForCommentID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "addConversationForCommentID");
						}
					}
				}
			}
		};
		addConversationForCommentIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(addConversationForCommentIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,postParameters,"POST", "addConversationForCommentID"));
		return netRequest;
	}


	public static PerformNetworkRequest followGroupWithID(String groupID, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// POST with no body to join.json; success here is 200, not the 201 used by the creation
		// calls.
		String urlString = hostServer+String.format("api/v2/groups/%s/join.json", groupID);

		SocialWebServiceHandler followGroupWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 200)
					{
						Map<?, ?> groupData = resp.getBody();

						JSONObject data = (JSONObject)groupData.get("add_data");
						data =  data.optJSONObject("group");
						Map<Object, Object> postMap = getMapOfJSonObject(data);
						SocialGroup group = new SocialGroup(postMap);

						// On success a local broadcast announces the join: the action and the
						// "message" extra are both DID_JOIN_GROUP_BROADCAST, and "content" carries
						// the parsed SocialGroup, which putParcelable requires to be Parcelable.
						// It is sent before the callback is called.
						Intent intent = new Intent( UtilitiesHelper.DID_JOIN_GROUP_BROADCAST );
						Bundle b = new Bundle();
						b.putString( "message", UtilitiesHelper.DID_JOIN_GROUP_BROADCAST );
						b.putParcelable("content", group );
						intent.putExtras(b);
						// LocalBroadcastManager delivers within this app's process only; the
						// application context from ApplicationPeriodTrackerLite.getInstance() is
						// used to obtain it.
						LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);

						if(getCallback() != null)
						{
							getCallback().requestComplete(group, "followGroupWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "followGroupWithID");
						}
					}
				}
			}
		};
		followGroupWithIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(followGroupWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "followGroupWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest unfollowGroupWithID(String groupID, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		String urlString = hostServer+String.format("api/v2/groups/%s/leave.json", groupID);

		SocialWebServiceHandler unfollowGroupWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 200)
					{
						Map<?, ?> groupData = resp.getBody();

						JSONObject data = (JSONObject)groupData.get("add_data");
						data =  data.optJSONObject("group");
						Map<Object, Object> postMap = getMapOfJSonObject(data);
						SocialGroup group = new SocialGroup(postMap);

						// Mirrors the join broadcast with DID_LEAVE_GROUP_BROADCAST as action and
						// message, and the left group under "content".
						Intent intent = new Intent( UtilitiesHelper.DID_LEAVE_GROUP_BROADCAST );
						Bundle b = new Bundle();
						b.putString( "message", UtilitiesHelper.DID_LEAVE_GROUP_BROADCAST );
						b.putParcelable("content", group );
						intent.putExtras(b);
						LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
						if(getCallback() != null)
						{
							getCallback().requestComplete(group, "unfollowGroupWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "unfollowGroupWithID");
						}
					}
				}
			}
		};
		unfollowGroupWithIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(unfollowGroupWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "unfollowGroupWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest followChatsOfAnswerWithID(String answerID, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// Success is 201, and nothing is parsed: requestComplete receives null.
		String urlString = hostServer+String.format("api/v2/answers/%s/follow.json", answerID);

		SocialWebServiceHandler followChatsOfAnswerWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						if(getCallback() != null)
						{
							getCallback().requestComplete(null, "followChatsOfAnswerWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "followChatsOfAnswerWithID");
						}
					}
				}
			}
		};
		followChatsOfAnswerWithIDHandler.setSocialWebServiceManagerCallback(assignedCallback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(followChatsOfAnswerWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "followChatsOfAnswerWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest followChatsOfPostWithID(String postID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// Same as followChatsOfAnswerWithID against the post's follow.json; 201 completes with
		// null.
		String urlString = hostServer+String.format("api/v2/posts/%s/follow.json", postID);

		SocialWebServiceHandler followChatsOfPostWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						if(getCallback() != null)
						{
							getCallback().requestComplete(null, "followChatsOfPostWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "followChatsOfPostWithID");
						}
					}
				}
			}
		};
		followChatsOfPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(followChatsOfPostWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "followChatsOfPostWithID"));
		return netRequest;
	}


	public static PerformNetworkRequest followChatsOfCommentWithID(String commentID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// Same pattern for comments: POST to follow.json, 201 completes with null.
		String urlString = hostServer+String.format("api/v2/comments/%s/follow.json", commentID);

		SocialWebServiceHandler followChatsOfCommentWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						if(getCallback() != null)
						{
							getCallback().requestComplete(null, "followChatsOfCommentWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "followChatsOfCommentWithID");
						}
					}
				}
			}
		};
		followChatsOfCommentWithIDHandler.setSocialWebServiceManagerCallback(callback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(followChatsOfCommentWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "followChatsOfCommentWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest followPostWithID(String postID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// follow_post.json, distinct from the follow.json used by followChatsOfPostWithID; both
		// expect 201 and return no data.
		String urlString = hostServer+String.format("api/v2/posts/%s/follow_post.json", postID);

		SocialWebServiceHandler followPostWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						if(getCallback() != null)
						{
							getCallback().requestComplete(null, "followPostWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "followPostWithID");
						}
					}
				}
			}
		};
		followPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(followPostWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "followPostWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest unfollowPostWithID(String postID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
		// unfollow_post.json also succeeds on 201 and completes with null.
		String urlString = hostServer+String.format("api/v2/posts/%s/unfollow_post.json", postID);

		SocialWebServiceHandler unfollowPostWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 201)
					{
						if(getCallback() != null)
						{
							getCallback().requestComplete(null, "unfollowPostWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "unfollowPostWithID");
						}
					}
				}
			}
		};
		unfollowPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(unfollowPostWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"POST", "unfollowPostWithID"));
		return netRequest;
	}

	public static PerformNetworkRequest getFollowStatusForPostWithID(String postID, SocialWebServiceManagerCallback callback)
	{
		String urlString = hostServer+String.format("api/v2/posts/%s/follow_status.json", postID);

		SocialWebServiceHandler getFollowStatusForPostWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					if(resp != null && resp.getStatusCode() == 200)
					{
						Map<?, ?> data = resp.getBody();

						JSONObject followData = (JSONObject)data.get("add_data");

						// optInt returns 0 when follow_status is missing or not numeric, so that
						// reads as not following; only 1 gives true, and 2 gives false.
						int val = followData.optInt("follow_status");
						boolean followStatus = (val == 1) ? true : false;

						if(getCallback() != null)
						{
							getCallback().requestComplete(followStatus, "getFollowStatusForPostWithID");
						}
					}
					else
					{
						if(getCallback() != null)
						{
							getCallback().requestFailed(null, "getFollowStatusForPostWithID");
						}
					}
				}
			}
		};
		getFollowStatusForPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

		PerformNetworkRequest netRequest = new PerformNetworkRequest(getFollowStatusForPostWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString,null,"GET", "getFollowStatusForPostWithID"));
		return netRequest;
	}


	public static PerformNetworkRequest updateUserWithInfo(Map<String, String> userInfo, SocialWebServiceManagerCallback assignedCallback)
	{
		// Convenience form with no image, which takes the plain PUT branch of the overload below.
		return updateUserWithInfo(userInfo, null, assignedCallback);
	}

	// ---- merged from SocialWebServiceManager.4
    

    public static PerformNetworkRequest updateUserWithInfo(Map<String,String> userInfo, Map<String, Object> userImageInfo, final SocialWebServiceManagerCallback callback) {

        // Profile updates go to users/me.json, so no user id is needed in the path.
        String urlString = hostServer + "users/me.json";
        SocialHttpClient client = null;

        // With image info the client uses the "PUT_IMAGE" method and takes the profile as a key
        // map from formatToServerReadable; without it the profile becomes one encoded string via
        // setupUserInfoForRequest and goes out as a plain PUT. {"lastName":"Li"} becomes
        // "user[last_name]=Li" in the PUT branch and {"user[last_name]":"Li"} in the image branch.
        if(userImageInfo != null){
            client = new SocialHttpClient(urlString, null, "PUT_IMAGE", "updateUserWithInfo");
            client.setImageParams(userImageInfo);
            client.setUserParams(formatToServerReadable(userInfo));
        } else {
            String finalUpdateString = null;
            // A null userInfo leaves the body null rather than an empty string.
            if(userInfo != null){
                finalUpdateString = setupUserInfoForRequest(userInfo);
            }
            client = new SocialHttpClient(urlString, finalUpdateString, "PUT", "updateUserWithInfo");
        }


        SocialWebServiceHandler updateUserImageWithInfoHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {

                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    if ((resp != null) && (resp.getStatusCode() == 200)) {

                        // The updated profile comes back under add_data.response; when it is
                        // absent the SocialUserProfile is built from a null map.
                        JSONObject obj = (JSONObject) resp.getBody().get("add_data");

                        obj = obj.optJSONObject("response");
                        Map<Object, Object> data = getMapOfJSonObject(obj);

                        SocialUserProfile sUser =  new SocialUserProfile(data);

                        if(getCallback() != null){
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

    public static PerformNetworkRequest fetchAnswersFeedForUserID(final String userID, final SocialWebServiceManagerCallback callback) {

        String filterParam = "?filter=1";

        // No max_date is ever appended, so this fetches only the first page of the user's answers
        // feed.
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
                            objData.getString("next_date");
                            JSONArray feedItems = objData.getJSONArray("feed_items");

                            int length = feedItems.length();
                            for (int i=0; i < length; i++) {
                                JSONObject obj = feedItems.getJSONObject(i);
                                Map<Object, Object> data = getMapOfJSonObject(obj);

                                SocialFeed f =  new SocialFeed(data);
                                // Keeps entries whose content type maps, through
                                // getIntOfContentType, to an integer below 6: an entry mapping to
                                // 5 is kept, one mapping to 6 is dropped.
                                if (f != null && f.getIntOfContentType(f.getContentType()) < 6){
                                    myFeeds.add(f);
                                }
                            }

                        } catch (Exception e) {
                            // A parse error still ends in requestComplete, but with a null list
                            // instead of a partial one, so the callback has to handle a null
                            // result.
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
                        // The body is a top-level array of {"user": {...}} entries; optJSONObject
                        // lets an entry without "user" become a profile from a null map instead of
                        // an error.
                        JSONArray response = resp.getArrayResponse();

                        for (int i=0; i<response.length(); i++)
                        {
                            try {
                                JSONObject entry = response.getJSONObject(i);
                                // getJSONObject throws when an element is not an object, which
                                // triggers the catch below.
                                JSONObject obj = entry.optJSONObject("user");
                                Map<Object, Object> data = getMapOfJSonObject(obj);

                                SocialUserProfile sUser =  new SocialUserProfile(data);
                                followingList.add(sUser);

                            } catch (JSONException jE) {
                                // A malformed element discards the whole list: followingList
                                // becomes null, the loop stops, and requestComplete is still
                                // called with null.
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

        // POST with no body; the updated user comes back under add_data.user and is returned as a
        // SocialUserProfile.
        String urlString = hostServer + String.format("users/%s/unfollow.json", userID);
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

        // Same shape as unfollowUserWithID against follow.json; success is 200.
        String urlString = hostServer + String.format("users/%s/follow.json", userID);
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

                        ArrayList<SocialUserProfile> followingList = new ArrayList<>();
                        // Parsed like getFollowingForUserWithID: an array of {"user": {...}}
                        // entries, each turned into a SocialUserProfile.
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
                                // As in the following list, one malformed element nulls the whole
                                // result while requestComplete still fires.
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

        // GET to profile.json; the profile is read from add_data.user.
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
                        // The whole add_data object is handed back as a map whose values keep
                        // their JSON types, so a nested object stays a JSONObject.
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

        // POST to block.json; the blocked user's updated profile comes back under add_data.user.
        String urlString = hostServer + String.format("users/%s/block.json", userID);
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

        // POST to unblock.json, parsed the same way as blockUserWithID.
        String urlString = hostServer + String.format("users/%s/unblock.json", userID);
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

    public static PerformNetworkRequest fetchConversationsForUserID(final String userID, final String maxDate, final SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        // Paged like the feed calls: maxDate "D" for user "4" gives
        // "api/v2/users/4/conversations.json?filter=1&max_date=D".
        String qParam = "?filter=1";
        if(maxDate != null){
            qParam = String.format("%s&max_date=%s", qParam, maxDate);
        }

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

                            // next equal to 1 sets shouldLoadMore; any other value, such as 0 or
                            // 2, leaves it false.
                            int next = objData.getInt("next");
                            if(next == 1){
                                shouldLoadMore = true;
                            } else {
                                shouldLoadMore = false;
                            }

                            lastDate = objData.getString("next_date");

                            JSONArray conversationsItems = objData.getJSONArray("conversations");

                            int length = conversationsItems.length();
                            for (int i=0; i < length; i++) {
                                JSONObject obj = conversationsItems.getJSONObject(i);
                                // Each element wraps its conversation under "conversation";
                                // optJSONObject yields null when absent, and the model is then
                                // built from a null map.
                                obj = obj.optJSONObject("conversation");
                                Map<Object, Object> convoMap = getMapOfJSonObject(obj);
                                SocialConversation sConversation =  new SocialConversation(convoMap);
                                conversations.add(sConversation);
                            }

                        } catch (Exception e) {
                            // On failure the list becomes null, but shouldLoadMore and lastDate
                            // keep whatever was read before the error, and requestComplete still
                            // runs; a missing "conversations" array, for example, leaves both set
                            // beside a null conversationsArray.
                            conversations = null;
                        }

                        // shouldLoadMore is autoboxed into the map; conversationsArray may be
                        // null, and lastDate is added only when non-null.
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
     * Shared by the reportAbuseFor* methods: methodPath arrives as a complete URL, and type is
     * used both as the client tag and as the name passed to the callback.
     */
    private static PerformNetworkRequest reportAbuse(final String methodPath, int abuseType, String abuseMessage, final SocialWebServiceManagerCallback callback, final String type) throws UnsupportedEncodingException {


        String abuseReportMessage = "";
        // The message is attached only when non-null and non-empty, so a blank message adds no
        // abuse_report[message] key.
        if(abuseMessage != null && abuseMessage.length() > 0){
            abuseReportMessage = "&abuse_report[message]=" + URLEncoder.encode(abuseMessage, "UTF-8");
        }
        // abuseType is sent as its decimal string. Type 3 with message "spam here" gives
        // "abuse_report[abuse_type]=3&abuse_report[message]=spam+here"; with a null message just
        // "abuse_report[abuse_type]=3".
        String finalUserInfoString = "abuse_report[abuse_type]=" + URLEncoder.encode(""+abuseType, "UTF-8") + abuseReportMessage;


        SocialWebServiceHandler reportAbuseForHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;

                    // Success is 201 and carries no data; on failure the response itself is
                    // passed, so the caller can inspect status and body.
                    if ((resp != null) && (resp.getStatusCode() == 201)) {
                        if(getCallback() != null){
                            getCallback().requestComplete(null, type);
                        }

                    } else {
                        if(getCallback() != null){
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

    public static PerformNetworkRequest reportAbuseForConversationWithID(final String conversationID, int abuseType, String abuseMessage, final SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        // conversationID goes into the path unencoded before the shared reportAbuse call builds
        // the body.
        String methodPath = hostServer + String.format("api/v2/conversations/%s/abuse_reports.json", conversationID);

        PerformNetworkRequest requestHandle = reportAbuse(methodPath, abuseType, abuseMessage, callback, "reportAbuseForConversationWithID");
        return requestHandle;
    }

    public static PerformNetworkRequest reportAbuseForPostWithID(final String postID, int abuseType, String abuseMessage, final SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        // Same as the conversation report, using the post's abuse_reports.json.
        String methodPath = hostServer + String.format("api/v2/posts/%s/abuse_reports.json", postID);
        PerformNetworkRequest requestHandle = reportAbuse(methodPath, abuseType, abuseMessage, callback, "reportAbuseForPostWithID");
        return requestHandle;
    }


	// ---- merged from SocialWebServiceManager.5

    public static PerformNetworkRequest reportAbuseForAnswerWithID(String answerID, int abuseType, String message, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        // Same report, aimed at the answer's abuse_reports.json.
        return reportAbuse(hostServer + String.format("api/v2/answers/%s/abuse_reports.json", answerID), abuseType, message, callback, "reportAbuseForAnswerWithID");
    }

    public static PerformNetworkRequest reportAbuseForCommentWithID(String commentID, int abuseType, String message, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        // Same report, aimed at the comment's abuse_reports.json.
        return reportAbuse(hostServer + String.format("api/v2/comments/%s/abuse_reports.json", commentID), abuseType, message, callback, "reportAbuseForCommentWithID");
    }

    public static PerformNetworkRequest addVoteForPostWithID(String postID, boolean helpful, SocialWebServiceManagerCallback callback) {
        // helpful picks the path: true posts to up_vote.json, false to down_vote.json, so post "9"
        // with false gives "api/v2/posts/9/down_vote.json".
        String urlString = hostServer + String.format("api/v2/posts/%s/%s.json", postID, helpful ? "up_vote" : "down_vote");
        SocialWebServiceHandler addVoteForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 201) {
                        JSONObject postInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = postInfo.optJSONObject("post");

                        try {
                            // The result holds the two updated counters as Integers under
                            // "votes_count" and "helpful_votes_count".
                            Map<String, Integer> result = new HashMap<String, Integer>();
                            // Counts are parsed through toString and Integer.valueOf, so 12 and
                            // "12" both give 12; a missing key makes get throw JSONException,
                            // which the catch below reports as failure.
                            result.put("votes_count", Integer.valueOf(jsonObject.get("votes_count").toString()));
                            result.put("helpful_votes_count", Integer.valueOf(jsonObject.get("helpful_votes_count").toString()));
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
        addVoteForPostWithIDHandler.setSocialWebServiceManagerCallback(callback);

        PerformNetworkRequest pnr = new PerformNetworkRequest(addVoteForPostWithIDHandler);
        pnr.execute(new SocialHttpClient(urlString, null, "POST", "addVoteForPostWithID"));

        return pnr;
    }

    public static PerformNetworkRequest addVoteForAnswerWithID(String answerID, boolean helpful, SocialWebServiceManagerCallback callback) {
        // Same voting scheme for answers; the counts are read from add_data.answer.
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

    public static PerformNetworkRequest addVoteForCommentWithID(String commentID, boolean helpful, SocialWebServiceManagerCallback callback) {
        // Same voting scheme for comments; the counts are read from add_data.comment.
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

    public static PerformNetworkRequest addVoteForConversationWithID(String conversationID, boolean helpful, SocialWebServiceManagerCallback callback) {
        // Same voting scheme for conversations; the counts are read from add_data.conversation.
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

    public static PerformNetworkRequest editConversationForCommentWithID(String conversationID, String commentID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        // A PUT replaces the content; the URL takes commentID first and conversationID second, the
        // reverse of the argument order.
        String params = "conversation[content]=" + URLEncoder.encode(content, "UTF-8");

        String urlString = hostServer + String.format("api/v2/comments/%s/conversations/%s.json", commentID, conversationID);

        SocialWebServiceHandler editConversationForCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    // Cancelled messages are logged and otherwise ignored, so no callback fires
                    // for them.
                    if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
                        Log.d("SocialWebServiceManager", "editConversationForCommentWithID..cancelled");
                    } else {

                        SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                        if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                            JSONObject conversationInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                            JSONObject jsonObject = conversationInfo.optJSONObject("conversation");

                            // The map comes from UtilitiesHelper.getMapOfJSonObject here rather
                            // than this class's own getMapOfJSonObject.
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

    public static PerformNetworkRequest editConversationForAnswerWithID(String conversationID, String answerID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "conversation[content]=" + URLEncoder.encode(content, "UTF-8");

        // answerID comes first in the path and conversationID second, again the reverse of the
        // argument order.
        String urlString = hostServer + String.format("api/v2/answers/%s/conversations/%s.json", answerID, conversationID);

        SocialWebServiceHandler editConversationForAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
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

    public static PerformNetworkRequest editConversationForPostWithID(String conversationID, String postID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "conversation[content]=" + URLEncoder.encode(content,"UTF-8");

        // postID comes first in the path and conversationID second; success is 200 and the edited
        // conversation is returned.
        String urlString = hostServer + String.format("api/v2/posts/%s/conversations/%s.json", postID, conversationID);

        SocialWebServiceHandler editConversationForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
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

    public static PerformNetworkRequest editPostsWithID(String postID, String groupID, int type, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        // content is sent as post[title] with the type as a decimal string; the group id fills the
        // first path slot and the post id the second.
        String params = "post[title]=" + URLEncoder.encode(content,"UTF-8") + "&" + "post[post_type]=" + URLEncoder.encode(String.valueOf(type),"UTF-8");

        String urlString = hostServer + String.format("api/v2/groups/%s/posts/%s.json", groupID, postID);

        SocialWebServiceHandler editPostsWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject postInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");

                        JSONObject jsonObject = postInfo.optJSONObject("post");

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

    public static PerformNetworkRequest editAnswerForPostWithID(String answerID, String postID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "answer[content]=" + URLEncoder.encode(content,"UTF-8");

        // The answer id is the second path slot after the post id; the edited answer is read from
        // add_data.answer.
        String urlString = hostServer + String.format("api/v2/posts/%s/answers/%s.json", postID, answerID);

        SocialWebServiceHandler editAnswerForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject answersInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");
                        JSONObject jSONObject = answersInfo.optJSONObject("answer");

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

    public static PerformNetworkRequest editCommentForPostWithID(String commentID, String postID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        String params = "comment[content]=" + URLEncoder.encode(content,"UTF-8");

        // The comment id is the second path slot after the post id; the edited comment is read
        // from add_data.comment.
        String urlString = hostServer + String.format("api/v2/posts/%s/comments/%s.json", postID, commentID);

        SocialWebServiceHandler editCommentForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

                    if (socialHttpResponse != null && socialHttpResponse.getStatusCode() == 200) {
                        JSONObject commentInfo = (JSONObject) socialHttpResponse.getBody().get("add_data");
                        JSONObject jsonObject = commentInfo.optJSONObject("comment");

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

    public static PerformNetworkRequest deleteConversationForCommentWithID(String conversationID, String commentID, String content,SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {
        // DELETE with a null body; 200 is success and nothing is parsed, so requestComplete
        // receives null.
        String urlString = hostServer + String.format("api/v2/comments/%s/conversations/%s.json", commentID, conversationID);

        SocialWebServiceHandler deleteConversationForCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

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

    public static PerformNetworkRequest deleteConversationForAnswerWithID(String conversationID, String answerID, String content, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException {

        // Same DELETE pattern against the answer's conversation; the content argument is not put
        // into the request.
        String urlString = hostServer + String.format("api/v2/answers/%s/conversations/%s.json", answerID, conversationID);

        SocialWebServiceHandler deleteConversationForAnswerWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse socialHttpResponse = (SocialHttpResponse) msg.obj;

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

	// ---- merged from SocialWebServiceManager.6
	
	//Delete Conversation for post with ID
	public static PerformNetworkRequest deleteConversationForPostWithID(String conversationID, String postID, String params, SocialWebServiceManagerCallback securityCallback) throws UnsupportedEncodingException{
		
		// The path takes postID first and conversationID second; success is 200 with no data.
		String qParams = String.format("api/v2/posts/%s/conversations/%s.json", postID,conversationID);
		
		String urlString = hostServer+qParams;
		
		SocialWebServiceHandler deleteConversationForPostWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()){
			
			@Override
	        public void handleMessage(Message msg) {
				
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
		        	return;
		        }
				
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				
		        if (resp != null && resp.getStatusCode() == 200) {
		        	if (getCallback() != null) getCallback().requestComplete(null, "deleteConversationForPostWithID");
		        	
		        }else{
		        	if (getCallback() != null) getCallback().requestFailed(null, "deleteConversationForPostWithID");
		        }
			}
		};
		
		deleteConversationForPostWithIDHandler.setSocialWebServiceManagerCallback(securityCallback);
		PerformNetworkRequest netRequest = new PerformNetworkRequest(deleteConversationForPostWithIDHandler);
		netRequest.execute(new SocialHttpClient(urlString, null, "DELETE","deleteConversationForPostWithID"));
		
		return netRequest;
}	
	
//Delete Post with ID
public static PerformNetworkRequest deletePostsWithID(String postID, String groupID, int postPass, String params, SocialWebServiceManagerCallback securityCallback) throws UnsupportedEncodingException{
	
	// groupID fills the first slot and postID the second, so group "2", post "7" gives
	// "api/v2/groups/2/posts/7.json".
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
	
	// postID comes first and answerID second in the DELETE path; success is 200.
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
	
	// The first argument, answerID, is placed in the comment slot of the path after the post id.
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
	
	// Fixed endpoint with no parameters; the guideline text is read from add_data.guideline.body.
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
	        	JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
	        	
	        	JSONObject objGuideline = obj.optJSONObject("guideline");
				// Starts as "" so a guideline without a body still completes, with "" as the
				// result; the JSONException is swallowed.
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
	// Searches within the given group only, by passing false for shouldSearchAllGroups.
	return getRelatedPostsWithText(searchText, group_id, false, pageNumber, securityCallback);

}

//Get Related Posts with text
public static PerformNetworkRequest getRelatedPostsWithText(String searchText, String group_id, boolean shouldSearchAllGroups, int pageNumber, SocialWebServiceManagerCallback securityCallback){
	  Log.d("SocialWebServiceManager", "getRelatedPostsWithText->"+searchText);
	  // The search text is percent-encoded before it goes into the query string. pageNumber is
	  // sent as-is, e.g. page=2.
	  String qParams = String.format("api/v2/groups/%s/posts/related.json?query=%s&page=%d", group_id,encodeQueryValue(searchText),pageNumber);
	  
	  String urlString = hostServer+qParams;
	  
	  // With shouldSearchAllGroups the same query gains "&all_groups=1": group "4", text "sore
	  // back", page 2 gives
	  // "api/v2/groups/4/posts/related.json?query=sore%20back&page=2&all_groups=1".
	  if (shouldSearchAllGroups){
		  qParams = String.format("api/v2/groups/%s/posts/related.json?query=%s&page=%d&all_groups=1", group_id,encodeQueryValue(searchText),pageNumber);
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
					  
					  // A null body reports failure; otherwise add_data.items is walked one entry
					  // at a time.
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
								  
								  // When an item has more than one key, post wins over answer and
								  // answer over comment; an item with none of the three is skipped
								  // without error.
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
					  
						  // optInt gives 0 when total_results or next_page is missing; next_page
						  // is returned under the key "finalContents", not "nextPage".
						  int totalResults = obj.optInt("total_results");
						  int next_page = obj.optInt("next_page");
						  
						  // highlights is copied as a map, or null when the key is absent, and is
						  // passed to the callback as is.
						  Map<Object, Object> termsForHighlight = UtilitiesHelper.getMapOfJSonObject(obj.optJSONObject("highlights"));
						  Map<String, Object> results = new HashMap<String, Object>();
						  
						  results.put("items", itemsFound);
						  results.put("totalResults", totalResults);
						  results.put("finalContents", next_page);
						  results.put("highlights", termsForHighlight);
						  
						  if (getCallback() != null){
							  Log.d("SocialWebServiceManager", "getRelatedPostsWithText->requestComplete");
							  getCallback().requestComplete(results, "getRelatedPostsWithText");
						  }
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

  
	/**
	 * Percent-encodes a query value as UTF-8 for the related-posts search.
	 */
	private static String encodeQueryValue(String value) {
		try {
			// URLEncoder uses form encoding, which turns spaces into "+"; replacing "+" with "%20"
			// gives query-style spaces. A literal "+" is first encoded as "%2B", so the
			// replacement cannot touch it: "a+b c" becomes "a%2Bb%20c".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Fallback used only if the "UTF-8" charset name is rejected.
			return UtilitiesHelper.replaceSpaceWithEscapes(value);
		}
	}

//Helpful Posts
	public static PerformNetworkRequest getHelpfulPosts(SocialWebServiceManagerCallback securityCallback){
		
		// Fixed path with no parameters; the reply's add_data is a map of named arrays of feed
		// entries.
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
					JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
					
					// Every key of add_data is visited; keys whose values are not arrays are
					// skipped and do not appear in the result.
					Iterator<String> keysIterator = obj.keys();
					Map<String, Map<String, ArrayList<SocialFeed>>> linkPost = null;
					
					if (keysIterator != null){
						linkPost = new HashMap<String, Map<String, ArrayList<SocialFeed>>>();
						while(keysIterator.hasNext())
						{
							String keyArray = (String)keysIterator.next();
							
							// optJSONArray returns null for non-array values instead of throwing,
							// which is what lets those keys be skipped.
							JSONArray postsKeyArray = obj.optJSONArray(keyArray);
							
							if (postsKeyArray != null){
								//Group the SocialFeed objects by group name
								Map<String, ArrayList<SocialFeed>> linkGroup = new HashMap<String, ArrayList<SocialFeed>>();
							
								for (int i=0; i<postsKeyArray.length(); i++) {
									try {
										JSONObject individualArrayItem = postsKeyArray.getJSONObject(i);
										SocialFeed feed = new SocialFeed(UtilitiesHelper.getMapOfJSonObject(individualArrayItem));
										// Feeds are bucketed by getGroupName: {"k":[f1 in A, f2 in
										// B, f3 in A]} yields {"k": {A:[f1,f3], B:[f2]}}, keeping
										// arrival order within each group. A malformed element is
										// skipped.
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
					
					// linkPost is null only when keys() returns null; otherwise it is a map,
					// possibly empty.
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
				// The whole parse is inside a try, so an add_data that is not a JSONObject reports
				// failure instead of completing.
				try{
					  //Convert the result of resp.getBody()
					Map<Object, Object> fullJSONResponse = resp.getBody();
					JSONObject obj = (JSONObject)fullJSONResponse.get("add_data");
					
					JSONArray blockedUsersArray = obj.optJSONArray("blocked_users");
						
					ArrayList<String> blockedUserIds = new ArrayList<String>();
					if (blockedUsersArray != null){
						
						// Each element is read as a string id; getString turns a number such as 42
						// into "42", and an element that fails is printed and skipped while the
						// rest are kept.
						for (int i=0; i<blockedUsersArray.length(); i++) {
							try {
								String userId = blockedUsersArray.getString(i);
								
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
	
	// Same as the post variant against the answer's blocked_users.json; a missing "blocked_users"
	// array completes with an empty list.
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
				if (blockedUsersArray != null){
					
					for (int i=0; i<blockedUsersArray.length(); i++) {
						try {
							String userId = blockedUsersArray.getString(i);
							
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
	
	// Same blocked-users parse for comments; the result is a list of user id strings.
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
				if (blockedUsersArray != null){
					
					for (int i=0; i<blockedUsersArray.length(); i++) {
						try {
							String userId = blockedUsersArray.getString(i);
							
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
	
	// POST with no body to the answer's join.json; 200 completes with null.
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
	netRequest.execute(new SocialHttpClient(urlString, params, "POST","joinAnswerWithID"));
	
	return netRequest;
	
}
	

	// ---- merged from SocialWebServiceManager.7


    /**


     This method is used to join the comment

     @param commentID Id of the comment that peer needs to join
     @param callbackAssigned assigned callback block
     @return newly created PerformNetworkRequest instance
     */
    public static PerformNetworkRequest joinCommentWithID(String commentID,
                                                           SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // commentID goes into the path unencoded; the POST has no body and success is 200 with no
        // data.
        String qParams = String.format("api/v2/comments/%s/join.json", commentID);
        String urlString = hostServer + qParams;
        SocialWebServiceHandler joinCommentWithIDHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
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
        joinCommentWithIDHandler.setSocialWebServiceManagerCallback(callbackAssigned);
        PerformNetworkRequest netRequest = new PerformNetworkRequest(joinCommentWithIDHandler);
        netRequest.execute(new SocialHttpClient(urlString, params, "POST", "joinCommentWithID"));
        return netRequest;
    }

    public static PerformNetworkRequest joinPostWithID(String postID,
                                                          SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // Same join request for posts; 200 completes with null.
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

    public static PerformNetworkRequest leaveAnswerWithID(String answerID,
                                                         SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // POST to the answer's leave.json; 200 completes with null.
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

    public static PerformNetworkRequest leaveCommentWithID(String commentID,
                                                          SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // POST to the comment's leave.json; 200 completes with null.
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

    public static PerformNetworkRequest leavePostWithID(String postID,
                                                           SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // POST to the post's leave.json; 200 completes with null.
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
                        ArrayList<SocialUserProfile> blockedUsers = new ArrayList<>();
                        // A top-level array of {"user": {...}} entries, each turned into a
                        // SocialUserProfile.
                        JSONArray response = resp.getArrayResponse();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Map<Object, Object> map = SocialWebServiceManager.getMapOfJSonObject(response.getJSONObject(i).optJSONObject("user"));
                                SocialUserProfile userProfile = new SocialUserProfile(map);
                                blockedUsers.add(userProfile);

                            } catch (JSONException e) {
                                // A bad element is printed and skipped, so the rest still reach
                                // requestComplete, unlike getFollowingForUserWithID, which nulls
                                // the whole list.
                                e.printStackTrace();
                            }
                        }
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
                        Map<Object,Object> body = resp.getBody();
                        // The counts sit at add_data.notifications.unread_conversations, split
                        // into posts, answers and comments objects, each turned into a
                        // string-keyed map by getMapOfJSonInStringKeys.
                        JSONObject o = (JSONObject) body.get("add_data");
                        JSONObject notifications = (JSONObject) o.optJSONObject("notifications");
                        JSONObject obj = (JSONObject) notifications.optJSONObject("unread_conversations");
                        Map<String, String> postsCount = UtilitiesHelper.getMapOfJSonInStringKeys(obj.optJSONObject("posts"));
                        Map<String, String> answersCount = UtilitiesHelper.getMapOfJSonInStringKeys(obj.optJSONObject("answers"));
                        Map<String, String> commentsCount = UtilitiesHelper.getMapOfJSonInStringKeys(obj.optJSONObject("comments"));

                        Map<String, Map<String, String>> data = new HashMap<>();
                        // A kind whose map comes back null is left out, so the result can hold
                        // zero to three of "posts", "answers" and "comments".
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
                        // A null body reports failure; otherwise add_data.service_description is
                        // returned as a string-keyed map.
                        if (body != null) {
                            JSONObject o = (JSONObject) body.get("add_data");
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

    public static PerformNetworkRequest checkServiceStatus(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // Built from the bucket name instead of hostServer, so this request goes to a separate
        // storage host chosen by the same serverType.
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
     * A null list does nothing; otherwise cancel(true) is called on each request in list order.
     */
    public static void cancelNetworkRequest(ArrayList<PerformNetworkRequest> requests) {
        if (requests !=null) {
            for (int i = 0; i < requests.size(); i++) {
                PerformNetworkRequest req = requests.get(i);
                Log.d("SocialWebServiceManager", "cancelNetworkRequest");
                // Handlers in this class return without calling back when a message's what is
                // REQUEST_CANCELLED.
                req.cancel(true);
            }
        }
    }

    public static PerformNetworkRequest unsubscribeFromChatsFeedWithEntry(SocialFeed feed,
                                                                             SocialWebServiceManagerCallback callback) {

        // Comment and answer entries use the target id, other types the source id: a comment entry
        // with source "1" and target "9" sends content_id=9.
        String contentID = feed.getSourceId();
        if ((feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) ||
                (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE)) {
            contentID = feed.getTargetId();
        }
        // The content type is sent as its integer through %d, so an entry mapping to 3 gives
        // content_type=3.
        int contentTypeInInt = feed.getIntOfContentType(feed.getContentType());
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
        // DELETE with a null body; the content identifiers travel in the query string built above.
        netRequest.execute(new SocialHttpClient(urlString, null, "DELETE", "unsubscribeFromChatsFeedWithEntry"));
        return netRequest;

    }

    /**
     This method is used to fetch closed posts FAQ
     */
    public static PerformNetworkRequest getClosedPostsFAQ(SocialWebServiceManagerCallback callbackAssigned) {

        String params = null;
        // Fixed path with no parameters; the FAQ text is read from add_data.closed_posts_faq.body.
        String urlString =  hostServer + String.format("closed_posts_faq.json");
        SocialWebServiceHandler getClosedPostsFAQHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() ==200) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        JSONObject obj = (JSONObject) o.optJSONObject("closed_posts_faq");
                        // Starts as "" so an FAQ object without a body still completes, with "" as
                        // the result.
                        String faq ="";
                        try {
                            faq = obj.getString("body");
                        } catch (JSONException e) {
                            // a missing body leaves the FAQ empty
                        }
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
        // POST with no body; success here is 201, and the post's new state comes back under
        // add_data.post.
        String urlString = hostServer + String.format("api/v2/posts/%s/mark_answered.json", postID);
        SocialWebServiceHandler markPostAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() == 201) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        JSONObject obj = (JSONObject) o.optJSONObject("post");
                        Log.d("SocialWebServiceManager","obj->"+obj);
                        // optBoolean gives false when "answered" is missing, so the caller then
                        // sees false.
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
        // Despite its name, postID fills the answer slot of the path; 201 is success and
        // add_data.answer.answered is returned.
        String urlString = hostServer + String.format("api/v2/answers/%s/mark_answered.json", postID);
        SocialWebServiceHandler markAnswerAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) {
                    SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
                    if (resp != null && resp.getStatusCode() == 201) {
                        Map<Object,Object> body = resp.getBody();
                        JSONObject o = (JSONObject) body.get("add_data");
                        JSONObject obj = (JSONObject) o.optJSONObject("answer");
                        Log.d("SocialWebServiceManager","obj->"+obj);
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

	// ---- merged from SocialWebServiceManager.8

	
	public static PerformNetworkRequest markCommentAsAnswered(String postID, SocialWebServiceManagerCallback callbackAssigned)
	{
		String params = null;
		// The StringBuilder builds the same string as hostServer + path; postID fills the comment
		// slot.
		String urlString = new StringBuilder(String.valueOf(hostServer)).append(String.format("api/v2/comments/%s/mark_answered.json", postID )).toString();
		
		SocialWebServiceHandler  markCommentAsAnsweredHandler = new SocialWebServiceHandler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg) 
			{
				if (msg.what != UtilitiesHelper.REQUEST_CANCELLED) 
				{
					SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
					// A null response and a non-201 status reach the same requestFailed call
					// through separate branches.
					if (resp != null)
					{
						if (resp.getStatusCode() == 201)
						{
							JSONObject obj = ((JSONObject) resp.getBody().get("add_data"));
							JSONObject comment = obj.optJSONObject("comment");
			                    
							Log.d(SocialWebServiceManager.class.getSimpleName(), "obj->" + comment);
			                    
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
			
		markCommentAsAnsweredHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		
		PerformNetworkRequest netRequest = new PerformNetworkRequest(markCommentAsAnsweredHandler);
		
		netRequest.execute(new SocialHttpClient(urlString, params, "POST", "markCommentAsAnswered"));
				
		return netRequest;
	}
	
	public static PerformNetworkRequest getFAQInformation(String systemLang, SocialWebServiceManagerCallback callbackAssigned)
	{
		// With systemLang "fr" the URL ends "faqs.json?language=fr"; with null it ends
		// "faqs.json?language=" and the parameter is sent with no value.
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
		                	 
							// Diagnostic only: logs the list before it is filled.
							Log.d("getFAQInformation", "faqInfo->" + faqInfo);
							 JSONArray response = null;
							
							 try 
							 {
						      		response = resp.getArrayResponse();
						      		// A null array completes with an empty list rather than
						      		// failing.
						      		if (response != null)
						      		{
						      			for (int i=0; i<response.length(); i++)
						      			{
						      				JSONObject json = response.getJSONObject(i);
											// Each element must hold faq.question and faq.answer;
											// one missing field throws and fails the whole request
											// instead of skipping that entry.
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
		// On 200 the group is read from add_data.group and a local DID_BLOCK_GROUP_BROADCAST is
		// sent, with the group under "content", before the callback is called.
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
						if (resp.getStatusCode() == 200) 
						{		 
							 
							JSONObject obj = ((JSONObject) resp.getBody().get("add_data"));
							JSONObject group = obj.optJSONObject("group");
							
							SocialGroup groupScheme = new SocialGroup(getMapOfJSonObject(group));
							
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
		// Mirrors blockGroupWithID with unblock.json and DID_UNBLOCK_GROUP_BROADCAST.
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
		
		 // A top-level array of {"group": {...}} entries; any failure, including a null array, is
		 // caught and reported as failure.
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
				                 
								 try 
								 {
									     JSONArray response = resp.getArrayResponse();
						                 
								    	 for (int i=0; i<response.length(); i++)
							             {
								    		JSONObject obj = response.getJSONObject(i);
								    		// getJSONObject throws when "group" is missing, which
								    		// fails the whole list instead of skipping the entry.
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
						if (resp.getStatusCode() == 201)
						{		
							if (this.getCallback() != null)
							{
								Log.d(SocialWebServiceManager.class.getSimpleName(), "markPostAsUnanswered");
								// Completes with the literal true rather than a value read from
								// the body.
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
		// postID fills the answer slot here; 201 completes with true.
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
						if (resp.getStatusCode() == 201)
						{
								// No body is read; 201 alone decides success.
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
		// postID fills the comment slot; 201 completes with true, and any other status or a null
		// response fails.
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
	 * Maps camelCase profile keys to server keys without URL encoding, for the image upload, where
	 * the client takes a key map. Keys not present are skipped: {"city":"Oslo","age":"30"} gives
	 * {"user[city]":"Oslo","user[age]":"30"}.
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
			
			// An empty result becomes null, so a profile with none of the known keys sends no user
			// parameters.
			if (userInfo.size() == 0)
				userInfo = null;
		}
		catch (Exception e)
		{
			
		}
		// A null profile throws on the first get, and the catch leaves the map empty rather than
		// null, since the null assignment above is never reached.
		return userInfo;
	}
	
	/**
	 * Builds "key=value" pairs joined by "&" in a fixed order, first name first. Free-text fields
	 * are URL-encoded; gender, autoConfirm, userLanguage and the age and birth fields are appended
	 * as given.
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
			
			String gender = profile.get("gender");
			// Appended without encoding, unlike the name and location fields around it.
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
			
			// Only the first pair can start with "&": {"lastName":"Li","age":"30"} builds
			// "&user[last_name]=Li&user[age]=30" and returns "user[last_name]=Li&user[age]=30".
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
			// Any failure, including a null profile, returns "", so signup appends nothing.
			return "";
		}
		
		return "";
	}

	/**
	 * Shallow copy of a JSONObject's top-level keys: {"id":5,"user":{...}} gives {id=5,
	 * user=JSONObject}. A null input returns null, which the model constructors then receive.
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
					// opt returns the stored value, so nested objects and arrays stay JSONObject
					// and JSONArray, and JSON null stays JSONObject.NULL.
					Object value = obj.opt(key.toString());
					mapObject.put(key, value);
				}
			}
		}
		return mapObject;
	}
}
