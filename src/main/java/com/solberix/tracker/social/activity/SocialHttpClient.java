/*
 * Sends one HTTP request for the social features and turns the reply into a SocialHttpResponse. A
 * caller builds the client with a URL, a form-encoded parameter string, a method name and a format
 * key, may change these or add multipart fields through the setters, then calls executeRequest.
 * That method resolves the address through Servers.at, opens the connection and hands it to one
 * helper per method; each helper writes the body and returns the status code, or 500 if an
 * IOException occurs. Only a 200 or 201 status leads to reading the body, which formatResponse
 * parses according to which operation name the format key contains.
 */
package com.solberix.tracker.social.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.solberix.tracker.utils.Servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the http requests of the social features.
 * 
 *
 */
public class SocialHttpClient {
	private final boolean isHttps;

	/**
	 * Body text that the POST, PUT and DELETE helpers send unchanged, labelled as form-urlencoded.
	 */
	private String params;
	/**
	 * Must be exactly GET, POST, DELETE, PUT or PUT_IMAGE; any other value leaves the status at
	 * 500.
	 */
	private String requestType ;
	private String urlString;
	/**
	 * Operation name that formatResponse searches by substring to choose how the body is parsed.
	 */
	private String formatForRequest;
	/**
	 * Read only for PUT_IMAGE, which then needs imageType, imageFilename and a Bitmap under
	 * photoData.
	 */
	private Map<String, Object> imageParams;
	/**
	 * Optional text fields for PUT_IMAGE, each sent as its own multipart part; null sends none.
	 */
	private Map<String, String> userParams;

	/**
	 * Constructor
	 * 
	 * @param urlString
	 * @param params
	 * @param requestType
	 * @param formatForRequest
	 */
	@SuppressWarnings("unused")
	public SocialHttpClient(String urlString, String params, String requestType,String formatForRequest){

		//Use https
		isHttps = true;
		// Both multipart maps start as null on every new client, so PUT_IMAGE needs setImageParams
		// before executeRequest.
		this.params = params;
		this.requestType = requestType;
		this.urlString = urlString;
		this.formatForRequest = formatForRequest;
		this.imageParams = null;
		this.userParams = null;
	}

	/**
	 * Values set through these setters stay for later executeRequest calls on the same instance
	 * until replaced.
	 */
	public void setImageParams(Map<String, Object> imageParams){
		this.imageParams = imageParams;
	}

	public void setUserParams(Map<String, String> userParams){
		this.userParams = userParams;
	}

	public void setParameters(String params){
		this.params = params;
	}

	public void setRequestType(String requestType){
		this.requestType = requestType;
	}

	public void setUrlString(String urlString){
		this.urlString = urlString;
	}

