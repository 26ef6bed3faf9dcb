/*
 * Shows the user's social profile screen. It switches among four included panels (logged out,
 * awaiting activation, profile, no internet) and a touch-blocking loading overlay, based on
 * SocialEngine.getStatus(). refreshProfileDisplay picks the panel and, for an active user, fills
 * the profile fields from SocialEngine.userInfo. It runs on every resume and whenever the
 * user-state broadcast arrives between onResume and onPause. Logout and activation resend show the
 * overlay, start asynchronous work and hide it again from their callbacks: logout reports through
 * a static Handler holding a weak reference to the activity, and resend requests are kept in a map
 * by type so onStop can cancel them.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityProfile extends SuperActivity {
	/**
	 * The four alternative panels; each branch of refreshProfileDisplay makes exactly one of them
	 * visible.
	 */
	private View loggedOut, waitingForActivation, profile, noInternet;
	/**
	 * Overlay shown during logins, logouts and resends. Its text also acts as a flag:
	 * refreshProfileDisplay only hides the overlay on its own when the text is the logging-in
	 * message.
	 */
	private View loadingView;
	private TextView loadingTextView;
	
	/**
	 * Pending web requests keyed by request type, so a second request of the same type replaces
	 * the first entry; callbacks remove their own entry and onStop cancels whatever is left.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	
	/**
	 * Labels for the static rows under the profile; a row's index in this list becomes its tag and
	 * selects its action in didSelectItemInList.
	 */
	private ArrayList<String> profileList;
	
	/**
	 * Re-runs refreshProfileDisplay on each user-state broadcast; it is registered in onResume and
	 * unregistered in onPause, so it only fires between those two calls.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshProfileDisplay();
		}
	};

	/**
	 * Created once per activity and passed to SocialEngine.logout; clearParent in onDestroy cuts
	 * its link to this activity.
	 */
	private final LogoutHandler logoutHandler = new LogoutHandler(this);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_container);

		loggedOut = findViewById(R.id.include_profile_general_authentication);
		waitingForActivation = findViewById(R.id.include_profile_waitingforactivation);
		profile = findViewById(R.id.include_profile);
		noInternet = findViewById(R.id.include_profile_no_internet);

		
		loadingView = findViewById(R.id.layout_loading);
		// swallow touches while the loading overlay is shown
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Starts hidden; refreshProfileDisplay, logout and resendActivation show it when work is
		// in progress.
		loadingView.setVisibility(View.INVISIBLE);

		loadingTextView = (TextView) findViewById(R.id.textView_loading);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		profileList = new ArrayList<String>();
		// Only one label is added, so iterateProfileRows builds a single row whose tag is 0.
		profileList.add(getString(R.string.about_ptracker_social_text));
		
		iterateProfileRows();
	}

	@Override
	protected void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));

		// apply the current skin
		applySkin();

		// refresh current display
		refreshProfileDisplay();
	}

	@Override
	public void onStop() {
		super.onStop();

		//cancel any pending requests
		if (requestsPerformed.size() > 0) {
			// Copies the pending requests into the list form that cancelNetworkRequest takes; the
			// map itself is not cleared here.
			ArrayList<PerformNetworkRequest> array = new ArrayList<PerformNetworkRequest>();
			array.addAll(requestsPerformed.values());

			SocialWebServiceManager.cancelNetworkRequest(array);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the handler's weak reference so a logout result arriving after destruction does
		// nothing.
		logoutHandler.clearParent();
	}

	@Override
	protected void applySkin() {
		this.skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.layout_profile_container_titlebar);

		setBackgroundById(R.id.button_profile_back);
		setBackgroundById(R.id.button_profile_right_item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the pop animation on leaving; backClick also ends up here.
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	/**
	 * Rebuilds the static rows from profileList inside a fresh vertical layout, clearing the
	 * container first so repeated calls do not stack rows. Each row gets its index as tag and is
	 * followed by a separator, and the last separator is removed. With the single entry set in
	 * onCreate this gives one row and no separator.
	 */
	private void iterateProfileRows() {
		Log.d("ActivityProfile", "iterateProfileRows");

		LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
		LayoutInflater inflaterStatic = getLayoutInflater();
		View rowViewStatic = null;
		View separatorViewStatic = null;

		LinearLayout mainStatic = new LinearLayout(this);
		mainStatic.setOrientation(LinearLayout.VERTICAL);

		mainStatic.removeAllViews();
		layoutForInflateStatic.removeAllViews();

		layoutForInflateStatic.addView(mainStatic);

		//adding rows
		int i = 0;
		for (String current : profileList) {
			rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic,null, true);

			// The index tag is read back through its string form in didSelectItemInList to pick
			// the action.
			rowViewStatic.setTag(i);
			rowViewStatic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					didSelectItemInList(v);
				}
			});

			TextView textView = (TextView) rowViewStatic
					.findViewById(R.id.textview_generic_name);
			textView.setText(current);

			mainStatic.addView(rowViewStatic);

			separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray,null, true);
			mainStatic.addView(separatorViewStatic);

			i++;
		}
		// Still null only when profileList is empty; otherwise it holds the separator after the
		// last row, which would leave a trailing line.
		if(separatorViewStatic != null) {
			mainStatic.removeView(separatorViewStatic);
		}
	}

	/**
	 * Chooses the visible panel from the current SocialEngine status. Only the active state fills
	 * in user data and shows the right title-bar button. The connecting state keeps the profile
	 * panel behind the loading overlay. Any status not matched below falls through to the
	 * logged-out panel.
	 */
	private void refreshProfileDisplay() {
		Log.d("ActivityProfile", "refreshProfileDisplay");

		// A leftover logging-in overlay is cleared first, so it goes away once the status moves on
		// from connecting. Overlays with other texts, such as logging out, are left for their own
		// callbacks to hide.
		if(loadingTextView.getText().toString().equalsIgnoreCase(getString(R.string.logging_in_progress))) {
			loadingTextView.setText(getString(R.string.loading_text));
			loadingView.setVisibility(View.INVISIBLE);
		}
		Button rightButton = (Button) findViewById(R.id.button_profile_right_item);

		if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {

			loggedOut.setVisibility(View.INVISIBLE);
			waitingForActivation.setVisibility(View.INVISIBLE);
			profile.setVisibility(View.VISIBLE);
			noInternet.setVisibility(View.INVISIBLE);

			rightButton.setVisibility(View.VISIBLE);

			//update the profile info page
			updateUserInfo();

		} else if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_CONNECTING) {
			// Sets the exact text that the check at the top of this method looks for on the next
			// refresh.
			loadingTextView.setText(getString(R.string.logging_in_progress));
			loadingView.setVisibility(View.VISIBLE);

			loggedOut.setVisibility(View.INVISIBLE);
			waitingForActivation.setVisibility(View.INVISIBLE);
			profile.setVisibility(View.VISIBLE);
			noInternet.setVisibility(View.INVISIBLE);

			rightButton.setVisibility(View.INVISIBLE);
		} else if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE) {
			loggedOut.setVisibility(View.INVISIBLE);
			waitingForActivation.setVisibility(View.VISIBLE);
			profile.setVisibility(View.INVISIBLE);
			noInternet.setVisibility(View.INVISIBLE);

			rightButton.setVisibility(View.INVISIBLE);
		} else if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_NOINTERNET) {
			loggedOut.setVisibility(View.INVISIBLE);
			waitingForActivation.setVisibility(View.INVISIBLE);
			profile.setVisibility(View.INVISIBLE);
			noInternet.setVisibility(View.VISIBLE);

			rightButton.setVisibility(View.INVISIBLE);
		} else {
			// The null check allows a logged-out panel that lacks this view.
			TextView textView = (TextView) loggedOut.findViewById(R.id.button_background);
			if(textView != null) {
				textView.setText(getString(R.string.logged_out_profile_text));
				
			}
			loggedOut.setVisibility(View.VISIBLE);
			waitingForActivation.setVisibility(View.INVISIBLE);
			profile.setVisibility(View.INVISIBLE);
			noInternet.setVisibility(View.INVISIBLE);

			rightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Copies SocialEngine.userInfo into the profile panel; it is called only from the active
	 * branch of refreshProfileDisplay.
	 */
	private void updateUserInfo() {
		
		SocialUserProfile currentUser = SocialEngine.userInfo;
		Log.d("ActivityProfile", "updateUserInfo:currentUser->" + currentUser);
		
		SmartImageView imageV = (SmartImageView) findViewById(R.id.imageButton_profile);
		imageV.setImageUrl(currentUser.getPhotoURLString());

		TextView textViewUsername = (TextView) findViewById(R.id.textView_username);
		textViewUsername.setText(currentUser.getDisplayName());

		// Builds the location line from the parts that are present, each followed by ", ", then
		// strips the last separator. For age 30, no city, an empty state and country France, the
		// text grows to "30, France, " and ends as "30, France".
		String ageLocationText = "";
		// Age is shown only when it is positive and showAge() allows it.
		if (currentUser.getAge() > 0 && currentUser.showAge()) {
			ageLocationText = currentUser.getAge() + ", ";
		}

		if(currentUser.getCity() != null && currentUser.getCity().length() > 0) {
			ageLocationText = ageLocationText + currentUser.getCity() + ", ";
		}

		if(currentUser.getState() != null && currentUser.getState().length() > 0) {
			ageLocationText = ageLocationText + currentUser.getState() + ", ";
		}

		if(currentUser.getCountry() != null && currentUser.getCountry().length() > 0) {
			ageLocationText = ageLocationText + currentUser.getCountry() + ", ";
		}

		//remove the last 2 characters (, )
		if (ageLocationText.length() > 0) {
			ageLocationText = ageLocationText.substring(0,
					ageLocationText.length() - 2);
		}

		TextView textViewAgeLocation = (TextView) findViewById(R.id.textView_profile_location);
		textViewAgeLocation.setText(ageLocationText);

		//re-encode the biography as UTF-8
		if(currentUser.getBiography() != null) {
			Charset UTF_8 = Charset.forName("UTF-8");
			CharsetEncoder encoder = UTF_8.newEncoder();
			CharBuffer uCharBuffer = CharBuffer.wrap(currentUser.getBiography());
			String biographyText = "";
			try {
				// Encodes to UTF-8 bytes, then builds a String from the first bbuf.limit() bytes
				// of the backing array, which new String decodes with the platform default
				// charset. If encoding fails, the text stays empty.
				ByteBuffer bbuf = encoder.encode(uCharBuffer);
				if(currentUser.getBiography() != null) {
					biographyText = new String(bbuf.array(), 0, bbuf.limit());
				}
				else {
					biographyText = "";
				}
			} catch (CharacterCodingException e) {
				e.printStackTrace();
			}
			TextView textViewBiography = (TextView) findViewById(R.id.textView_profile_description);
			textViewBiography.setText(biographyText);
		}

		TextView textViewPostCount = (TextView) findViewById(R.id.textView_post_count);
		// Each count is concatenated with "" so setText gets a String; a plain int would be taken
		// as a resource id.
		textViewPostCount.setText("" + currentUser.getPostsCount());

		TextView textViewFollowingCount = (TextView) findViewById(R.id.textView_following_count);
		textViewFollowingCount.setText("" + currentUser.getFollowingCount());

		TextView textViewFollowerCount = (TextView) findViewById(R.id.textView_followers_count);
		textViewFollowerCount.setText("" + currentUser.getFollowersCount());

		TextView textViewRepliesCount = (TextView) findViewById(R.id.textView_replies_count);
		textViewRepliesCount.setText("" + currentUser.getConversationsCount());
		
		//age filter
		if(currentUser.getAgeFilter() != null && currentUser.getAgeFilter().size() < 4) {
			ArrayList<String> ages = UtilitiesHelper.ageFiltersValues();
			
			StringBuilder ageValues = new StringBuilder();
			for(String current: currentUser.getAgeFilter()) {
				if(current != null && !current.equals("null")) {
					// Each entry is an index into the labels from ageFiltersValues; entries that
					// are null or the string "null" are skipped.
					String ageItem = ages.get(Integer.valueOf(current));
					ageValues.append(ageItem);
					ageValues.append(", ");
				}
			}
			if(ageValues.length() > 0) {
				// Deleting the character two from the end drops the last comma but keeps its
				// space, so labels A and B give "A, B ".
				ageValues.deleteCharAt(ageValues.length() - 2);
				
				TextView ageFilterView = (TextView) findViewById(R.id.textView_age_filter_value);
				ageFilterView.setText(ageValues.toString());	
			} else {
				// Every entry was skipped, so the field is blanked.
				TextView ageFilterView = (TextView) findViewById(R.id.textView_age_filter_value);
				ageFilterView.setText("");	
			}			
		}
		else {
			TextView ageFilterView = (TextView) findViewById(R.id.textView_age_filter_value);
			ageFilterView.setText(getString(R.string.age_filter_all_text));
		}		
	}

	/**
	 * Case 0 and the default both open the about screen, so any row tag leads there.
	 */
	private void didSelectItemInList(View v) {
		Log.d("ActivityProfile", "didSelectItemInList");

		// The tag set in iterateProfileRows is an Integer; it is read back through its string
		// form.
		int rowPosition = Integer.valueOf(v.getTag().toString());

		switch(rowPosition) {
		case 0: {
			//About Period Tracker Social
			Intent i = new Intent(this, ActivityAboutSocial.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			break;
		}
		default: {
			Intent i = new Intent(this, ActivityAboutSocial.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
		}
	}


	public void loadAgeFilter(View v) {
		Intent intent = new Intent(this, ActivityAgeFilter.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	public void editProfile(View v) {
		Intent intent = new Intent(this, ActivityEditProfile.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	public void showPost(View v) {
		Intent intent = new Intent(this, ActivityUserPost.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public void showReplies(View v) {
        Intent i = new Intent();
        i.setClass(this, ActivityUserConversations.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public void showFollowing(View v) {
        Intent intent = new Intent(this, ActivityFollowing.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public void showFollowers(View v) {
        Intent intent = new Intent(this, ActivityFollower.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	//BLOCKED USERS
	public void loadBlockedUsers(View v) {
		Intent i = new Intent(this, ActivityBlockedUsers.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	//NAVIGATION
	public void backClick(View v) {
		onBackPressed();
	}

	/**
	 * Asks for confirmation first. Only the positive button shows the logging-out overlay and
	 * starts SocialEngine.logout, whose result comes back through logoutHandler; Cancel just
	 * closes the dialog.
	 */
	public void logout(View v) {
		Log.d("ActivityProfile", "logout");

		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProfile.this);
		builder.setMessage(getString(R.string.logging_out_message));
		builder.setPositiveButton(getString(R.string.logout_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadingTextView.setText(getString(R.string.logging_out_text));
				loadingView.setVisibility(View.VISIBLE);

				SocialEngine.logout(logoutHandler);

			}
		});
		builder.setNegativeButton(getString(R.string.button_cancel), null);
		AlertDialog dialog = builder.create();
		// Exceptions from show() are ignored, so a dialog that cannot be displayed is dropped
		// without notice.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	//LOGIN and SIGNUP
	public void showLoginSignup(View v) {
		// Uses the present animations rather than the push ones used for screens opened from the
		// profile.
		Intent intent = new Intent(this, ActivitySignupLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}

	public void loginToDifferentAccount(View v) {
		//SHOW Login/Signup
		Intent intent = new Intent(this, ActivitySignupLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	/**
	 * When online, asks the web service to resend activation for the backup email and shows the
	 * overlay until a callback arrives. When offline, it sets the status to no-internet and
	 * refreshes, which switches to the no-internet panel.
	 */
	public void resendActivation(View v) {
		Log.d("ActivityProfile", "resendActivation");
		
		if(ApplicationPeriodTrackerLite.hasInternetConnection()) {
			try {
				
				loadingView.setVisibility(View.VISIBLE);
				loadingTextView.setText(getString(R.string.progress_bar_please_wait));
				
				final String email = ApplicationPeriodTrackerLite.getEmailForBackup();

				SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
					@Override
					public void requestComplete(Object obj, String reqType) {
						// Removing the entry first keeps the map in step with what onStop would
						// cancel; only the "resendActivation" type is acted on below.
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("resendActivation")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							SocialHttpResponse resp = (SocialHttpResponse) obj;
							Object s = resp.getBody().get("status");
							// The body's status must be an Integer; only 200 shows the
							// confirmation containing the stored email, and other statuses just
							// leave the overlay hidden.
							if(((Integer)s).intValue() == 200) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProfile.this);
								
								String email = ApplicationPeriodTrackerLite.getEmailForBackup();								
								String text = String.format(getString(R.string.resend_activation_alert_text), email);
								
								builder.setMessage(text);
								builder.setPositiveButton(getString(R.string.button_ok), null);
								AlertDialog dialog = builder.create();
								try {
									dialog.show();
								} catch (Exception e) {
								}
							}
						}
					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("resendActivation")) {
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProfile.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							
							builder.setMessage(text);
							builder.setPositiveButton(getString(R.string.button_ok), null);
							AlertDialog dialog = builder.create();
							try {
								dialog.show();
							} catch (Exception e) {
							}
						}
					}
				};

				PerformNetworkRequest request  = SocialWebServiceManager.resendActivation(email, callback);
				// Stored under the same key the callbacks remove, so onStop can cancel the request
				// while it is pending.
				requestsPerformed.put("resendActivation", request);

			} catch (UnsupportedEncodingException e) {
				// When resendActivation throws, the overlay shown above is hidden here.
				e.printStackTrace();
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
		else {
			SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_NOINTERNET);
			refreshProfileDisplay();
		}
	}

	/**
	 * Being static and holding only a weak reference, the handler does not keep the activity alive
	 * while a logout is pending. It hides the overlay and refreshes the display only when msg.obj
	 * is Boolean true.
	 */
	private static class LogoutHandler extends Handler {
		private WeakReference<ActivityProfile> parentReference;

		public LogoutHandler(ActivityProfile parent) {
			parentReference = new WeakReference<ActivityProfile>(parent);
		}

		public void clearParent() {
			parentReference.clear();
		}

		@Override
		public void handleMessage(Message msg) {
			// Null after onDestroy has called clearParent or once the activity is collected; the
			// message is then dropped.
			ActivityProfile parent = parentReference.get();

			if(parent != null) {
				parent.loadingView.setVisibility(View.INVISIBLE);
				
				//msg.obj is boolean & notify if logout cycle has been succesful or not
				Boolean result = (Boolean)msg.obj;
				if(result) {
					//refresh the display
					parent.refreshProfileDisplay();
				}
			}
		}
	};

}
