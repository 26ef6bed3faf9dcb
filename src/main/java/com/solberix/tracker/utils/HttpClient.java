/*
 * Wraps the backup service's HTTP API in static calls for account creation, login, logout,
 * activation mail, password and email changes, and backup listing, download, conversion and
 * upload, plus an FAQ fetch and a server clock read. Each endpoint string is picked between a
 * production and a staging host when the class initializes. Most calls build a fresh client
 * through generateHttpClient, which starts from getThreadSafeClient and, on API 8 and lower,
 * replaces it with a client over a bundled key store. getBackup and getServerTime use
 * getThreadSafeClient directly, and listBackupsTEST uses a URLConnection. Response bodies are read
 * line by line into one string, and the JSON endpoints read a top-level "response" object. Caught
 * exceptions become null, "fail", an error map entry or nothing at all.
 */
package com.solberix.tracker.utils;

import android.os.Build;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.BackupInfo;
import com.solberix.tracker.container.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient{
	
	/** 
	 * Endpoints of the backup service, separated for staging & production.
	 */
	private static final String URL_CREATE_ACCOUNT_PRODUCTION = "https://www.cloudsync.example/users.json";
	private static final String URL_CREATE_ACCOUNT_STAGING = "https://staging.cloudsync.example/users.json";
	/**
	 * Evaluated once, during class initialization: a case-insensitive match of "Production"
	 * selects the production host and any other server type selects staging, so changing
	 * serverType afterwards does not move these endpoints. The same pattern holds for every URL
	 * pair below.
	 */
	private static String URL_CREATE_ACCOUNT = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_CREATE_ACCOUNT_PRODUCTION:URL_CREATE_ACCOUNT_STAGING;
	
	private static final String URL_LOGIN_TOKEN_PRODUCTION = "https://www.cloudsync.example/sessions/login_token.json";
	private static final String URL_LOGIN_TOKEN_STAGING = "https://staging.cloudsync.example/sessions/login_token.json";
	private static String URL_LOGIN_TOKEN = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_LOGIN_TOKEN_PRODUCTION:URL_LOGIN_TOKEN_STAGING;
	
	private static final String URL_LOGOUT_PRODUCTION = "https://www.cloudsync.example/logout.json";
	private static final String URL_LOGOUT_STAGING = "https://staging.cloudsync.example/logout.json";
	private static String URL_LOGOUT = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_LOGOUT_PRODUCTION:URL_LOGOUT_STAGING;

	private static final String URL_RESET_PASSWORD_PRODUCTION = "https://www.cloudsync.example/password_resets.json";
	private static final String URL_RESET_PASSWORD_STAGING = "https://staging.cloudsync.example/password_resets.json";
	private static String URL_RESET_PASSWORD = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_RESET_PASSWORD_PRODUCTION:URL_RESET_PASSWORD_STAGING;
	
	private static final String URL_RESET_EMAIL_PRODUCTION = "https://www.cloudsync.example/email_changes.json";
	private static final String URL_RESET_EMAIL_STAGING = "https://staging.cloudsync.example/email_changes.json";
	private static String URL_RESET_EMAIL = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_RESET_EMAIL_PRODUCTION:URL_RESET_EMAIL_STAGING;
	
	private static final String URL_DELETE_PRODUCTION = "https://www.cloudsync.example/users/remove.json";
	private static final String URL_DELETE_STAGING = "https://staging.cloudsync.example/users/remove.json";
	private static String URL_DELETE = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_DELETE_PRODUCTION:URL_DELETE_STAGING;
	
	private static final String URL_XML_FROM_BACKUP_PRODUCTION = "https://www.cloudsync.example/export";
	private static final String URL_XML_FROM_BACKUP_STAGING = "https://staging.cloudsync.example/export";
	private static String URL_XML_FROM_BACKUP = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_XML_FROM_BACKUP_PRODUCTION:URL_XML_FROM_BACKUP_STAGING;
	
	private static final String URL_COPYCAT_RESTORE_PRODUCTION = "https://www.cloudsync.example/export/android_export";
	private static final String URL_COPYCAT_RESTORE_STAGING = "https://staging.cloudsync.example/export/android_export";
	private static String URL_COPYCAT_RESTORE = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_COPYCAT_RESTORE_PRODUCTION:URL_COPYCAT_RESTORE_STAGING;
	
	private static final String URL_LIST_BACKUPS_PRODUCTION = "https://www.cloudsync.example/backups.json?token=";
	private static final String URL_LIST_BACKUPS_STAGING = "https://staging.cloudsync.example/backups.json?token=";
	/**
	 * The query ends in "token=", so callers append only the raw token value, with nothing after
	 * it.
	 */
	private static String URL_LIST_BACKUPS = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_LIST_BACKUPS_PRODUCTION:URL_LIST_BACKUPS_STAGING;
	
	private static final String URL_LIST_ALL_BACKUPS_PRODUCTION = "https://www.cloudsync.example/backups.json?count15=1&token=";
	private static final String URL_LIST_ALL_BACKUPS_STAGING = "https://staging.cloudsync.example/backups.json?count15=1&token=";
	/**
	 * Differs from URL_LIST_BACKUPS only by the extra count15=1 parameter, and this variant is the
	 * one both list methods request.
	 */
	private static String URL_LIST_ALL_BACKUPS = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_LIST_ALL_BACKUPS_PRODUCTION:URL_LIST_ALL_BACKUPS_STAGING;

	private static final String URL_RESTORE_BACKUP_PRODUCTION = "https://www.cloudsync.example/backups/";
	private static final String URL_RESTORE_BACKUP_STAGING = "https://staging.cloudsync.example/backups/";
	private static String URL_RESTORE_BACKUP = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_RESTORE_BACKUP_PRODUCTION:URL_RESTORE_BACKUP_STAGING;
	
	private static final String URL_UPLOAD_BACKUP_PRODUCTION = "https://www.cloudsync.example/backups.json?token=";
	private static final String URL_UPLOAD_BACKUP_STAGING = "https://staging.cloudsync.example/backups.json?token=";
	/**
	 * Same string as URL_LIST_BACKUPS: uploads are POSTs to the same backups resource that the
	 * list methods GET.
	 */
	private static String URL_UPLOAD_BACKUP = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_UPLOAD_BACKUP_PRODUCTION:URL_UPLOAD_BACKUP_STAGING;

	private static final String URL_RESEND_ACTIVATION_MAIL_PRODUCTION = "https://www.cloudsync.example/users/send_activation.json";
	private static final String URL_RESEND_ACTIVATION_MAIL_STAGING = "https://staging.cloudsync.example/users/send_activation.json";
	private static String URL_RESEND_ACTIVATION_MAIL = ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production")?URL_RESEND_ACTIVATION_MAIL_PRODUCTION:URL_RESEND_ACTIVATION_MAIL_STAGING;
	
	/**
	 * Has no staging counterpart, so getFAQInfo always targets the production host whatever the
	 * server type, with the language code appended straight after "language=".
	 */
	private static final String URL_FAQ_REQUEST_PRODUCTION = "https://www.cloudsync.example/api/v2/faqs.json?language=";
	
	/**
	 * Plain-HTTP host that getServerTime sends a HEAD request to, reading only its Date response
	 * header.
	 */
	private static final String URL_GET_SERVER_TIME = "http://s3.amazonaws.com/";
	
	/**
	 * The first client only supplies its parameters and scheme registry. The second client reuses
	 * both over a ThreadSafeClientConnManager, so the one returned can serve requests from several
	 * threads. Before it is returned, its https entry is swapped for the hostname-injecting
	 * factory.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		Log.d("DefaultHttpClient","getThreadSafeClient");
		DefaultHttpClient client = new DefaultHttpClient();
	    ClientConnectionManager mgr = client.getConnectionManager();
	    HttpParams params = client.getParams();
	    DefaultHttpClient threadSafeClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
	            mgr.getSchemeRegistry()), params);
	    workAroundReverseDnsBugInHoneycombAndEarlier(threadSafeClient);
	    return threadSafeClient;
	}
	
	// Injects the requested hostname into the socket's address so older platforms
	// don't fall back to a reverse DNS lookup when creating the SSL socket.
	private static void workAroundReverseDnsBugInHoneycombAndEarlier(
	      org.apache.http.client.HttpClient client) {

	  // Every method forwards to the platform's default SSL socket factory, except the layered
	  // createSocket, which first writes the hostname into the socket's address.
	  SocketFactory socketFactory = new LayeredSocketFactory() {

	      SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

	      @Override
	      public Socket createSocket() throws IOException {
	          return delegate.createSocket();
	      }

	      @Override
	      public Socket connectSocket(Socket sock, String host, int port,
	              InetAddress localAddress, int localPort, HttpParams params)
	              throws IOException {
	          return delegate.connectSocket(sock, host, port, localAddress,
	                  localPort, params);
	      }

	      @Override
	      public boolean isSecure(Socket sock) throws IllegalArgumentException {
	          return delegate.isSecure(sock);
	      }

	      @Override
	      public Socket createSocket(Socket socket, String host, int port,
	              boolean autoClose) throws IOException {
	          // Runs before the delegate wraps the connected socket, so the address already
	          // carries the name when the SSL layer reads it.
	          injectHostname(socket, host);
	          return delegate.createSocket(socket, host, port, autoClose);
	      }

	      private void injectHostname(Socket socket, String host) {
	          try {
	              // Sets the private hostName field of InetAddress by reflection. Any failure,
	              // such as the field being absent on the running platform, is ignored, and the
	              // socket is wrapped unchanged.
	              Field field = InetAddress.class.getDeclaredField("hostName");
	              field.setAccessible(true);
	              field.set(socket.getInetAddress(), host);
	          } catch (Exception ignored) {
	          }
	      }
	  };

	  // Replaces the "https" entry on port 443 in this client's own registry, so every later HTTPS
	  // connection it opens goes through the factory above.
	  client.getConnectionManager().getSchemeRegistry()
	      .register(new Scheme("https", socketFactory, 443));
	}

	/**
	 * On API level 8 and lower the client trusts the bundled key store.
	 */
   	public static DefaultHttpClient generateHttpClient(){
   		// On API 8 (Froyo) and lower, the thread-safe client is discarded for one whose https
   		// scheme trusts the bundled BKS store. On newer platforms it is kept as is. Either way the
   		// timeouts below are applied to whichever client is returned.
   		DefaultHttpClient httpClient = getThreadSafeClient();
   		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
		   	Log.d("DefaultHttpClient","generateHttpClient");
			
			KeyStore localTrustStore = null;
			try {
				localTrustStore = KeyStore.getInstance("BKS");
			} catch (KeyStoreException e1) {
				e1.printStackTrace();
			}
			// The raw resource stream is closed in the finally block whether or not loading
			// succeeded.
			InputStream in = ApplicationPeriodTrackerLite.getInstance().getResources().openRawResource(R.raw.mykeystore);
			try {
				localTrustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (CertificateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			SSLSocketFactory sslSocketFactory = null;
			try {
				sslSocketFactory = new SSLSocketFactory(localTrustStore);
				// The strict verifier requires the certificate's name to match the requested host,
				// with a wildcard covering only one label.
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}

			// A fresh registry is built instead of reusing the thread-safe client's, so this
			// client has plain http on 80 and the key-store factory on 443, without the
			// hostname-injecting factory.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			// New empty parameters: nothing from the discarded client's params carries over, and
			// the timeouts set below go into this set.
			HttpParams params = new BasicHttpParams();
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

			httpClient = new DefaultHttpClient(cm, params);
   		}
   		// A server that stalls while answering fails the call after 30 seconds instead of
   		// holding the request thread.
   		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
   		// The connection timeout bounds opening the connection, and the socket timeout bounds each
   		// wait for response data, both in milliseconds.
   		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
   		return httpClient;
   	}
	
	
	
	/**
	 * Requires email and password of user. Returns either 200 if user has been created,
	 * 422 if those credentials were taken already, or "fail" on error
	 * 
	 * @param String email 
	 * @param String Password also serves as password confirmation
	 * @return Account_status 200, 422, fail
	 */
	public static String createUserAccount(String email, String password){
		Log.d("PeriodTrackerLite","createUserAccount->"+URL_CREATE_ACCOUNT);
		DefaultHttpClient myClient = generateHttpClient();
		// Forces HTTP/1.1 on this client's parameters only, since each call builds its own client.
		myClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost myPost= new HttpPost(Servers.at(URL_CREATE_ACCOUNT));
		// The capacity of 3 is only an initial size; five fields are added, and the password is
		// sent twice to fill the confirmation field.
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(3);
		valuePairs.add(new BasicNameValuePair("user[email]", email));
		valuePairs.add(new BasicNameValuePair("user[password]", password));
		valuePairs.add(new BasicNameValuePair("user[password_confirmation]", password));
		// Two-letter lowercase language of the device's default locale, for example "en", sent so
		// the account records the user's language.
		String lang  = Locale.getDefault().getLanguage();
		valuePairs.add(new BasicNameValuePair("user[language]",lang));
		final String deviceID=ApplicationPeriodTrackerLite.getDeviceId_2();
		valuePairs.add(new BasicNameValuePair("user[device_id]", deviceID));
			try {
				myPost.setEntity(new UrlEncodedFormEntity(valuePairs));
				HttpResponse myResponse = myClient.execute(myPost);
				HttpEntity ent = myResponse.getEntity();
				// readLine strips line terminators and the builder adds none back, so a multi-line
				// body is joined into one line before parsing, which is harmless for JSON.
				BufferedReader reader = new BufferedReader(new InputStreamReader(ent.getContent()));
				StringBuilder builder = new StringBuilder();
				String line = reader.readLine();
				while(line != null){
					builder.append(line);
					line = reader.readLine();
				}
				line = builder.toString();
				Log.d("***LOG","From line: "+line);
				JSONObject object = new JSONObject(line);
				if(object != null){
					object = object.optJSONObject("response");
					// A body without a "response" object is treated like a transport error.
					if(object == null) return "fail";
					String status = object.optString("status");
					// Only the exact string "200" counts as success. Any other status, for example
					// "201", or an empty string when the field is absent, is returned as "422", so
					// every non-200 answer looks like a taken email to the caller.
					if(status != null && status.equals("200")){
						return "200";
					}else{
						return "422";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Reached after any caught exception, including a body that is not valid JSON.
		return "fail";
	}
	/**
	 * @param String email email address used in account
	 * @param String password password used for account
	 * 
	 * @return Either null or an new User formed with returned token from server
	 * 
	 */
	public static User loginUser(String email, String password){

		Log.d("PeriodTrackerLite","URL_LOGIN_TOKEN->"+URL_LOGIN_TOKEN);
		DefaultHttpClient myClient = generateHttpClient();
		myClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		
		HttpPost myPost = new HttpPost(Servers.at(URL_LOGIN_TOKEN));
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(2);
		// Unlike account creation, the login form uses flat "email" and "password" keys, without
		// the user[...] wrapper.
		valuePairs.add(new BasicNameValuePair("email", email));
		valuePairs.add(new BasicNameValuePair("password", password));
		
		try {
			myPost.setEntity(new UrlEncodedFormEntity(valuePairs));
			HttpResponse myResponse = myClient.execute(myPost);
			HttpEntity ent = myResponse.getEntity();
			InputStream instream = ent.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			StringBuilder builder = new StringBuilder();
			String line = reader.readLine();
			
			while(line != null){
				builder.append(line);
				line = reader.readLine();
			}
			line = builder.toString();
			JSONObject object = new JSONObject(line);
			if(object != null){

				object = object.optJSONObject("response");
				if(object == null) return null;
				// optString returns "" for a missing key, so token, status, id and error message
				// are empty strings rather than null when the server omits them.
				String token = object.optString("token");

				String status = object.optString("status");
				Log.d("HttpClient", "loginUser:status->"+status);
				String userId = object.optString("id");
				String errorMessage = object.optString("error_message");
				

				// Because optString never yields null, a User is returned whenever a "response"
				// object exists. Callers must inspect its status and error message to learn
				// whether the login succeeded.
				if(status != null){
					User user = new User(email, token, status);
					user.setUserID(userId);
					user.setErrorMessage(errorMessage);
					
					return user;
					
				}
			}
		
			
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException | JSONException e) {
		}
		return null;
		
	}
	/**
	 * Should be called when a user is going to progress to logging off, we should let
	 * the backup service know so we can destroy the token we are using
	 * PLEASE NOTE! This is meant to destroy a TOKEN. It's not enough to assume logging in
	 * all the time will suffice, you will use tokens that may already be logged in, so you 
	 * will encounter undefined behaviour
	 * 
	 * @param token
	 */
	public static void logout(String token){
		Log.d("PeriodTrackerLite","URL_LOGOUT->"+URL_LOGOUT);
		DefaultHttpClient myClient = generateHttpClient();
		// The token is concatenated into the query exactly as given, without URL encoding.
		HttpGet myGet = new HttpGet(Servers.at(URL_LOGOUT+"?token="+token));
		
		try {
			HttpResponse myResponse = myClient.execute(myGet);
			HttpEntity ent = myResponse.getEntity();
			InputStream instream = ent.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			// The response text is never read. Closing the reader closes the entity's content
			// stream, which ends the exchange.
			reader.close();
			
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	}
	/**
	 * Asks the backup service to send the activation mail again.
	 * 
	 * @param email
	 */
	public static void resendActMail(String email){
		DefaultHttpClient myClient = generateHttpClient();
		HttpPost myPost = new HttpPost(Servers.at(URL_RESEND_ACTIVATION_MAIL));
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(1);
		valuePairs.add(new BasicNameValuePair("email", email));
		
		try{
			myPost.setEntity(new UrlEncodedFormEntity(valuePairs));
			HttpResponse myResponse = myClient.execute(myPost);
			HttpEntity ent = myResponse.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ent.getContent()));
			// Only the first line of the reply is read, and only for logging. Nothing is returned,
			// so callers cannot tell whether the mail was sent.
			String line = reader.readLine();
			Log.d("PeriodTrackerLite", "resend: "+line);
			reader.close();
			
		}catch(UnsupportedEncodingException | ClientProtocolException e){}catch(IOException e){}
		}
	/**
     * Returns the raw response of the password reset request, or null on error.
     * 
     * @param email
     * @return
     */
    public static String resetPassword(String email){
        DefaultHttpClient myClient = generateHttpClient();
        HttpPost myPost = new HttpPost(Servers.at(URL_RESET_PASSWORD));
       
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(2);
        valuePairs.add(new BasicNameValuePair("email", email));
       
        try{
            myPost.setEntity(new UrlEncodedFormEntity(valuePairs));
            HttpResponse myResponse = myClient.execute(myPost);
            HttpEntity ent = myResponse.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ent.getContent()));
            StringBuilder builder = new StringBuilder();
            String line = reader.readLine();
            while(line != null){
                builder.append(line);
                line = reader.readLine();
            }
            line = builder.toString();
            Log.d("PeriodTrackerLite", "reset pass: "+line);
            // The body is returned unparsed, so any server error shows up inside this string
            // rather than as null. Null means only a caught transport error.
            return line;
           
        }catch(UnsupportedEncodingException | ClientProtocolException e){}catch(IOException e){}
        return null;
        }
    /**
     * Returns the raw response of the email change request, or null on error.
     * 
     * @param String token implimentation must make sure token was already saved somewhere
     * @return String
     */
    public static String resetEmail(String token){
        DefaultHttpClient myClient = generateHttpClient();
        // A POST without an entity: the token in the query string is the only input the server
        // receives.
        HttpPost myPost = new HttpPost(Servers.at(URL_RESET_EMAIL+"?token="+token));
       
        try{
            HttpResponse myResponse = myClient.execute(myPost);
            HttpEntity ent = myResponse.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ent.getContent()));
            StringBuilder builder = new StringBuilder();
            String line = reader.readLine();
            while(line != null){
                builder.append(line);
                line = reader.readLine();
            }
            line = builder.toString();
            Log.d("PeriodTrackerLite", "reset email: "+line);
            return line;
           
        }catch(UnsupportedEncodingException | ClientProtocolException e){}catch(IOException e){}
        return null;
        }
	/**
	 * Removes user information from backup service
	 * 
	 * @param token
	 */
	public static void delete(String token){
		HttpDelete myDelete = new HttpDelete(Servers.at(URL_DELETE+"?token="+token));
		HttpResponse response;
		try {
			DefaultHttpClient client = generateHttpClient();
			response = client.execute(myDelete);
			HttpEntity ent = response.getEntity();
			// Draining the body with consumeContent lets the connection be released. The server's
			// answer is otherwise ignored, as is any failure, apart from a logged stack trace.
			if (ent != null)
				ent.consumeContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * @param token
	 * @return the backups of the user, or null on error or when unauthorized
	 */
	public static ArrayList<BackupInfo> listBackups(String token){
		
		DefaultHttpClient myClient = generateHttpClient();
		// Requests the count15=1 variant, with the raw token appended after "token=".
		HttpGet myGet = new HttpGet(Servers.at(URL_LIST_ALL_BACKUPS+token));
		// Turns off the Expect: 100-continue handshake for this request only.
		myGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		// Logs the base URL without the token.
		Log.d("PeriodTrackerLite",  "List backup URL: "+URL_LIST_ALL_BACKUPS);
		
		try {
			HttpResponse myResponse = myClient.execute(myGet);
			HttpEntity ent = myResponse.getEntity();
			
			InputStream instream = ent.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			String line = reader.readLine();
			StringBuilder strBuilder = new StringBuilder(); 
			
			while(line != null){
				strBuilder.append(line);
				line = reader.readLine();

			}
			line = strBuilder.toString();
			Log.d("PeriodTrackerLite",line);
			// Any body containing the text "Unauthorized" yields null before JSON parsing is
			// tried.
			if (line.contains("Unauthorized"))
				return null;
			
			JSONObject jsonObject = new JSONObject(line);
			
			// A parsed body without a top-level "response" key falls through to null, not to an
			// empty list.
			if(jsonObject.has("response")){
				ArrayList<BackupInfo> list = new ArrayList<BackupInfo>();
				JSONArray itemsArray = jsonObject.optJSONObject("response").optJSONArray("items");
				
				for(int i = 0 ; i< itemsArray.length(); i++){
					// Each element of response.items wraps its fields in a "backup" object, giving
					// the id, creation date, device name and file size for one BackupInfo.
					JSONObject object = itemsArray.optJSONObject(i).optJSONObject("backup");
					String id = object.optString("id");
					String date = object.optString("created_at");
					String device = object.optString("device_name");
					// optLong gives 0 when item_file_size is missing or not numeric, so such a
					// backup is listed with size 0.
					Long size = object.optLong("item_file_size");
					list.add(new BackupInfo(id, date, device, size));
				}
				return list;
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ArrayList<BackupInfo> listBackupsTEST(String token){
		// Same request and parsing as listBackups, but through java.net's URLConnection. It
		// therefore skips the configured client, along with its 30-second timeouts and the bundled
		// key store used on old platforms.
		URL url;
		String myHttpsUrl = URL_LIST_ALL_BACKUPS+token;
		try {
			url = new URL(Servers.at(myHttpsUrl));
			URLConnection urlConnection = url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader( 
		            urlConnection.getInputStream()));
				String line="";
				StringBuilder htmlContent = new StringBuilder();
				while((line= br.readLine()) != null){
					htmlContent.append(line);
				}
				br.close();
				 line = htmlContent.toString();
				 Log.d("PeriodTrackerLite",line);
					if (line.contains("Unauthorized"))
						return null;
					
					JSONObject jsonObject = new JSONObject(line);
					
					if(jsonObject.has("response")){
						ArrayList<BackupInfo> tempList = new ArrayList<BackupInfo>();
						JSONArray itemsArray = jsonObject.optJSONObject("response").optJSONArray("items");
						 
						for(int i = 0 ; i< itemsArray.length(); i++){
							JSONObject object = itemsArray.optJSONObject(i).optJSONObject("backup");
							String id = object.optString("id");
							String date = object.optString("created_at");
							String device = object.optString("device_name");
							Long size = object.optLong("item_file_size");
							tempList.add(new BackupInfo(id, date, device, size));
						}
						 
						return tempList;
					}
				
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static BufferedReader getBackup(String url){
		// Uses getThreadSafeClient rather than generateHttpClient, so no 30-second timeouts apply.
		// The url parameter suits the direct storage address that getBackupUrl returns.
		DefaultHttpClient myClient = getThreadSafeClient();
		HttpGet myGet = new HttpGet(Servers.at(url));
		HttpResponse myResponse;
		try {
			myResponse = myClient.execute(myGet);
			HttpEntity ent = myResponse.getEntity();
			InputStream instream = ent.getContent();
			// The reader wraps the live response stream. The caller owns it and must read it to
			// the end and close it to finish the download and release the connection.
			return new BufferedReader(new InputStreamReader(instream));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * This provides a final url that points directly to the storage to download
	 * the backup from
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static String getBackupUrl(String token, String id){
		DefaultHttpClient myClient = generateHttpClient();
		// Builds base + id + ".json?token=" + token, so id "42" requests backups/42.json with the
		// token in the query.
		HttpGet myGet = new HttpGet(Servers.at(URL_RESTORE_BACKUP+id+".json?token="+token));
		
		try {
			// The inner try swallows network errors and the outer one logs JSON errors. Both paths
			// end at the null return.
			try {
				HttpResponse myResponse = myClient.execute(myGet);
				HttpEntity ent = myResponse.getEntity();
				InputStream instream = ent.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				
				String line = reader.readLine();
				StringBuilder strBuilder = new StringBuilder(); 
				
				while(line != null){
					strBuilder.append(line);
					line = reader.readLine();
				}
				line = strBuilder.toString();
				Log.d("PeriodTrackerLite",line);
				JSONObject jsonObject = new JSONObject(line);
				if(jsonObject.has("response")){
					// optString returns "" when "url" is missing, so a caller can get an empty
					// string instead of null.
					return jsonObject.optJSONObject("response").optString("url");
				}
			} catch (ClientProtocolException e) { 
			} catch (IOException e) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Use this method to translates an IOS backup into the xml data our application needs to restore
	 * which it can then be fed into other methods of this class
	 * 
	 * @param currentBackupPath
	 * @return
	 */
	public static BufferedReader getXmlFromIOSFile(String currentBackupPath){
		DefaultHttpClient myClient = generateHttpClient();
		HttpPost myPost = new HttpPost(Servers.at(URL_XML_FROM_BACKUP));
		
		// Default multipart mode with a single part named "file" carrying the backup file.
		MultipartEntity multipartEntity = new MultipartEntity();
		// The file is read only while the request is sent, so a missing path fails inside execute
		// with an IOException, and the method returns null.
		FileBody bin = new FileBody(new File(currentBackupPath));
		multipartEntity.addPart("file", bin);
		
		try {
			myPost.setEntity(multipartEntity);
			HttpResponse myResponse = myClient.execute(myPost);
			HttpEntity ent = myResponse.getEntity();
			// The returned reader holds the open response stream with the converted XML. The
			// caller must read and close it.
			return new BufferedReader(new InputStreamReader(ent.getContent()));
			
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return null;
	}
	
	/**
	 * Same flow as getXmlFromIOSFile, but posting the file part to the copycat export endpoint.
	 * The caller likewise owns the returned reader.
	 */
	public static BufferedReader getXmlFromCopycatFile(String currentBackupPath){
		DefaultHttpClient myClient = generateHttpClient();
		HttpPost myPost = new HttpPost(Servers.at(URL_COPYCAT_RESTORE));
		
		MultipartEntity multipartEntity = new MultipartEntity();
		FileBody bin = new FileBody(new File(currentBackupPath));
		multipartEntity.addPart("file", bin);
		
		try {
			myPost.setEntity(multipartEntity);
			HttpResponse myResponse = myClient.execute(myPost);
			HttpEntity ent = myResponse.getEntity();
			return new BufferedReader(new InputStreamReader(ent.getContent()));
			
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return null;
	}	
	
	/**
	 * Returns String of date/time of the backup that was created OR returns null
	 * to indicate failure, in which the user should try again or handle appropriately.
	 * 
	 * @param token
	 * @param currentBackupPath
	 * @return
	 */
	public static String UploadBackup(String token, String currentBackupPath){
		DefaultHttpClient myClient = generateHttpClient();
		// Appends the raw token to the backups endpoint, so the upload goes to the same resource
		// the list methods read.
		HttpPost myPost = new HttpPost(Servers.at(URL_UPLOAD_BACKUP+token));
		
		// Manufacturer and model from the platform's Build constants, joined by one space, as the
		// device name stored with the backup.
		String deviceName=android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL;
		Log.d("PeriodTrackerLite", deviceName);
		// Browser-compatible mode, with the file under backup[item] and the device name under
		// backup[device_name].
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		FileBody bin = new FileBody(new File(currentBackupPath));
		multipartEntity.addPart("backup[item]", bin);
		try {
			multipartEntity.addPart("backup[device_name]", new StringBody(deviceName));
			myPost.setEntity(multipartEntity);
			HttpResponse myResponse = myClient.execute(myPost);
			HttpEntity ent = myResponse.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ent.getContent()));
			String line = reader.readLine();
			StringBuilder builder = new StringBuilder();
			while(line != null){
				builder.append(line);
				line = reader.readLine();
			}
			line = builder.toString();
			JSONObject object = new JSONObject(line);
			
			if(object != null){
				// Walks response.item.backup.created_at. If any level is missing, optJSONObject
				// returns null and the next call throws a NullPointerException, which is caught
				// below, so the method returns null.
				return object.optJSONObject("response").optJSONObject("item").optJSONObject("backup").optString("created_at");
			}
			
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException | JSONException | NullPointerException e) {
		}
		
		return null;
	}
	
	/**
	 * Sends only metadata for a backup (its size in bytes, a caller-chosen name and the device
	 * name) as a form POST to the upload endpoint, without the file body. The outcome comes back
	 * in a map instead of null.
	 */
	public static Map<String, String> postBackupInfo(String token, String uniqueName, String currentBackupPath){
		// On success the map holds "backup_date", and after any exception it holds
		// "error_message". The method never returns null.
		Map<String, String> result = new HashMap<String, String>();
		DefaultHttpClient myClient = generateHttpClient();
		HttpPost myPost = new HttpPost(Servers.at(URL_UPLOAD_BACKUP+token));
		
		String deviceName=android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL;
		Log.d("PeriodTrackerLite", deviceName);
		
		try {
			
			File item = new File(currentBackupPath);
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(3);
			// File.length returns 0 for a path that does not exist, so a missing file is reported
			// to the server as size "0" rather than raising an error.
			valuePairs.add(new BasicNameValuePair("backup[item_file_size]",  Long.toString(item.length())));
			valuePairs.add(new BasicNameValuePair("backup[name]", uniqueName));
			valuePairs.add(new BasicNameValuePair("backup[device_name]", deviceName));
			
			myPost.setEntity(new UrlEncodedFormEntity(valuePairs));
			HttpResponse myResponse = myClient.execute(myPost);
			HttpEntity ent = myResponse.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ent.getContent()));
			String line = reader.readLine();
			StringBuilder builder = new StringBuilder();
			while(line != null){
				builder.append(line);
				line = reader.readLine();
			}
			line = builder.toString();
			JSONObject object = new JSONObject(line);
			
			if(object != null){
				// A missing level leaves object null, and the next line throws a
				// NullPointerException, which is caught below and turned into an error_message
				// entry.
				object = object.optJSONObject("response").optJSONObject("item").optJSONObject("backup");
				
				// If created_at is absent, optString stores "" as the backup date.
				String date = object.optString("created_at");
				result.put("backup_date", date);
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			// Joins the exception class's toString with its message, so an IOException with
			// message "timeout" becomes "class java.io.IOException", a newline, then "timeout".
			String exceptionResult = e.getClass().toString()+"\n"+e.getMessage();
			result.put("error_message", exceptionResult);
		} catch (ClientProtocolException e) {
			String exceptionResult = e.getClass().toString()+"\n"+e.getMessage();
			result.put("error_message", exceptionResult);
		} catch (IOException e) {
			String exceptionResult = e.getClass().toString()+"\n"+e.getMessage();
			result.put("error_message", exceptionResult);
		} catch (JSONException e) {
			String exceptionResult = e.getClass().toString()+"\n"+e.getMessage();
			result.put("error_message", exceptionResult);
		} catch (NullPointerException e) {
			String exceptionResult = e.getClass().toString()+"\n"+e.getMessage();
			result.put("error_message", exceptionResult);
		} catch (Exception e) {
			// A catch-all after the specific cases, so any runtime failure in the request also
			// ends up in the map instead of propagating.
			String exceptionResult = e.getClass().toString()+"\n"+e.getMessage();
			result.put("error_message", exceptionResult);
		}
		
		return result;
	}
	
	public static String getServerTime(){
		// Uses getThreadSafeClient, so there is no timeout, and a HEAD request so no body is
		// transferred.
		DefaultHttpClient myClient = getThreadSafeClient();
		HttpHead myHead = new HttpHead(Servers.at(URL_GET_SERVER_TIME));
		HttpResponse myResponse;
		try {
			myResponse = myClient.execute(myHead);
			
			Header[] headers = myResponse.getAllHeaders();
			for (int i = 0; i < headers.length; i++){
				Header h = headers[i];
				// The header name is compared case-sensitively. The first "Date" header's raw
				// value, an HTTP date string, is returned unparsed, and null is returned if there
				// is none or the request fails.
				if (h.getName().equals("Date")){
					String serverTime = h.getValue();
					return serverTime;
				}
			}   
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return null;
	}
	
	public static ArrayList<Map<String, String>> getFAQInfo(String systemLang){
		DefaultHttpClient myClient = generateHttpClient();
		// The language code is appended as given, without URL encoding.
		HttpGet myGet = new HttpGet(Servers.at(URL_FAQ_REQUEST_PRODUCTION+ systemLang));
		try {
			HttpResponse myResponse = myClient.execute(myGet);
			HttpEntity ent = myResponse.getEntity();
			
			InputStream instream = ent.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			String line = reader.readLine();
			StringBuilder strBuilder = new StringBuilder(); 
			
			while(line != null){
				strBuilder.append(line);
				line = reader.readLine();
			}
			line = strBuilder.toString();
			Log.d("PeriodTrackerLite",line);
			// This endpoint answers with a top-level JSON array rather than the "response" object
			// the other calls parse.
			JSONArray objectArray = new JSONArray(line);
			if(objectArray != null){
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for(int i = 0 ; i< objectArray.length(); i++){
					// getJSONObject and getString throw a JSONException on a missing field, so one
					// malformed entry discards the whole list and the method returns null.
					JSONObject obj = objectArray.getJSONObject(i);
					obj = obj.getJSONObject("faq");
					String question = obj.getString("question");
					String answer = obj.getString("answer");
					Log.d("SocialWebServiceManager","getFAQInformation->question->"+question);
					Log.d("SocialWebServiceManager","getFAQInformation->answer->"+answer);
					// Each FAQ becomes a map with exactly two keys, "question" and "answer", kept
					// in the server's order in the list.
					Map<String, String> map = new HashMap<String, String>();
					map.put("question", question);
					map.put("answer", answer);
					list.add(map);
				}
				return list;
			}
		}catch(JSONException e){
			e.printStackTrace();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return null;
	}
}
