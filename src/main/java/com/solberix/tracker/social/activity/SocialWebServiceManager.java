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

public class SocialWebServiceManager {
	private static final String STAGING_HOST = "https://preprod.tracker-community.example/";
	private static final String PRODUCTION_HOST = "https://api.tracker-community.example/";
	private static final String DEV_HOST = "http://192.168.1.40:5000/";
	private static final String PRODUCTION_BUCKET = "gpbackup-production";
	private static final String STAGING_BUCKET = "gpbackup-staging";
	private static final String DEVELOPMENT_BUCKET = "gpbackup-development";
	private static String PTWEBSERVICE_BUCKET;
	private static String hostServer;
	
	static {
		hostServer = getHostServer();
		PTWEBSERVICE_BUCKET = getBucket();
	}
		
	/**
	 * "Production" and "Staging" are matched case-insensitively. Any other value, such as "prod",
	 * falls back to the development host.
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
	 * This uses the same matching as getHostServer, so host and bucket always point at the same
	 * environment.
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
	
	public static PerformNetworkRequest login(String userEmail, String userPassword,
											  final SocialWebServiceManagerCallback callbackAssigned)
	throws UnsupportedEncodingException, IllegalCharsetNameException {
		Log.d("SocialWebServiceManager", "login");
		String urlString = hostServer + "sessions.json";
		String params = "email=" + URLEncoder.encode(userEmail, "UTF-8") +
						"&password=" + URLEncoder.encode(userPassword, "UTF-8");
		String deviceID = ApplicationPeriodTrackerLite.getDeviceId_2();
		if (deviceID != null) {
			params += "&device_id=" + deviceID;
		}
		// Bound to the main looper, so every callback below runs on the UI thread, whatever thread
		// the request ran on.
		SocialWebServiceHandler loginHandler = new SocialWebServiceHandler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A cancelled request ends silently, and the caller gets neither requestComplete
				// nor requestFailed.
				if (msg.what == UtilitiesHelper.REQUEST_CANCELLED) {
					return;
				}
				SocialHttpResponse resp = (SocialHttpResponse)msg.obj;
				// Only an exact 200 counts as success, so 201 or 204 reach requestFailed. Here the
				// response itself is passed on, so callers can inspect the error body.
				if (resp.getStatusCode() != 200) {
					if (getCallback() != null)
						getCallback().requestFailed(resp,"login");
				} else {
					if (getCallback() != null)
						getCallback().requestComplete(resp,"login");
				}
			}
		};
		Looper handlerLooper = loginHandler.getLooper();
		Thread thread = handlerLooper.getThread();
		Log.d("login", "thread->" + thread.getName());
		loginHandler.setSocialWebServiceManagerCallback(callbackAssigned);
		// The request object is returned so the caller keeps a handle on it after execution has
		// started.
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
		String params = "user[email]=" + URLEncoder.encode(userEmail, "UTF-8") +
				"&user[password]=" + URLEncoder.encode(userPassword, "UTF-8") +
				"&user[password_confirmation]=" + URLEncoder.encode(userPassword, "UTF-8");
		String deviceID = ApplicationPeriodTrackerLite.getDeviceId_2();
		if (deviceID != null) {
			params += "&device_id=" + deviceID;
		}
		// Extra user fields are appended only when the map yields a non-empty string. This keeps a
		// trailing "&" out of the body.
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
					// HTTP 200 is not enough here. The body's own "status" decides, so 200 with
					// status 422 is reported as a failure. It is parsed from its string form, so
					// 422 and "422" give the same result.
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
		// The session is ended with a plain GET that carries no body.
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
					// HTTP 200. Here "status" must already be an integer in the body, because it
					// is cast rather than parsed.
					Object s = resp.getBody().get("status");
					int requestStatus = (Integer)s;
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
		// The query always starts with filter=1, and max_date is appended only when given. For
		// example, maxDate "123" gives "users/my_feed.json?filter=1&max_date=123". A null maxDate
		// requests the newest page.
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
						JSONObject objData = (JSONObject)resp.getBody().get("add_data");
						// Paging is driven by the server. More pages exist only when "next" is
						// exactly 1. The "next_date" value is returned as "lastDate" and is meant
						// to be passed back as maxDate for the next page.
						shouldLoadMore = objData.getInt("next") == 1;
						String lastDate = objData.getString("next_date");
						JSONArray feedItems = objData.getJSONArray("feed_items");
						for (int i = 0; i<feedItems.length(); i++) {
							JSONObject obj = feedItems.getJSONObject(i);
							Map<Object, Object> feedMap = getMapOfJSonObject(obj);
							SocialFeed feed = new SocialFeed(feedMap);
							// Items whose type is undefined or follow-user are dropped. A page can
							// therefore hold fewer items than the server sent, or none, while
							// shouldLoadMore is still true.
							if (feed != null && feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_UNDEFINED_TYPE
								&& feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE){//Feed shouldnt be of type follow another user
								myFeeds.add(feed);
							}
						}
						// The result map holds "shouldLoadMore" (Boolean), "feedsArray" (list of
						// SocialFeed) and, when present, "lastDate" (String). Callers read these
						// exact keys.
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
						JSONArray response = resp.getArrayResponse();
						for (int i = 0; i<response.length(); i++) {
							// Each array element must wrap its data under "group". One malformed
							// element fails the whole request through the catch below.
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
						// A missing array is reported as failure rather than as an empty list. It
						// returns early so requestComplete is not also called.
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
		// The query is built the same way as fetchFollowingFeedWithDate: filter=1, plus max_date
		// only when given.
		String qParams = "?filter=1";
		if (maxDate != null) {
			qParams = String.format("%s&max_date=%s",qParams,maxDate);
		}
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
							// The same type filter as the following feed is applied here, so chat
							// pages can also come back short or empty while more pages remain.
							if (feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_UNDEFINED_TYPE
								&& feed.getContentType() != SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE){//Feed shouldnt be of type follow another user 
								chatFeeds.add(feed);
							}
						}
						// The keys match the following feed except the list, which is under
						// "chatsArray" instead of "feedsArray".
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

}
