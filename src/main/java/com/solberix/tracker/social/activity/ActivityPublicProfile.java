/*
 * Shows another user's public profile and lets the signed-in user follow, unfollow, block or
 * unblock that user. On each resume it requests the profile for the ID passed in the launching
 * intent and, when a signed-in user exists, the relationship flags; the callbacks then fill the
 * page and the follow label from the responses. Each web request is stored in requestsPerformed
 * under its request-type string, each callback removes its own entry, and onStop cancels whatever
 * is still pending. A shared loading overlay is shown before each request, is hidden by its
 * callback and consumes touches in between. Follow and block actions pass the same gate: an active
 * account with a first name and a positive age, otherwise a dialog or the sign-up screen.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityPublicProfile extends SuperActivity {

	/**
	 * ID of the profile being viewed, read from the "selected_user" extra; it stays null if the
	 * intent carried no extras. The fetch, relationship, block and unblock requests all send this
	 * value.
	 */
	private String userID;
	/**
	 * Profile returned by the fetch request and null until that request succeeds, so updateUI,
	 * isCurrentUser, followUnfollowUser and the show handlers all need the fetch to have completed
	 * first.
	 */
	private SocialUserProfile userProfile;
	/**
	 * Relationship flags, all false until the relationship request answers. isFollowing selects
	 * follow or unfollow, isBlocking selects the menu title and the block or unblock action, and
	 * isBlocked makes a follow attempt show a refusal dialog instead.
	 */
	private boolean isFollowing;
	private boolean isBlocking;
	private boolean isBlocked;
	
	private View loadingView;
	private TextView loadingTextView;
	private ScrollView pageScrollView;
	
	/**
	 * Pending requests keyed by the same string the matching callback receives as reqType, so each
	 * callback can remove its own entry. Putting the same key twice replaces the earlier handle,
	 * so only the latest request of each type can be cancelled from onStop.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_publicprofile);
	    
	    isFollowing = false;
	    isBlocking = false;
	    isBlocked = false;
	    requestsPerformed = new HashMap<String, PerformNetworkRequest>();
	    
	    pageScrollView = (ScrollView) findViewById(R.id.listview_profile);
	    // The page stays hidden until updateUI runs after a successful profile fetch, so a failed
	    // fetch or a missing connection leaves only the error dialog over an empty screen.
	    pageScrollView.setVisibility(View.INVISIBLE);
	    
	    loadingView = findViewById(R.id.layout_loading);
	    // swallow touches while the loading overlay is shown
	    loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
	    });
	    
	    loadingTextView = (TextView) findViewById(R.id.textView_loading);
	    
	    Bundle b = getIntent().getExtras();
		if (b != null) {
			// Read only once per creation; every later resume fetches this same ID again.
			userID = b.getString("selected_user");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		applySkin();
		
		// Both requests run on every resume, not only the first, so coming back from the name or
		// age editors reloads the profile and the relationship.
		fetchUserInfoForProfile();
		
		// The relationship request needs a signed-in user; without one the flags stay false and
		// the follow label keeps its layout text, because updateFollowUnfollowState is never
		// called.
		if (SocialEngine.userInfo != null) {
			getRelationshipWithUser();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Each request method builds its listener only when the field is null, so clearing the
		// fields here makes the next request after resuming create a fresh listener.
		unfollowUserCallback = null;
		followUserCallback = null;
		fetchUserInfoWithIDCallback = null;
		getRelationshipCallback = null;
		unblockUserCallback = null;
		blockUserCallback = null;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Callbacks remove entries as responses arrive, so only requests still outstanding are
		// cancelled here; the values are copied into a list because the manager takes a list
		// rather than the map.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	@Override
	protected void applySkin() {
		
		// Runs from onResume, so a skin changed on another screen is applied when the user returns
		// here.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		
		setBackgroundById(R.id.layout_public_profile_titlebar);
		setBackgroundById(R.id.button_right_item);
	}
	
	// Block panel =================================================================================
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super has finished the activity so the exit uses the dismiss animation; the 0
		// means no enter animation for the screen underneath.
		overridePendingTransition(0, R.anim.dismiss_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu_block_setting, menu);
		
		// The menu holds a single block item whose title depends on isBlocking; block and unblock
		// callbacks call invalidateOptionsMenu so this method runs again and the title flips.
		MenuItem item = menu.findItem(R.id.item_blockunblock_user);
		
		if (isBlocking) {
			item.setTitle(getString(R.string.option_unblock_user_text)); 
		} else {
			item.setTitle(getString(R.string.option_block_user_text)); 
		}
		
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.item_blockunblock_user) {
			
			// Same gate as followUnfollowUser: an active account must have a non-empty first name
			// and then an age above zero; an inactive account only gets an informational dialog,
			// and any other status opens the sign-up/login screen.
			if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {
				
				SocialUserProfile user = SocialEngine.userInfo;

				// The name is checked before the age, so a user missing both is sent to the name
				// editor first and meets the age prompt on the next try.
				if (user.getFirstName() != null 
						&& user.getFirstName().isEmpty() == false) {

					if (user.getAge() <= 0) {
						showCompleteProfileAgeAlert();
					} else {
						if (isBlocking) {
							unblockUserWithID();
						} else {
							blockUserWithID();
						}
					}
				} else {
					showCompleteProfileAlert();
				}
			} else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

				builder.setMessage(getString(R.string.dialog_inactive_account_text));
				builder.setPositiveButton(R.string.dialog_delete_OK, null);
				builder.setNegativeButton(R.string.dialog_btn_cancel, null);
				builder.setCancelable(true);

				final AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Intent intent = new Intent(ActivityPublicProfile.this, ActivitySignupLogin.class);
				startActivity(intent);
				overridePendingTransition(R.anim.present_in, R.anim.present_out);
			}
		} else {
			closeOptionsMenu();
		}
		
		// Returns true for every item, marking the selection as handled even when it only closed
		// the menu.
		return true;
	}
	
	
	/**
	 * OK opens the name editor and Cancel does nothing; returning from the editor triggers
	 * onResume, which reloads the page.
	 */
	private void showCompleteProfileAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

		String text = getString(R.string.complete_profile_text);
		builder.setMessage(text);
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(ActivityPublicProfile.this, ActivityUpdateProfileName.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Same dialog shape as the name prompt, but OK opens the age options screen instead.
	 */
	private void showCompleteProfileAgeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

		String text = getString(R.string.complete_profile_age_text);
		builder.setMessage(text);
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(ActivityPublicProfile.this, ActivityAgeOptions.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// Helper methods ==============================================================================
	
	private boolean isCurrentUser()	{
		// Dereferences userProfile, so it may only be called after a successful fetch; updateUI is
		// its only caller.
		return SocialEngine.isCurrentUser(userProfile.getUniqueID());
	}

	private void updateUI() {
		
		Log.d("ActivityPublicProfile", "updateUI");
		
		pageScrollView.setVisibility(View.VISIBLE);
		
		// update profile picture
		SmartImageView imageV = (SmartImageView) findViewById(R.id.imageButton_profile);
	    imageV.setImageUrl(userProfile.getPhotoURLString());
	    
	    // update username 
		String username = userProfile.getDisplayName();
		TextView name = (TextView) findViewById(R.id.textView_pp_username);
		name.setText(username);
		
		// update location Text
		String ageLocationText = "";
		// The age is shown only when it is positive and the profile allows it, so an age of 0 or a
		// hidden age is left out entirely.
		if (userProfile.getAge() > 0 && userProfile.showAge()) {
			ageLocationText += userProfile.getAge() + ", ";
		}
		
		if (userProfile.getCity() != null && userProfile.getCity().length() > 0) {
			ageLocationText += userProfile.getCity() + ", ";
		}
		
		if (userProfile.getState() != null && userProfile.getState().length() > 0) {
			ageLocationText += userProfile.getState() + ", ";
		}
		
		if (userProfile.getCountry() != null && userProfile.getCountry().length() > 0) {
			ageLocationText += userProfile.getCountry() + ", ";
		}
		
		if (ageLocationText.length() > 0) {
			// Removes exactly the two characters of the last ", "; the length check keeps an empty
			// string from reaching substring with a negative end.
			ageLocationText = ageLocationText.substring(0, ageLocationText.length()-2);
		}
		TextView ageLocation = (TextView) findViewById(R.id.textView_pp_location);
		ageLocation.setText(ageLocationText);
		
		// update description text
		TextView description = (TextView) findViewById(R.id.textView_pp_description);
		description.setText(userProfile.getBiography());
		
		// update posts count
		TextView post_count = (TextView) findViewById(R.id.textView_post_count);
		post_count.setText(""+userProfile.getPostsCount());
		
		// update conversations count
		TextView conversations_count = (TextView) findViewById(R.id.textView_replies_count);
		conversations_count.setText(""+userProfile.getConversationsCount());
		
		// update following count
		TextView following_count = (TextView) findViewById(R.id.textView_following_count);
		following_count.setText(""+userProfile.getFollowingCount());
		
		// update follwers count
		TextView follower_count = (TextView) findViewById(R.id.textView_followers_count);
		follower_count.setText(""+userProfile.getFollowersCount());
		
		// update social count
		TextView social_count = (TextView) findViewById(R.id.textView_social_link_count);
		// With zero networks the text is not set, so the count view keeps whatever the layout gave
		// it.
		if (userProfile.getSocialNetworksCount() > 0) {
			social_count.setText(""+userProfile.getSocialNetworksCount());
		}
		
		Button blockButton = (Button) findViewById(R.id.button_setting);
		// Nobody can block their own profile, so the button is hidden for the current user;
		// INVISIBLE keeps its space, so the layout does not shift.
		if (isCurrentUser()) {
			blockButton.setVisibility(View.INVISIBLE);
		} else {
			blockButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateFollowUnfollowState() {
		
		Log.d("ActivityPublicProfile", "updateFollowUnfollowState");
		
		TextView followingTextView = (TextView) findViewById(R.id.textView_following_status);
		TextView unfollowFollowTextView = (TextView) findViewById(R.id.textView_unfollow);
		
		if (isFollowing) {
			// show the word following above follower count
			if (followingTextView != null) {
				followingTextView.setVisibility(View.VISIBLE);
			}
			
			if (unfollowFollowTextView != null) {
				unfollowFollowTextView.setText(getString(R.string.unfollow_text));
			}
		} else {
			if (followingTextView != null) {
				followingTextView.setVisibility(View.INVISIBLE);
			}
			
			if (unfollowFollowTextView != null) {
				unfollowFollowTextView.setText(getString(R.string.follow_text));
			}
		}
		
	}
	
	
	// push animation handlers =====================================================================
	
	public void rightClick(View v) {
		// The title-bar button behaves exactly like Back, including the dismiss animation.
		onBackPressed();
	}
	
	public void showPost(View v) {
		
		Intent i = new Intent();
		
		Bundle b = new Bundle();
		// The whole profile is passed as a Parcelable, whereas showReplies passes only the unique
		// ID.
		b.putParcelable("selected_user_profile", userProfile);
		i.putExtras(b);
		
		i.setClass(ActivityPublicProfile.this, ActivityUserPost.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out); 
	}
	
	public void showFollowing(View v) {
		
		Intent i = new Intent();
		
		Bundle b = new Bundle();
		b.putParcelable("selected_user_profile", userProfile);
		i.putExtras(b);
		
		i.setClass(ActivityPublicProfile.this, ActivityFollowing.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out); 
	}
	
	public void showReplies(View v) {
		
		Intent i = new Intent();
		
		i.putExtra("selected_userID", userProfile.getUniqueID());
		
		i.setClass(ActivityPublicProfile.this, ActivityUserConversations.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out); 
	}
	
	public void showFollowers(View v) {
		
		Intent i = new Intent();
		
		Bundle b = new Bundle();
		b.putParcelable("selected_user_profile", userProfile);
		i.putExtras(b);
		
		i.setClass(ActivityPublicProfile.this, ActivityFollower.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out); 
	}
	
	public void showSocialNetworkLinks(View v) {
		
		Intent i = new Intent();
		
		// Titles and values go as two separate extras, taken from the loaded profile.
		i.putExtra("social_network_titles", userProfile.getSocialNetworkTitles());
		i.putExtra("social_network_values", userProfile.getsocialNetworkEntries());
		
		i.setClass(ActivityPublicProfile.this, ActivityProfileSocialNetworks.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out); 
	}
	
	public void blockUser(View v) {
		// The button only opens the options menu; the actual block or unblock runs through
		// onOptionsItemSelected and its gate.
		openOptionsMenu();
	}
	
	public void followUnfollowUser(View v) {
		
		Log.d("ActivityPublicProfile", "followUnfollowUser");
		
		// Same gate as the block menu item: active account, then name, then age; inactive accounts
		// get a dialog, and any other status goes to sign-up/login.
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {
			if (isFollowing) {
				
				// unfollow user
				SocialUserProfile user = SocialEngine.userInfo;

				if (user.getFirstName() != null 
						&& user.getFirstName().isEmpty() == false) {

					if (user.getAge() <= 0) {
						showCompleteProfileAgeAlert();
					} else {
						if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
							
							// The overlay is shown before the request is sent and is hidden by
							// both the success and failure paths of the callback.
							loadingView.setVisibility(View.VISIBLE);
							loadingTextView.setText(getString(R.string.progress_bar_please_wait));
							
							if (unfollowUserCallback == null) {
								unfollowUserCallback = new SocialWebServiceManagerCallback() {

									@Override
									public void requestComplete(Object obj, String reqType) {
										
										// The entry is removed before the type check, so it is
										// cleared even for a response of a different type.
										requestsPerformed.remove(reqType);
										
										if (reqType.equalsIgnoreCase("unfollowUserWithID")) {
											
											loadingView.setVisibility(View.INVISIBLE);
											
											// A null response hides the overlay but leaves
											// isFollowing and the label unchanged.
											if (obj != null) {
												
												SocialUserProfile profile = (SocialUserProfile) obj;
												
												isFollowing  = false;
												
												// Only the signed-in user's cached following count
												// is adjusted, by one, instead of being fetched
												// again; the viewed profile's follower count on
												// screen is not changed.
												SocialUserProfile currentUser = SocialEngine.userInfo;
												int followingCount = currentUser.getFollowingCount();
												followingCount--;
												currentUser.setFollowingCount(followingCount);
												
												updateFollowUnfollowState();
											}
										}
									}

									@Override
									public void requestFailed(Object obj, String reqType) {

										requestsPerformed.remove(reqType);
										
										if (reqType.equalsIgnoreCase("unfollowUserWithID")) {
											loadingView.setVisibility(View.INVISIBLE);
											
											AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

											String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
											builder.setMessage(text);
											builder.setPositiveButton(R.string.dialog_delete_OK, null);

											final AlertDialog dialog = builder.create();
											dialog.show();
										} 
									}
								};
							}

							// The request targets userProfile's unique ID, so it depends on the
							// profile fetch having succeeded.
							PerformNetworkRequest request = SocialWebServiceManager.unfollowUserWithID(userProfile.getUniqueID(), unfollowUserCallback);
							requestsPerformed.put("unfollowUserWithID", request);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

							String text = getString(R.string.no_internet_text);
							builder.setMessage(text);
							builder.setPositiveButton(getString(R.string.button_ok), null);

							final AlertDialog dialog = builder.create();
							dialog.show();
						}	
					}
				} else {
					showCompleteProfileAlert();
				}
			} else {
				// this user is not following selected user 
				if (isBlocked) {
					
					// blocked by user can not follow
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

					builder.setMessage(getString(R.string.blocked_by_user_text));
					builder.setPositiveButton(R.string.dialog_delete_OK, null);
					builder.setCancelable(true);

					final AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// follow user
					SocialUserProfile user = SocialEngine.userInfo;

					if (user.getFirstName() != null 
							&& user.getFirstName().isEmpty() == false) {

						if (user.getAge() <= 0) {
							showCompleteProfileAgeAlert();
						} else {
							if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
								loadingView.setVisibility(View.VISIBLE);
								// Uses the "following" progress text, whereas unfollow uses the
								// generic please-wait text.
								loadingTextView.setText(getString(R.string.following_small_text));
								
								if (followUserCallback == null) {
									followUserCallback = new SocialWebServiceManagerCallback() {

										@Override
										public void requestComplete(Object obj, String reqType) {
											
											requestsPerformed.remove(reqType);
											
											if (reqType.equalsIgnoreCase("followUserWithID")) {
												
												loadingView.setVisibility(View.INVISIBLE);
												
												if (obj != null) {
													
													SocialUserProfile profile = (SocialUserProfile) obj;
													
													isFollowing = true;
													
													// Mirror of the unfollow path: the cached following
													// count goes up by one, so for example 4 becomes 5
													// without a server round trip.
													SocialUserProfile currentUser = SocialEngine.userInfo;
													int followingCount = currentUser.getFollowingCount();
													followingCount++;
													currentUser.setFollowingCount(followingCount);
													
													updateFollowUnfollowState();
												}
											}
										}

										@Override
										public void requestFailed(Object obj, String reqType) {

											requestsPerformed.remove(reqType);
											
											if (reqType.equalsIgnoreCase("followUserWithID")) {
												loadingView.setVisibility(View.INVISIBLE);
												
												AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

												String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
												builder.setMessage(text);
												builder.setPositiveButton(R.string.dialog_delete_OK, null);

												final AlertDialog dialog = builder.create();
												dialog.show();
											} 
										}
									};
								}

								// As with unfollow, the target is userProfile's unique ID rather
								// than userID.
								PerformNetworkRequest request = SocialWebServiceManager.followUserWithID(userProfile.getUniqueID(), followUserCallback);
								requestsPerformed.put("followUserWithID", request);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

								String text = getString(R.string.no_internet_text);
								builder.setMessage(text);
								builder.setPositiveButton(getString(R.string.button_ok), null);

								final AlertDialog dialog = builder.create();
								dialog.show();
							}	
						}
					} else {
						
						showCompleteProfileAlert();
					}
				}
			}
		} else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);

			final AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			Intent intent = new Intent(ActivityPublicProfile.this, ActivitySignupLogin.class);
			startActivity(intent);
			overridePendingTransition(R.anim.present_in, R.anim.present_out);
		}
	}
	
	
	// Web service calls ===========================================================================
	
	private SocialWebServiceManagerCallback fetchUserInfoWithIDCallback;
	
	private void fetchUserInfoForProfile() {
		
		Log.d("ActivityPublicProfile", "fetchUserInfoForProfile");
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));
			
			// The listener is created once and reused until onPause clears it, so repeated resumes
			// share one instance while the activity stays in the foreground.
			if (fetchUserInfoWithIDCallback == null) {
				fetchUserInfoWithIDCallback = new SocialWebServiceManagerCallback() {
					
					@Override
					public void requestComplete(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("fetchUserProfileWithID")) {
							// The fetch and the relationship request share this overlay, so
							// whichever of the two responses comes first hides it.
							loadingView.setVisibility(View.INVISIBLE);
							
							if (obj != null) {
								// Storing the profile before updateUI matters because updateUI and
								// isCurrentUser read the field, not the response.
								userProfile = ((SocialUserProfile) obj);
								updateUI();
							}
						}
					}
					
					@Override
					public void requestFailed(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("fetchUserProfileWithID")) {
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);

							final AlertDialog dialog = builder.create();
							dialog.show();
						} 
					}
				};
			}

			// userID is sent as it is; it is null when the launching intent carried no extras.
			PerformNetworkRequest request = SocialWebServiceManager.fetchUserProfileWithID(userID, fetchUserInfoWithIDCallback);
			requestsPerformed.put("fetchUserProfileWithID", request);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);

			final AlertDialog dialog = builder.create();
			dialog.show();
		}	
	}
	
	/**
	 * Listener for the relationship request, built lazily below and cleared in onPause.
	 */
	private SocialWebServiceManagerCallback getRelationshipCallback;
	
	private void getRelationshipWithUser() {
		
		Log.d("ActivityPublicProfile", "getRelationshipWithUser");
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));
			
			if (getRelationshipCallback == null) {
				getRelationshipCallback = new SocialWebServiceManagerCallback() {
					
					@Override
					public void requestComplete(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("getRelationshipWithID")) {
							loadingView.setVisibility(View.INVISIBLE);
							
							if (obj != null) {
								
								// The response is treated as a map holding "following", "blocking"
								// and "blocked" entries.
								Map<Object, Object> relationshipRes = (Map<Object, Object>)obj;
								
								if (relationshipRes != null) {
									// Boolean.valueOf is true only for "true" in any letter case,
									// so "TRUE" gives true while "1" or "yes" give false.
									isFollowing = Boolean.valueOf(relationshipRes.get("following").toString());
									isBlocking = Boolean.valueOf(relationshipRes.get("blocking").toString());
									isBlocked = Boolean.valueOf(relationshipRes.get("blocked").toString());
								}
								
								// Only the follow label is refreshed here; the menu title picks up
								// isBlocking the next time the menu is created.
								updateFollowUnfollowState();
							}
						}
					}
					
					@Override
					public void requestFailed(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("getRelationshipWithID")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);

							final AlertDialog dialog = builder.create();
							dialog.show();
						} 
					}
				};
			}

			PerformNetworkRequest request = SocialWebServiceManager.getRelationshipWithID(userID, getRelationshipCallback);
			requestsPerformed.put("getRelationshipWithID", request);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);

			final AlertDialog dialog = builder.create();
			dialog.show();
		}	
	}
	
	/**
	 * Listener for the unblock request; like the others it is created only when null and reset in
	 * onPause.
	 */
	private SocialWebServiceManagerCallback unblockUserCallback;
	
	private void unblockUserWithID() {
		
		Log.d("ActivityPublicProfile", "unblockUserWithID");
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			if (unblockUserCallback == null) {
				unblockUserCallback = new SocialWebServiceManagerCallback() {
					
					@Override
					public void requestComplete(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("unblockUserWithID")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							if (obj != null) {
								// After the flag changes, invalidateOptionsMenu rebuilds the menu
								// so the item now offers blocking again.
								isBlocking = false;
								invalidateOptionsMenu();
							}
						}
					}
					
					@Override
					public void requestFailed(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("unblockUserWithID")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);

							final AlertDialog dialog = builder.create();
							dialog.show();
						} 
					}
				};
			}

			// Block and unblock send userID from the intent rather than the loaded profile's ID,
			// so they do not depend on the profile fetch.
			PerformNetworkRequest request = SocialWebServiceManager.unblockUserWithID(userID, unblockUserCallback);
			requestsPerformed.put("unblockUserWithID", request);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);

			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Listener for the block request, built lazily in blockUserWithID.
	 */
	private SocialWebServiceManagerCallback blockUserCallback;
	
	private void blockUserWithID() {
		
		Log.d("ActivityPublicProfile", "blockUserWithID");
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			if (blockUserCallback == null) {
				blockUserCallback = new SocialWebServiceManagerCallback() {
					
					@Override
					public void requestComplete(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("blockUserWithID")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							if (obj != null) {
								// Setting the flag and then invalidating the menu makes
								// onCreateOptionsMenu show the unblock title.
								isBlocking = true;
								invalidateOptionsMenu();
							}
						}
					}
					
					@Override
					public void requestFailed(Object obj, String reqType) {
						
						requestsPerformed.remove(reqType);
						
						if (reqType.equalsIgnoreCase("blockUserWithID")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);

							final AlertDialog dialog = builder.create();
							dialog.show();
						} 
					}
				};
			}

			PerformNetworkRequest request = SocialWebServiceManager.blockUserWithID(userID, blockUserCallback);
			requestsPerformed.put("blockUserWithID", request);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPublicProfile.this);

			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);

			final AlertDialog dialog = builder.create();
			dialog.show();
		}	
	}
	
	/**
	 * Listeners for the follow and unfollow requests, built lazily in followUnfollowUser and
	 * cleared in onPause.
	 */
	private SocialWebServiceManagerCallback unfollowUserCallback;
	private SocialWebServiceManagerCallback followUserCallback;
}
