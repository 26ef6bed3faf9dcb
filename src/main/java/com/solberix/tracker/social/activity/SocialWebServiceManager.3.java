package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import org.json.JSONObject;

/**
 * Static entry points for the social web service. Each call builds a form body and URL, attaches a
 * main-looper handler that turns the HTTP response into a model object, then starts the request
 * and returns it.
 */
public class SocialWebServiceManager
{
	/**
	 * Read once when the class is loaded. Paths below are appended with no separator and start
	 * with "api/v2/", so this value must end with a slash.
	 */
	private static String hostServer = getHostServer();

	/**
	 * Posts a new answer to a post. answerText must be non-null. When media is given it must hold
	 * both "name" and "file_size", since URLEncoder.encode throws NullPointerException on null.
	 * Other keys in media are not sent.
	 */
	public static PerformNetworkRequest addAnswerForPostWithID(String postID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
		// Form-encoded body where only the values are encoded and the bracketed keys go out
		// literally. For answerText "hi there" and media {name "a.jpg", file_size "1024"} the body
		// is "answer[content]=hi+there&media_item[name]=a.jpg&media_item[file_size]=1024".
		String postParameters = "answer[content]=" + URLEncoder.encode(answerText,"UTF-8");
		if(media != null)
		{
			String name = media.get("name");
			String file_size = media.get("file_size");
			postParameters = postParameters + "&media_item[name]=" + URLEncoder.encode( name,"UTF-8" ) + "&media_item[file_size]=" + URLEncoder.encode( file_size,"UTF-8" );
		}

		// The ID is inserted as is, not URL-encoded, so it must be path-safe. A null ID becomes
		// the text "null".
		String urlString = hostServer+String.format("api/v2/posts/%s/answers.json", postID);

		// Bound to the main looper, so handleMessage and both callback methods run on the UI
		// thread.
		SocialWebServiceHandler addAnswerForPostWithIDHandler = new SocialWebServiceHandler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				// A cancelled request reports nothing: neither requestComplete nor requestFailed
				// is called.
				if ( msg.what != UtilitiesHelper.REQUEST_CANCELLED )
				{
					SocialHttpResponse resp = (SocialHttpResponse) msg.obj;
					// Only exactly 201 counts as success. A null response or any other status,
					// including other 2xx codes, goes to requestFailed with a null payload.
					if(resp != null && resp.getStatusCode() == 201)
					{
						Map<?, ?> postData = resp.getBody();

						// Expects the body to carry an "add_data" JSON object wrapping an "answer"
						// object.
						JSONObject data = (JSONObject)postData.get("add_data");
						data =  data.optJSONObject("answer");
						Map<Object, Object> answerMap = getMapOfJSonObject(data);
						SocialAnswer answer = new SocialAnswer(answerMap);

						// The callback is looked up again at delivery time, so it may have been
						// cleared after the request started. A null callback drops the result
						// silently.
						if(getCallback() != null)
						{
							// The tag string tells the callback which request finished, so one
							// callback can serve several calls. The same tag is also passed to
							// SocialHttpClient.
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

	/**
	 * Same flow as addAnswerForPostWithID, but the body key is "conversation[content]". The result
	 * is read from "add_data" then "conversation" into a SocialConversation.
	 */
	public static PerformNetworkRequest addConversationForPostID(String postID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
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

	/**
	 * Same as addConversationForPostID, except the conversation is attached to an answer.
	 */
	public static PerformNetworkRequest addConversationForAnswerID(String answerID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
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


	/**
	 * Same as addConversationForPostID, except the conversation is attached to a comment.
	 */
	public static PerformNetworkRequest addConversationForCommentID(String commentID, String answerText, Map<String, String> media, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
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


	/**
	 * Joins a group. No body is sent, and success here is status 200, not 201.
	 */
	public static PerformNetworkRequest followGroupWithID(String groupID, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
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

						// The local broadcast goes out before the callback, so in-process
						// listeners see the join before the caller does. The group travels as a
						// Parcelable under "content", and the action name is repeated under
						// "message".
						Intent intent = new Intent( UtilitiesHelper.DID_JOIN_GROUP_BROADCAST );
						Bundle b = new Bundle();
						b.putString( "message", UtilitiesHelper.DID_JOIN_GROUP_BROADCAST );
						b.putParcelable("content", group );
						intent.putExtras(b);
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

	/**
	 * Mirror of followGroupWithID for leaving a group. It also expects 200 and sends
	 * DID_LEAVE_GROUP_BROADCAST instead.
	 */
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

	/**
	 * The follow endpoints carry no body and return no model. Success (201) is reported with a
	 * null payload.
	 */
	public static PerformNetworkRequest followChatsOfAnswerWithID(String answerID, SocialWebServiceManagerCallback assignedCallback) throws UnsupportedEncodingException
	{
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

	/**
	 * Uses the "follow_post" path, not the "follow" path used by followChatsOfPostWithID.
	 */
	public static PerformNetworkRequest followPostWithID(String postID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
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

	/**
	 * Treats 201 as success, the same as the follow call.
	 */
	public static PerformNetworkRequest unfollowPostWithID(String postID, SocialWebServiceManagerCallback callback) throws UnsupportedEncodingException
	{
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

	/**
	 * Reads the follow status of a post and passes the result to the callback as a boolean
	 * payload. Success is status 200.
	 */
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

						// optInt yields 0 when the key is missing or not numeric. Only 1 maps to
						// true; 0, 2 or a missing key all give false.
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


	/**
	 * Convenience overload that passes null as the middle argument.
	 */
	public static PerformNetworkRequest updateUserWithInfo(Map<String, String> userInfo, SocialWebServiceManagerCallback assignedCallback)
	{
		return updateUserWithInfo(userInfo, null, assignedCallback);
	}
}