	/** This method returns response for a given http request **/
	@SuppressWarnings("unused")
	public SocialHttpResponse executeRequest() throws IOException{
		HttpURLConnection conn = null;
		InputStream in = null;
		/* Setup Connection Parameters*/
		// Servers points the outside address at a stand-in on this machine when so set.
		String address = Servers.at(urlString);
		URL url = new URL(address);
		Log.d("executeRequest","urlString->"+address);
		// The connection type is chosen by a substring test on the whole address, not by parsing
		// its scheme.
		if(address.contains("https")) {
			conn = (HttpsURLConnection) url.openConnection();
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}

		// Both the connect and the read timeout are set.
		conn.setConnectTimeout(30000);
		// Timeouts are in milliseconds, so 30000 is 30 seconds; an expired timeout reaches this
		// method as status 500 from the helpers.
		conn.setReadTimeout(30000);
		SocialHttpResponse resp = null;
		// Starting at 500 makes a requestType that matches no branch come back as a failed
		// response with no body.
		int responseStatusCode = 500;

		/* Send b/w data*/
		if(requestType.matches("GET")){
			// matches treats its argument as a regular expression, but these literals hold no
			// special characters, so each test is a whole-string equality check and PUT_IMAGE
			// never matches the PUT test.
			responseStatusCode = getRequest(conn);
		} else if(requestType.matches("POST")){
			responseStatusCode = postRequest(conn);
		} else if(requestType.matches("DELETE")){
			responseStatusCode = deleteRequest(conn);
		} else if(requestType.matches("PUT")){
			responseStatusCode = putRequest(conn);
		} else if(requestType.matches("PUT_IMAGE")){
			responseStatusCode = putRequestInMultipart(conn);
		}

		// Only 200 and 201 count as success; any other code, other 2xx codes included, gives a
		// response with no token, body or array.
		if (responseStatusCode != HttpURLConnection.HTTP_OK && responseStatusCode != HttpURLConnection.HTTP_CREATED) {
			resp = new SocialHttpResponse(responseStatusCode, null, null, null);
			conn.disconnect();
		} else {
			/* Read the response*/
			try {
				in = conn.getInputStream();

				/* Format the response*/
				try {
					// A JSONException here is printed and leaves resp null, so executeRequest then
					// returns null instead of a response object.
					resp = formatResponse(in, responseStatusCode, formatForRequest);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				// A read failure keeps the success status code but carries no parsed content.
				resp = new SocialHttpResponse(responseStatusCode, null, null, null);
				conn.disconnect();
			}catch (IOException e) {
				e.printStackTrace();
				resp = new SocialHttpResponse(responseStatusCode, null, null, null);
				conn.disconnect();
			}
			finally {
				// Runs after either path, so the connection is released whether parsing succeeded
				// or not.
				conn.disconnect();
			}
		}
		return resp;
	}

	/**
	 * This method performs a http post request
	 * with the specified parameters
	 */
	private int postRequest(final HttpURLConnection connection){
		Log.d("SocialHttpClient","postRequest");
		int responseStatusCode = 500;
		try{
			// When no default handler exists, a process-wide CookieManager is installed, so
			// cookies from replies are kept and sent on later connections in the same process.
			CookieManager manager = (CookieManager)CookieHandler.getDefault();

			if (CookieHandler.getDefault()==null){
				manager = new CookieManager();
				CookieHandler.setDefault(manager);
			}

			/* Connection method and parameters*/
			connection.setDoOutput(true);
			// No method is set here; HttpURLConnection turns its default GET into POST once
			// doOutput is true. Headers must be set before the output stream is opened.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			/* Connection data*/
			if(params!=null)
			{
				// Content-Length is taken from the same default-charset bytes that are written, so
				// the two agree; for example a=1&b=2 gives 7.
				connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
				final OutputStream os = new BufferedOutputStream(connection.getOutputStream());
				os.write(params.getBytes());
				os.close();
			}
			else{
				connection.connect();
			}
			// getResponseCode sends the request if still needed and waits for the status; any
			// IOException before this point leaves the returned value at 500.
			responseStatusCode = connection.getResponseCode();
			CookieStore cookieJar = manager.getCookieStore();

			List<HttpCookie> cookies = cookieJar.getCookies();
			for(HttpCookie cookie : cookies){
			}



		}catch(SocketTimeoutException e){
			/* Connection timed out*/
			e.printStackTrace();
		}catch(IOException e){
			/* Exception with the connection*/
			e.printStackTrace();
		}
		return responseStatusCode;
	}

	/**
	 * This method performs a http get request
	 */
	private int getRequest(final HttpURLConnection connection){
		Log.d("SocialHttpClient","getRequest-->"+formatForRequest);
		int responseStatusCode = 500;
		try{
			/* Connection method and parameters*/
			connection.setDoInput(true);
			// The method is set before connect, since HttpURLConnection refuses a method change
			// once connected.
			connection.setRequestMethod("GET");

			/* Make a request for the connection*/
			connection.connect();
			/* Get cookies*/
			if (Build.VERSION.SDK_INT >= 9)
			{
				// Same default CookieManager setup as in the other helpers, here only on API level
				// 9 or later.
				CookieManager manager = (CookieManager)CookieHandler.getDefault();
				if (CookieHandler.getDefault()==null){
					manager = new CookieManager();
					CookieHandler.setDefault(manager);
				}
				CookieStore cookieJar =  manager.getCookieStore();

				List<HttpCookie> cookies =  cookieJar.getCookies();
				for(HttpCookie cookie : cookies){
				}

			}
			responseStatusCode = connection.getResponseCode();

		}catch(SocketTimeoutException e){
			/* Connection timed out*/
			e.printStackTrace();
		}catch(IOException e){
			/* Exception with the connection*/
			e.printStackTrace();
		}
		return responseStatusCode;
	}

	/**
	 * This method performs a http delete request
	 */
	private int deleteRequest(final HttpURLConnection connection){
		Log.d("SocialHttpClient","deleteRequest");
		int responseStatusCode = 500;
		try{
			CookieManager manager = (CookieManager)CookieHandler.getDefault();

			if (CookieHandler.getDefault()==null){
				manager = new CookieManager();
				CookieHandler.setDefault(manager);
			}

			/* Connection method and parameters*/
			connection.setDoOutput(false);
			// Headers and method are set before the body is written or the connection opened,
			// because HttpURLConnection accepts them only before connecting.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestMethod("DELETE");
			/* Connection data*/
			if(params!=null)
			{
				connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
				final OutputStream os = new BufferedOutputStream(connection.getOutputStream());
				os.write(params.getBytes());
				os.close();
			}
			else{
				connection.connect();
			}
			responseStatusCode = connection.getResponseCode();
			CookieStore cookieJar = manager.getCookieStore();

			List<HttpCookie> cookies = cookieJar.getCookies();
			for(HttpCookie cookie : cookies){
			}

		}catch(SocketTimeoutException e){
			/* Connection timed out*/
			e.printStackTrace();
		}catch(IOException e){
			/* Exception with the connection*/
			e.printStackTrace();
		}
		return responseStatusCode;
	}

	/**
	 * This method performs a http put request
	 */
	private int putRequest(final HttpURLConnection connection){
		Log.d("SocialHttpClient","putRequest");
		int responseStatusCode = 500;
		try{
			CookieManager manager = (CookieManager)CookieHandler.getDefault();

			if (CookieHandler.getDefault()==null){
				manager = new CookieManager();
				CookieHandler.setDefault(manager);
			}

			/* Connection method and parameters*/
			connection.setRequestMethod("PUT");
			// Here the method is set explicitly to PUT, so enabling output does not turn it into
			// POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			/* Connection data*/
			if(params!=null)
			{
				connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
				final OutputStream os = new BufferedOutputStream(connection.getOutputStream());
				os.write(params.getBytes());
				os.close();
			}
			else{
				connection.connect();
			}
			responseStatusCode = connection.getResponseCode();
			CookieStore cookieJar = manager.getCookieStore();

			List<HttpCookie> cookies = cookieJar.getCookies();
			for(HttpCookie cookie : cookies){
			}

		}catch(SocketTimeoutException e){
			/* Connection timed out*/
			e.printStackTrace();
		}catch(IOException e){
			/* Exception with the connection*/
			e.printStackTrace();
		}
		return responseStatusCode;
	}

	/**
	 * This method performs a http multi-part request
	 */
	private int putRequestInMultipart(final HttpURLConnection connection){
		Log.d("SocialHttpClient","putRequestInMultipart");
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// This boundary must equal the copies in uploadText, uploadImage and the Content-Type
		// header, or the parts cannot be split on the server side.
		String boundary =  "*****";

		int responseStatusCode = 500;

		try{
			CookieManager manager = (CookieManager)CookieHandler.getDefault();

			if (CookieHandler.getDefault()==null){
				manager = new CookieManager();
				CookieHandler.setDefault(manager);
			}

			/* Connection method and parameters*/
			connection.setUseCaches(false);
			connection.setDoOutput(true);

			connection.setRequestMethod("PUT");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);


			/* Connection data*/
			DataOutputStream request = null;
            request = new DataOutputStream(connection.getOutputStream());

			/* Upload Data*/
			uploadText(request);
			// Text parts go first, then the image part; the image part is written on every call,
			// so imageParams must be set.
			uploadImage(request);

			// For this boundary the closing line is --*****-- followed by CRLF, ending the whole
			// multipart body.
			request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			request.flush();
			request.close();

			// The status is read only after the stream is flushed and closed, which completes the
			// request body.
			responseStatusCode = connection.getResponseCode();

		}catch(SocketTimeoutException e){
			/* Connection timed out*/
			e.printStackTrace();
		}catch(IOException e){
			/* Exception with the connection*/
			e.printStackTrace();
		}
		return responseStatusCode;
	}

