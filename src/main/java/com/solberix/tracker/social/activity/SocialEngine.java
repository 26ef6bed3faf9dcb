/*
 * Keeps the app-wide social login session and its cached lists in static fields, and updates them
 * from asynchronous web service calls. start() checks connectivity, API level and locale. On the
 * full path it asks for a version check and group categories, restores a saved login unless the
 * saved state is logged out, and opens a Pusher connection; stop() tears that connection down.
 * Each request passes an anonymous callback that acts only on its own operation name, writes the
 * result into the shared fields and usually announces it through a local broadcast, so screens
 * read the getters after hearing the broadcast. The user status can be turned into a stable
 * integer and back, and start() reads a saved integer that way.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.utils.Servers;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SocialEngine 
{
	/**
	 * Written by checkServiceUpdate: reset to NOUPDATE at the start of each check, and becomes
	 * UPDATE_NEEDED only when the server reports a higher version than the stored one.
	 */
	public enum Version_Status
	{
		PTSEGINE_VERSION_NOUPDATE,
		PTSEGINE_VERSION_UPDATE_NEEDED
	}
	
	/**
	 * Written only by checkServiceStatus, which assumes UP until a response says otherwise.
	 */
	public enum Service_Status
	{
		PTSEGINE_SERVICE_STATUS_UP,
		PTSEGINE_SERVICE_STATUS_DOWN
	}
	
	/**
	 * One enum tracks three independent lists (joined groups, blocked groups and group
	 * categories), each through its own field.
	 */
	public enum Group_Status
	{
		PTSGENGINE_GROUPS_STATUS_NOGROUPS,
		PTSGENGINE_GROUPS_STATUS_FETCHING,
		PTSGENGINE_GROUPS_STATUS_FETCHED,
		PTSGENGINE_GROUPS_STATUS_ERROR,
	}
	
	/**
	 * The saved integer for each constant comes from explicit switch cases in
	 * getIntOfCurrentStatus and getStatusOfIntValue, not from ordinal(), so reordering constants
	 * keeps saved values; a new constant would fall into the default 7 and read back as
	 * LOGGED_OUT.
	 */
	public enum User_Status
	{
		PTSGENGINE_USER_STATUS_NOUSER,
		PTSGENGINE_USER_STATUS_CONNECTING,
		PTSGENGINE_USER_STATUS_ACTIVE,
		PTSGENGINE_USER_STATUS_INACTIVE,
		PTSGENGINE_USER_STATUS_INVALID,
		PTSGENGINE_USER_STATUS_ERROR,
		PTSGENGINE_USER_STATUS_NOINTERNET,
		PTSGENGINE_USER_STATUS_LOGGED_OUT,
	}
	
	/**
	 * getServer picks one of these three by server type, and the chosen string is the app key
	 * handed to the Pusher constructor.
	 */
	private static String PRODUCTION_PUSHER_KEY = "YOUR_PRODUCTION_PUSHER_KEY";
	private static String STAGING_PUSHER_KEY = "YOUR_STAGING_PUSHER_KEY";
	private static String DEVELOPMENT_PUSHER_KEY = "YOUR_DEVELOPMENT_PUSHER_KEY";
	
	/**
	 * One shared connection, created lazily in start and reused across starts until stop
	 * disconnects it and nulls the field.
	 */
	private static Pusher pusher = null;
	
	/**
	 * Credentials of the most recent login call; the login callback reads them when the response
	 * arrives, not when the request was sent, and saves them for backup.
	 */
	private static String email = null, password = null;
	/**
	 * Null until first set; getStatus reports null as LOGGED_OUT.
	 */
	private static User_Status status;
	
	/**
	 * Public and written directly: non-null only after a 200 login response, and cleared on every
	 * other login outcome and on logout.
	 */
	public static SocialUserProfile userInfo = null;
	
	/**
	 * Null both before a fetch and while one is in flight, so a FETCHED status is what tells
	 * readers the list came back.
	 */
	private static ArrayList<SocialGroup> myGroups = null;
	private static ArrayList<SocialGroupCategory> myGroupsCategories = null;
	private static Group_Status groupStatus;
	private static Group_Status groupCategoryStatus;
	
	/**
	 * Fetched after a successful login, but no broadcast follows that fetch, so readers must check
	 * getBlockedGroupStatus themselves.
	 */
	private static ArrayList<SocialGroup> blockedGroups = null;
	private static Group_Status blockedGroupStatus;
	
	private static Version_Status versionStatus;
	private static Service_Status serviceStatus;
	/**
	 * Raw server responses kept from the last DOWN status or the last version increase; later
	 * checks that find nothing do not clear them.
	 */
	private static Map<String, String> serviceStatusDescription = null;
	private static Map<String, String> versionUpdateDescription = null;
	
	public static void setUserStatus(User_Status user_status)
	{
		status = user_status;
	}
	
	/**
	 * Lazily defaults to LOGGED_OUT, so callers never get null from here.
	 */
	public static User_Status getStatus()
	{
		if (status == null)
		{
			status = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
		}
		return status;
	}
	
	public static ArrayList<SocialGroup> getMyGroups()
	{
		return myGroups;
	}
	
	public static void setMyGroups(ArrayList<SocialGroup> groups)
	{
		myGroups = groups;
	}
	
	public static ArrayList<SocialGroupCategory> getGroupCategory()
	{
		return myGroupsCategories;
	}
	
	public static Group_Status getGroupStatus()
	{
		return groupStatus;
	}
	
	public static void setGroupStatus(Group_Status gStatus)
	{
		 groupStatus = gStatus;
	}
	
	public static Group_Status getGroupCategoryStatus()
	{
		return groupCategoryStatus;
	}
		
	public static Pusher getPusherInstance()
	{
		return pusher;
	}
	
	public static Version_Status getVersionStatus()
	{
		return versionStatus;
	}
	
	public static Service_Status getServiceStatus()
	{
		return serviceStatus;
	}
	
	public static Map<String, String> getVersionUpdateDescription()
	{
		return versionUpdateDescription;
	}
	
	public static Map<String, String> getServiceStatusDescription()
	{
		return serviceStatusDescription;
	}	
	
	public static ArrayList<SocialGroup> getBlockedGroups()
	{
		return blockedGroups;
	}
	
	public static void setBlockedGroups(ArrayList<SocialGroup> groups)
	{
		 blockedGroups = groups;
	}
	
	public static Group_Status getBlockedGroupStatus()
	{
		return blockedGroupStatus;
	}
	
	/**
	 * Does more than set a logged-out or no-internet status only with internet, API level 14 or
	 * higher, and an English locale or the English lock; every reduced path still broadcasts the
	 * user state so listeners refresh.
	 */
	public static void start()
	{
		if (ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			if (Build.VERSION.SDK_INT >= 14)
			{
				if(Locale.getDefault().getLanguage().equalsIgnoreCase("en") || ApplicationPeriodTrackerLite.isLocaleLockedToEN())
				{
					// The version check is sent first and independently; its result arrives later
					// through its own broadcast.
					checkServiceUpdate();

					// Status and the joined and blocked lists are reset before any request, so
					// screens don't show data from an earlier session while the new login runs.
					status = User_Status.PTSGENGINE_USER_STATUS_CONNECTING;
					myGroups = null;
					blockedGroups = null;
					groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_NOGROUPS;

					getMyGroupsCategoriesList();

					// Restores the state saved by an earlier run: for example 2 maps to ACTIVE and
					// triggers a login with the stored backup credentials, while 7 or any unknown
					// value maps to LOGGED_OUT and skips the network login.
					int intVal = ApplicationPeriodTrackerLite.getSocialState();
					User_Status st = getStatusOfIntValue(intVal);
					if(st != User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT)
					{
						String saved_email = ApplicationPeriodTrackerLite.getEmailForBackup();
						String saved_password = ApplicationPeriodTrackerLite.getPasswordForBackup();

						// login
						login(saved_email, saved_password);
					}
					else
					{
						userInfo = null;
						status = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
						sendUserStateBroadcast();
					}


					// An existing connection is reused if start runs again without stop; stop
					// nulls the field, so the next start builds a fresh one from the current
					// server type and options.
					if (pusher == null)
					{
						pusher = new Pusher(getServer(), getPusherOptions());
					}

					// Subscribes to every connection state change through ConnectionState.ALL.
					pusher.connect(new ConnectionEventListener()
					{
						@Override
						public void onConnectionStateChange(ConnectionStateChange change)
						{
							if (change.getCurrentState().equals(ConnectionState.CONNECTED))
							{
							}
						}

						@Override
						public void onError(String message, String code, Exception e)
						{

						}
					}, ConnectionState.ALL);
				}
				else
				{
					// With a non-English locale, categories still load, but no login or Pusher
					// connection is attempted.
					getMyGroupsCategoriesList();
					userInfo = null;
					status = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
					groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_NOGROUPS;
					sendUserStateBroadcast();
				}
			}
			else
			{
				// Below API level 14, this is the same reduced path as the non-English locale.
				getMyGroupsCategoriesList();
				userInfo = null;
				status = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
				groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_NOGROUPS;
				sendUserStateBroadcast();
			}
		}
		else
		{
			// Without a connection nothing is fetched, and categories keep whatever they already
			// held.
			status = User_Status.PTSGENGINE_USER_STATUS_NOINTERNET;
			groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_NOGROUPS;
			sendUserStateBroadcast();
		}	
	}
	
	/**
	 * Acts only under the same API level and locale conditions as start's full path, since only
	 * that path opens the connection; otherwise the status and connection are left as they are.
	 */
	public static  void stop()
	{
		if (Build.VERSION.SDK_INT >= 14)
		{
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("en") || ApplicationPeriodTrackerLite.isLocaleLockedToEN())
			{
				// Cleanup Pusher
				{
					if (pusher != null)
					{
						pusher.disconnect();
						pusher = null;
					}
				}

				// Change the status
				{
					// No broadcast is sent here; callers such as logout send their own.
					status = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
				}
			}
		}
	}
	
	/**
	 * Sets CONNECTING and drops the profile at once, then sends the request only when both
	 * credentials are non-empty; a missing email or password gives LOGGED_OUT without touching the
	 * network.
	 */
	public static void login(String uEmail, String uPassword)
	{
		Log.d("SocialEngine", "login");
		userInfo = null;
		status = User_Status.PTSGENGINE_USER_STATUS_CONNECTING;
		try 
		{
			// Kept in the shared fields so the callback saves exactly these values on a 200 or
			// 403.
			email = uEmail;
			password = uPassword;
			
			// Request a call back
			SocialWebServiceManagerCallback loginUserCallback = new SocialWebServiceManagerCallback() 
			{
				@Override
				public void requestComplete(Object object, String operation) 
				{
					if (operation.equalsIgnoreCase("login"))
					{
						SocialHttpResponse response = (SocialHttpResponse)object;
						Map<Object, Object> resObject = response.getBody();
						if (resObject != null)
						{
							Object value = resObject.get("status");
							// This local shadows the static status field, so user status changes
							// in this callback go through setUserStatus.
							int status = (Integer)value;
							// 403 marks the account inactive: the credentials are kept for backup,
							// but the saved token is emptied and "403" is recorded.
							if (status == 403)
							{
								setUserStatus(User_Status.PTSGENGINE_USER_STATUS_INACTIVE);
								String saved_email = email;
								String saved_password = password;
								userInfo = null;

								ApplicationPeriodTrackerLite.saveEmailForBackup(saved_email);
								ApplicationPeriodTrackerLite.savePasswordForBackup(saved_password);

								ApplicationPeriodTrackerLite.saveLoginStatusForBackup("403");
								ApplicationPeriodTrackerLite.saveTokenForBackup("");

								sendUserStateBroadcast();
							}
							else if (status == 401)
							{
								// Status is CONNECTING during a login, so LOGGED_OUT is kept only
								// if stop or logout changed it while the request was in flight;
								// otherwise the credentials are reported INVALID.
								if (getStatus() == User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT)
								{
									setUserStatus(User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
								}
								else
								{
									setUserStatus(User_Status.PTSGENGINE_USER_STATUS_INVALID);
								}
								userInfo = null;
								sendUserStateBroadcast();

								// Unlike 403, a 401 does not re-save email or password; only the
								// recorded status and the token change.
								ApplicationPeriodTrackerLite.saveLoginStatusForBackup("401");
								ApplicationPeriodTrackerLite.saveTokenForBackup("");
							}
							else if (status == 200)
							{
								// On 200 the credentials are saved and the profile is built from
								// the response body, then joined and blocked groups are requested;
								// those lists arrive later through their own callbacks.
								setUserStatus(User_Status.PTSGENGINE_USER_STATUS_ACTIVE);

								String saved_email = email;
								String saved_password = password;

								ApplicationPeriodTrackerLite.saveEmailForBackup(saved_email);
								ApplicationPeriodTrackerLite.savePasswordForBackup(saved_password);
								ApplicationPeriodTrackerLite.saveLoginStatusForBackup("200");

								userInfo = new SocialUserProfile(resObject);
								getMyGroupsList();
								getBlockedGroupsList();
								sendUserStateBroadcast();
							}
						}
						else
						{
							// A response without a body counts as an error.
							setUserStatus(User_Status.PTSGENGINE_USER_STATUS_ERROR);
							userInfo = null;
							sendUserStateBroadcast();
						}

						// Runs after every login response, including codes other than 200, 401 and
						// 403, which leave the status at CONNECTING.
						ApplicationPeriodTrackerLite.saveSocialState();
					}
				}

				@Override
				public void requestFailed(Object object, String operation)
				{
					if (operation.equalsIgnoreCase("login"))
					{
						// A transport failure sets ERROR without saving state or touching the
						// stored credentials.
						setUserStatus(User_Status.PTSGENGINE_USER_STATUS_ERROR);
						userInfo = null;
						sendUserStateBroadcast();
					}
				}
			};

			if (email != null && email.length() > 0 && password != null && password.length() > 0)
			{
				SocialWebServiceManager.login(email, password, loginUserCallback);
			}
			else
			{
				setUserStatus(User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
				userInfo = null;
				sendUserStateBroadcast();
			}
		} 
		catch (Exception e) 
		{
			// An exception from building or sending the request is only printed, and the status
			// stays CONNECTING.
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the list and marks FETCHING before the request; success stores the returned list and
	 * broadcasts, while failure marks ERROR and broadcasts with the list still null.
	 */
	public static void getMyGroupsList() 
	{
		myGroups = null;
		groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHING;
		try 
		{
			// Request a call back
			SocialWebServiceManagerCallback fetchMyGroupsCallback = new SocialWebServiceManagerCallback() 
			{
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object object, String operation) 
				{
					if (operation.equalsIgnoreCase("fetchMyGroups"))
					{
						// The callback object is taken to be the parsed list, through an unchecked
						// cast.
						myGroups = (ArrayList<SocialGroup>)object;
						groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED;
						sendGroupStateBroadcast();
					}
				}
				
				@Override
				public void requestFailed(Object object, String operation)
				{
					if (operation.equalsIgnoreCase("fetchMyGroups"))
					{
						groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_ERROR;
						sendGroupStateBroadcast();
					}
				}
			};
			
			SocialWebServiceManager.fetchMyGroups(fetchMyGroupsCallback);
		}
		catch (UnsupportedEncodingException e) 
		{
			// An encoding failure leaves the status at FETCHING with no broadcast.
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same flow as getMyGroupsList but sends no broadcast on success or failure.
	 */
	public static void getBlockedGroupsList() 
	{
		blockedGroups = null;
		blockedGroupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHING;
		try 
		{
			// Request a call back
			SocialWebServiceManagerCallback fetchBlockedGroupsCallback = new SocialWebServiceManagerCallback() 
			{
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object object, String operation) 
				{
					if (operation.equalsIgnoreCase("fetchBlockedGroups"))
					{
						blockedGroups = (ArrayList<SocialGroup>)object;
						blockedGroupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED;
					}
				}
				
				@Override
				public void requestFailed(Object object, String operation)
				{
					if (operation.equalsIgnoreCase("fetchBlockedGroups"))
					{
						blockedGroupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_ERROR;
					}
				}
			};
			
			SocialWebServiceManager.fetchBlockedGroups(fetchBlockedGroupsCallback);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Categories don't depend on login, so start requests them on every path that has internet.
	 */
	public static void getMyGroupsCategoriesList() 
	{
		myGroupsCategories = null;
		groupCategoryStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHING;
		try 
		{
			// Request a call back
			SocialWebServiceManagerCallback fetchCategoryCallback = new SocialWebServiceManagerCallback() 
			{
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object object, String operation) 
				{
					if (operation.equalsIgnoreCase("fetchGroupCategories"))
					{
						myGroupsCategories = (ArrayList<SocialGroupCategory>)object;
						groupCategoryStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED;
						sendGroupCategoryStateBroadcast();
					}
				}
				
				@Override
				public void requestFailed(Object object, String operation)
				{
					if (operation.equalsIgnoreCase("fetchGroupCategories"))
					{
						groupCategoryStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_ERROR;
						sendGroupCategoryStateBroadcast();
					}
				}
			};
			
			SocialWebServiceManager.fetchGroupCategories(fetchCategoryCallback);
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the backed-up email rather than the in-memory one, and reports the result to the
	 * handler: a Message with obj true after full cleanup, or false on failure with state
	 * untouched.
	 */
	public static void logout(final Handler handler) 
	{
		String saved_email = ApplicationPeriodTrackerLite.getEmailForBackup();
		// Request a call back
		try 
		{
			SocialWebServiceManagerCallback  callback = new SocialWebServiceManagerCallback() 
			{
				@Override
				public void requestComplete(Object object, String operation) 
				{
					if (operation.equalsIgnoreCase("logout")) 
					{
						// Clears the profile, status and joined groups; blocked groups and
						// categories are left as they are.
						userInfo = null;
						status = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
						myGroups = null;
						groupStatus = Group_Status.PTSGENGINE_GROUPS_STATUS_NOGROUPS;

						//Clear all backups
						ApplicationPeriodTrackerLite.saveEmailForBackup("");
						// With the backups empty, any later login attempt from start finds no
						// credentials and ends LOGGED_OUT inside login.
						ApplicationPeriodTrackerLite.savePasswordForBackup("");
						ApplicationPeriodTrackerLite.saveTokenForBackup("");
						ApplicationPeriodTrackerLite.saveSocialState();

						//Clear the monthly Backup
						ApplicationPeriodTrackerLite.clearMonthlyBackup();

						//Update UI
						Message msg = new Message();
						// obj true tells the caller's handler that logout succeeded; the failure
						// path sends false.
						msg.obj = true;
						handler.sendMessage(msg);
						sendUserStateBroadcast();
						// Both broadcasts go out before stop() disconnects Pusher, and stop itself
						// sends none.
						sendGroupStateBroadcast();

						//Stop the social engine
						stop();
					}
				}

				@Override
				public void requestFailed(Object object, String operation) 
				{
					if (operation.equalsIgnoreCase("logout")) 
					{
						//Handle failure logic
						Message msg = new Message();
						msg.obj = false;
						handler.sendMessage(msg);
					}
				}
			};

			// If this throws an encoding exception, it is swallowed and the handler gets no
			// message at all.
			SocialWebServiceManager.logout(saved_email, callback);
		} 
		catch (UnsupportedEncodingException e) 
		{

		}
	}
	
	public static void checkServiceUpdate() 
	{
		
		// Reset before the request, so a failed check, or one with no newer version, reports no
		// update.
		versionStatus = Version_Status.PTSEGINE_VERSION_NOUPDATE;
		// Request a call back
		SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() 
		{
			@Override
			public void requestComplete(Object object, String operation) 
			{
				if (operation.equalsIgnoreCase("checkLatestServiceVersion") && object != null) 
				{
					Map<String, String> map = (Map)object;
					
					// Example: stored version 3 and server "4" means 3 < 4, so 4 is stored, the
					// map kept, the status set to UPDATE_NEEDED and a broadcast sent; a later
					// check that also returns "4" finds 4 < 4 false, so each new version is
					// announced once.
					int latestServiceVersion = Integer.valueOf(map.get("version"));
					int currentServiceVersion = ApplicationPeriodTrackerLite.getSocialVersion();
					
					if (currentServiceVersion < latestServiceVersion)
					{
						ApplicationPeriodTrackerLite.setSocialVersion(latestServiceVersion);
						versionUpdateDescription = map;
						String userMessage = map.get("android_message");
						
						versionStatus = Version_Status.PTSEGINE_VERSION_UPDATE_NEEDED;
						sendVersionStatusBroadcast();
					}
				}
				
			}

			@Override
			public void requestFailed(Object object, String operation) 
			{
				if (operation.equalsIgnoreCase("checkLatestServiceVersion")) 
				{
				}
			}
		};

		SocialWebServiceManager.checkLatestServiceVersion(callback);
	}
	
	/**
	 * Assumes UP until the server says otherwise, and only a non-zero status broadcasts: "0" keeps
	 * UP silently, while "2" sets DOWN, keeps the whole map for the UI and broadcasts.
	 */
	public static void checkServiceStatus() 
	{
		serviceStatus = Service_Status.PTSEGINE_SERVICE_STATUS_UP;
		// Request a call back
		SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() 
		{
			@Override
			public void requestComplete(Object object, String operation) 
			{
				if (operation.equalsIgnoreCase("checkServiceStatus") && object != null) 
				{
					Map<String, String> map = (Map)object;
					
					int status = Integer.valueOf(map.get("status"));
					Log.d("checkServiceStatus", "status->" + status);
					
					if (status == 0)
					{
						serviceStatus = Service_Status.PTSEGINE_SERVICE_STATUS_UP;
					}
					else
					{
						serviceStatus = Service_Status.PTSEGINE_SERVICE_STATUS_DOWN;
						serviceStatusDescription = map;
						
						sendServiceStatusBroadcast();
					}
				}
				
			}

			@Override
			public void requestFailed(Object object, String operation) 
			{
				if (operation.equalsIgnoreCase("checkServiceStatus")) 
				{
				}
			}
		};

		SocialWebServiceManager.checkServiceStatus(callback);
	}
	
	/**
	 * False when no profile is loaded; otherwise compares unique IDs with equals.
	 */
	public static boolean isCurrentUser(String uniqueID)
	{
		if (userInfo != null && userInfo.getUniqueID().equals(uniqueID))
			return true;
		else
			return false;
	}
	
	/**
	 * Linear scan by unique ID; false while the list is null, which includes the time a fetch is
	 * in flight.
	 */
	public static boolean hasJoinedGroupWithID(String groupID)
	{
		if (myGroups == null || groupID == null)
			return false;
		
		for(SocialGroup group : myGroups)
		{
			if(group.getUniqueID().equals(groupID))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan over the blocked list, false until a blocked-groups fetch has succeeded.
	 */
	public static boolean hasBlockedGroupWithID(String groupID)
	{
		if (blockedGroups == null || groupID == null)
			return false;
		
		for(SocialGroup group : blockedGroups)
		{
			if(group.getUniqueID().equals(groupID))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * NOUSER through NOINTERNET map to 0 to 6, and LOGGED_OUT falls into default 7;
	 * getStatusOfIntValue is the exact inverse, so ACTIVE gives 2 and 2 gives back ACTIVE.
	 */
	public static int getIntOfCurrentStatus()
	{
		int intVal = 0;
		switch (status)
		{
			case PTSGENGINE_USER_STATUS_NOUSER:
				intVal = 0;
				break;
				
			case PTSGENGINE_USER_STATUS_CONNECTING:
				intVal = 1;
				break;
				
			case PTSGENGINE_USER_STATUS_ACTIVE:
				intVal = 2;
				break;
				
			case PTSGENGINE_USER_STATUS_INACTIVE:
				intVal = 3;
				break;
				
			case PTSGENGINE_USER_STATUS_INVALID:
				intVal = 4;
				break;
				
			case PTSGENGINE_USER_STATUS_ERROR:
				intVal = 5;
				break;
				
			case PTSGENGINE_USER_STATUS_NOINTERNET:
				intVal = 6;
				break;
				
			default:
				intVal = 7;
				break;
		}
		return intVal;
	}
	
	/**
	 * Any value outside 0 to 6, including 7 and negatives, yields LOGGED_OUT.
	 */
	public static User_Status getStatusOfIntValue(int intVal)
	{
		User_Status st = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
		switch (intVal)
		{
			case 0:
				st = User_Status.PTSGENGINE_USER_STATUS_NOUSER;
				break;

			case 1:
				st = User_Status.PTSGENGINE_USER_STATUS_CONNECTING;
				break;

			case 2:
				st = User_Status.PTSGENGINE_USER_STATUS_ACTIVE;
				break;

			case 3:
				st = User_Status.PTSGENGINE_USER_STATUS_INACTIVE;
				break;

			case 4:
				st = User_Status.PTSGENGINE_USER_STATUS_INVALID;
				break;

			case 5:
				st = User_Status.PTSGENGINE_USER_STATUS_ERROR;
				break;

			case 6:
				st = User_Status.PTSGENGINE_USER_STATUS_NOINTERNET;
				break;

			default:
				st = User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT;
				break;
		}

		return st;
	}
	
	/**
	 * Broadcasts stay inside the app process through LocalBroadcastManager; this intent carries no
	 * extras, so receivers read getStatus.
	 */
	public static void sendUserStateBroadcast()
	{
		Intent intent = new Intent(UtilitiesHelper.USER_STATE_BROADCAST);
		LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
	}
	
	private static void sendGroupStateBroadcast() 
	{
		Intent intent = new Intent(UtilitiesHelper.GROUP_STATE_BROADCAST);
		// The action is repeated in the "message" extra for receivers that read the extra instead
		// of the action.
		intent.putExtra("message", UtilitiesHelper.GROUP_STATE_BROADCAST);
		LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
	}
	
	private static void sendGroupCategoryStateBroadcast() 
	{
		Intent intent = new Intent(UtilitiesHelper.GROUP_CATEGORY_STATE_BROADCAST);
		intent.putExtra("message", UtilitiesHelper.GROUP_CATEGORY_STATE_BROADCAST);
		LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
	}
	
	private static void sendVersionStatusBroadcast() 
	{
		Intent intent = new Intent(UtilitiesHelper.VERSION_STATUS_BROADCAST);
		intent.putExtra("message", UtilitiesHelper.VERSION_STATUS_BROADCAST);
		LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
	}
	
	private static void sendServiceStatusBroadcast() 
	{
		Intent intent = new Intent(UtilitiesHelper.SERVICE_STATUS_BROADCAST);
		intent.putExtra("message", UtilitiesHelper.SERVICE_STATUS_BROADCAST);
		LocalBroadcastManager.getInstance(ApplicationPeriodTrackerLite.getInstance().getApplicationContext()).sendBroadcast(intent);
	}
	
	public static String getServer()
	{
		// Matches the server type case-insensitively: "Production" and "Staging" select their
		// keys, and any other value falls back to the development key.
		String server =  ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")? PRODUCTION_PUSHER_KEY: (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Staging")?STAGING_PUSHER_KEY:DEVELOPMENT_PUSHER_KEY);
		return server;
	}

	/**
	 * Pusher's own host, unless utils.Servers points the outside addresses at this machine.
	 */
	private static PusherOptions getPusherOptions()
	{
		PusherOptions options = new PusherOptions();
		if (Servers.base() != null)
		{
			// Host and WebSocket port come from the base URI, and a URI without an explicit port
			// yields -1 from getPort; encryption is turned off for that address.
			URI base = URI.create(Servers.base());
			options.setHost(base.getHost()).setWsPort(base.getPort()).setEncrypted(false);
		}
		return options;
	}
}