	/**
	 * Writes one file part: the field name comes from imageType, the file name from imageFilename,
	 * and the Bitmap is compressed to JPEG at quality 90 into memory first.
	 */
	private void uploadImage(DataOutputStream request) throws IOException {
		Log.d("SocialHttpClient","uploadImage");
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		String attachmentName =  (String)imageParams.get("imageType");
		String attachmentFileName = (String)imageParams.get("imageFilename");

		Bitmap photoBitmap =(Bitmap)imageParams.get("photoData");

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);

		byte[] byteArray = bao.toByteArray();

		/* Image upload format*/
		request.writeBytes(twoHyphens + boundary +  lineEnd);
		// writeBytes keeps only the low byte of each char, so field and file names are written one
		// byte per character.
		request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" + attachmentFileName + "\"" + lineEnd);
		// The empty line ends the part headers; the raw JPEG bytes follow, then CRLF before the
		// next delimiter.
		request.writeBytes(lineEnd);
		request.write(byteArray);
		request.writeBytes(lineEnd);

	}

	/**
	 * Writes one multipart part per userParams entry, in the map's iteration order; null
	 * userParams writes nothing.
	 */
	private void uploadText(DataOutputStream request) throws IOException {
		Log.d("SocialHttpClient","uploadText");
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		//Check if post had text
		if(userParams != null){
			//Upload all text params from the user
			Iterator<String> it = userParams.keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				String value = userParams.get(key);

				// For key title with value Hi the part is --*****, CRLF, Content-Disposition:
				// form-data; name="title", CRLF, an empty line, Hi, CRLF.
				request.writeBytes(twoHyphens + boundary + lineEnd);
				request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
				request.writeBytes(lineEnd);
				// Values are encoded as UTF-8, while the header lines above are written one byte
				// per char.
				request.write(value.getBytes("utf-8"));
				request.writeBytes(lineEnd);

			}
		}
	}

	/** This method takes the inputStream from the connection object
	 * and formats it into a http response **/
	@SuppressWarnings("unused")
	private SocialHttpResponse formatResponse(final InputStream in, int responseStatusCode, String formatRequest) throws IOException, JSONException
	{
		// The first group of names that formatRequest contains decides the parsing, so the order
		// of the tests matters when one operation name contains another.
		Log.d("SocialHttpClient","formatResponse-->"+formatRequest);
		Map<Object, Object> responseBody = null;
		String token = null;
		JSONArray arrayResponse = null;
		/* Convert the inputStream to a string*/
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		// readLine drops line terminators, so a multi-line body is joined into one string without
		// separators.
		String line = reader.readLine();
		Log.d("SocialHttpClient", "formatResponse->line->"+line);
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}
		line = sb.toString();
		//Arrays
		if (formatRequest.contains("fetchMyGroups") || formatRequest.contains("fetchGroupCategories") || formatRequest.contains("fetchGroupsWithCategoryID") || formatRequest.contains("getFollowingForUserWithID") || formatRequest.contains("getFollowersForUserWithID") ||
				formatRequest.contains("getBlockedUsers")||
				formatRequest.contains("getFAQInformation")) {
			try {
				// These operations expect a top-level JSON array, which goes to arrayResponse
				// while body and token stay null.
				JSONArray json = new JSONArray(line);
				if(json != null){
					arrayResponse = json;
				}
			} catch (JSONException e) {
				// If the body is an object instead, a present response member marks an error and
				// the status becomes 500; a body that parses as neither throws JSONException to
				// executeRequest.
				JSONObject json = new JSONObject(line);
				if(json != null) {
					JSONObject jsonResponse = json.optJSONObject("response");
					if((jsonResponse.optString("error"))!=null){
						responseStatusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
					}
				}
			}
		} else if (formatRequest.contains("getPostWithID")) {
			// The post member, or null when absent or not an object, is stored under post; the
			// answer and comment branches below do the same with their own keys.
			JSONObject json = new JSONObject(line);
			if (json != null) {
				JSONObject jsonPost = json.optJSONObject("post");
				responseBody = new HashMap<Object, Object>();
				responseBody.put("post", jsonPost);
			}
		} else if (formatRequest.contains("getAnswerWithID")) {
				JSONObject json = new JSONObject(line);
				if (json != null) {
					JSONObject jsonPost = json.optJSONObject("answer");
					responseBody = new HashMap<Object, Object>();
					responseBody.put("answer", jsonPost);
				}
		} else if (formatRequest.contains("getCommentWithID")) {
			JSONObject json = new JSONObject(line);
			if (json != null) {
				JSONObject jsonPost = json.optJSONObject("comment");
				responseBody = new HashMap<Object, Object>();
				responseBody.put("comment", jsonPost);
			}//Post & replies
		} else if (formatRequest.contains("addPostsForGroupID") || formatRequest.contains("addCommentForPostWithID") || formatRequest.contains("addAnswerForPostWithID") || formatRequest.contains("addConversationForPostID") || formatRequest.contains("addConversationForAnswerID") ||
				formatRequest.contains("addConversationForCommentID") || formatRequest.contains("followGroupWithID")||
					formatRequest.contains("unfollowGroupWithID") || formatRequest.contains("followChatsOfAnswerWithID") || formatRequest.contains("followChatsOfPostWithID") || formatRequest.contains("followChatsOfCommentWithID") || formatRequest.contains("followPostWithID") || formatRequest.contains("unfollowPostWithID") ||
					formatRequest.contains("getFollowStatusForPostWithID") || formatRequest.contains("updateUserWithInfo") || formatRequest.contains("unfollowUserWithID") || formatRequest.contains("fetchUserProfileWithID") || formatRequest.contains("blockUserWithID") || formatRequest.contains("unblockUserWithID") ||
					formatRequest.contains("getRelationshipWithID")|| formatRequest.contains("followUserWithID")|| formatRequest.contains("editConversationForCommentWithID")|| formatRequest.contains("editConversationForAnswerWithID")|| formatRequest.contains("editConversationForPostWithID")||
					formatRequest.contains("editPostsWithID")|| formatRequest.contains("editAnswerForPostWithID")||
					formatRequest.contains("editCommentForPostWithID")|| formatRequest.contains("addVoteForPostWithID")||
                    formatRequest.contains("addVoteForAnswerWithID")||
					formatRequest.contains("addVoteForCommentWithID")|| formatRequest.contains("addVoteForConversationWithID")|| formatRequest.contains("reportAbuseForConversationWithID")|| formatRequest.contains("reportAbuseForPostWithID")||
					formatRequest.contains("reportAbuseForAnswerWithID")|| formatRequest.contains("reportAbuseForCommentWithID")|| formatRequest.contains("getCommunityGuidelines")|| formatRequest.contains("getRelatedPostsWithText")|| formatRequest.contains("getHelpfulPosts")||
					formatRequest.contains("fetchedBlockedUsersForPostWithID")||formatRequest.contains("fetchedBlockedUsersForAnswerWithID")||formatRequest.contains("fetchedBlockedUsersForCommentWithID")||
					formatRequest.contains("fetchNotifications")|| formatRequest.contains("checkLatestServiceVersion")|| formatRequest.contains("checkServiceStatus")||
					formatRequest.contains("getClosedPostsFAQ") || formatRequest.contains("markPostAsAnswered") || formatRequest.contains("markAnswerAsAnswered") || formatRequest.contains("markCommentAsAnswered") ||
					//----post,answer & comment feeds
					formatRequest.contains("fetchPostsForGroupID") || formatRequest.contains("fetchAnswersForPostID") || formatRequest.contains("fetchCommentsForPostWithID") || formatRequest.contains("fetchConversationsForPostID") ||
                    formatRequest.contains("fetchConversationsForAnswerID")||
					formatRequest.contains("fetchConversationsForCommentID") ||
					//------following feed
					formatRequest.contains("fetchFollowingFeedWithDate") ||
					//chats feed
					formatRequest.contains("fetchChatsFeedWithMaxDate") ||
					//------user profile feeds
					formatRequest.contains("fetchConversationsForUserID") || formatRequest.contains("fetchAnswersFeedForUserID")
					|| formatRequest.contains("blockGroupWithID") || formatRequest.contains("unblockGroupWithID") || formatRequest.contains("markPostAsUnanswered") || formatRequest.contains("markAnswerAsUnanswered") || formatRequest.contains("markCommentAsUnanswered")) {
			// These operations keep the whole parsed object under add_data, so the caller gets
			// every member, not just one.
			JSONObject json = new JSONObject(line);
			if (json != null) {
				//Store the whole JSONObject under add_data
				responseBody = new HashMap<Object, Object>();
				responseBody.put("add_data", json);
			}
		}else if(formatRequest.contains("joinAnswerWithID") || formatRequest.contains("joinCommentWithID") || formatRequest.contains("joinPostWithID") || formatRequest.contains("leaveAnswerWithID") || formatRequest.contains("leaveCommentWithID") || formatRequest.contains("leavePostWithID") || formatRequest.contains("deleteConversationForCommentWithID") || formatRequest.contains("deleteConversationForAnswerWithID") || formatRequest.contains("deleteConversationForPostWithID") || formatRequest.contains("deletePostsWithID") || formatRequest.contains("deleteAnswerForPostWithID") || formatRequest.contains("deleteCommentForPostWithID") || formatRequest.contains("unsubscribeFromChatsFeedWithEntry")){
			//No body is read for these requests
		}else {
			// Default format: the body must be an object holding a response object, whose members
			// are copied one by one into the map.
			JSONObject json = new JSONObject(line);
			if (json != null) {
				JSONObject jsonPost = json.optJSONObject("response");
				// optString gives an empty string when token is absent; the token also stays in
				// the map. For response {token: abc, name: x} the result has token abc and both
				// entries in the map.
				token = jsonPost.optString("token");
				//Get objects in form of "name": "value"
				Iterator<String> it = jsonPost.keys();
				if (it != null) {
					responseBody = new HashMap<Object, Object>();
					// The key is fetched before the loop and again at its end, so the loop stops
					// once the iterator is exhausted.
					Object key = (Object) (it != null && it.hasNext() ? it.next() : null);
					while (key != null) {
						Object value = (Object) jsonPost.opt((key.toString()));
						responseBody.put(key, value);
						key = (Object) (it != null && it.hasNext() ? it.next() : null);
					}
				}
			}
		}
		// The status passed here may have been changed to 500 by the array branch.
		return new SocialHttpResponse(responseStatusCode, token, responseBody, arrayResponse);

	}
}
