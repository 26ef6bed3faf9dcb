/*
 * Shows a list of social group categories, each with its groups and a follow or unfollow button
 * per group, and lets the user go on once they follow at least one group. On creation it starts
 * one network fetch per category from SocialEngine; each result is stored in groupData by category
 * name and counted, and the list redraws once every fetch has finished. Follow and unfollow
 * requests change the button label, which is also the state the click handler reads, and adjust
 * groupsFollowedCount. Every pending request is kept in requestsPerformed so onStop can cancel it,
 * and onRestart fetches again if loading did not finish.
 */
package com.solberix.tracker.social.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityWelcome extends SuperActivity {

	/**
	 * Rows are categories read fresh from SocialEngine on each call, and each row holds a nested
	 * list of that category's groups built from groupData.
	 */
	public class CategoryAdapter extends BaseAdapter {
		public int listIndex;

		@Override
		public int getCount() {
			// A null category list from SocialEngine gives zero rows rather than an error.
			ArrayList<SocialGroupCategory> socialCategories = SocialEngine
					.getGroupCategory();
			return socialCategories != null ? socialCategories.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			ArrayList<SocialGroupCategory> socialCategories = SocialEngine
					.getGroupCategory();
			SocialGroupCategory category = socialCategories.get(position);

			return category;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("ActivityWelcome", "getView");
			// A recycled row is reused, so every field set below must be set again for the new
			// position.
			View currentRowView = convertView;

			if (currentRowView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(ActivityWelcome.this);
				currentRowView = inflater.inflate(
						R.layout.list_item_welcome_category, null);
			}

			SocialGroupCategory category = (SocialGroupCategory) getItem(position);
			if (category != null) {
				// No row shows until at least one category's groups have arrived, which keeps
				// half-built rows hidden during loading.
				if (groupData.size() > 0) {
					currentRowView.setVisibility(View.VISIBLE);
					TextView categoryName = (TextView) currentRowView
							.findViewById(R.id.textView_category_name);
					categoryName.setText(category.getName());
					// The group rows are rebuilt on every bind, because a recycled row still holds
					// the group views of whichever category it showed before.
					iterateMyGroupsForCategory(category, currentRowView);
					// Drawing any row with data hides the loading overlay.
					loadingView.setVisibility(View.INVISIBLE);
				} else {
					currentRowView.setVisibility(View.INVISIBLE);
				}
			}
			currentRowView.setTag(Integer.valueOf(position));

			currentRowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

				}
			});

			currentRowView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					return false;
				}
			});

			return currentRowView;
		}

	}

	private ListView categoryListView;
	private CategoryAdapter categoryAdapter;
	private View loadingView;
	private TextView loadingTextView;
	private AlertDialog requestFailedDialog;
	/**
	 * Keyed by request type, with category fetches also keyed by category ID. A later put of the
	 * same key replaces the earlier entry, and only held requests are cancelled in onStop.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Keyed by category name, not ID, so two categories with the same name share one entry and the
	 * later result replaces the earlier one.
	 */
	private Map<String, ArrayList<SocialGroup>> groupData;
	/**
	 * Counts finished category fetches. The list is refreshed only once this reaches the number
	 * of categories.
	 */
	private int isFinalData;
	/**
	 * Starts from the size of SocialEngine's own group list and moves by one on each successful
	 * follow or unfollow. clickRightItem reads it to choose between going forward and going back.
	 */
	private int groupsFollowedCount;
	private AlertDialog noInternetDialog;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// These must exist before getGroupData runs, since its callbacks write to them.
		requestsPerformed = new HashMap<>();
		groupData = new HashMap<>();
		isFinalData = 0;
		// If SocialEngine has no group list yet, the count stays at its default of zero.
		if (SocialEngine.getMyGroups() != null) {
			groupsFollowedCount = SocialEngine.getMyGroups().size();
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.item_welcome_header, null);

		categoryAdapter = new CategoryAdapter();
		categoryListView = (ListView) findViewById(R.id.listview_welcome);
		// The header is added before setAdapter, as older platform versions require.
		categoryListView.addHeaderView(headerView);
		categoryListView.setAdapter(categoryAdapter);
		loadingView = findViewById(R.id.layout_loading);
		// Returning true consumes every touch, so while the overlay is visible the list under it
		// cannot be tapped.
		loadingView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The overlay stays hidden until a request starts.
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView) findViewById(R.id.textView_loading);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.social_activity_backup_custom_dialog_there_was));
		builder.setPositiveButton(R.string.dialog_delete_OK, null);
		// Both dialogs are built once here and reused, so the show helpers can ask isShowing and
		// avoid stacking copies.
		requestFailedDialog = builder.create();
		
		AlertDialog.Builder noInternetbuilder = new AlertDialog.Builder(this);
		noInternetbuilder.setMessage(getString(R.string.no_internet_text));
		noInternetbuilder.setPositiveButton(getString(R.string.button_ok), null);
		noInternetDialog = noInternetbuilder.create();
		
		getGroupData();
	}

	/**
	 * Counts one finished category fetch, failed or not, and refreshes the list once all have
	 * finished. Uses >= rather than ==, so a category list that shrank during loading still
	 * triggers the refresh.
	 */
	private void categoryFetchFinished() {
		isFinalData = isFinalData + 1;
		ArrayList<SocialGroupCategory> socialCategories = SocialEngine.getGroupCategory();
		if (socialCategories != null && isFinalData >= socialCategories.size()) {
			categoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		ArrayList<SocialGroupCategory> socialCategories = SocialEngine
				.getGroupCategory();
		// For example, with 4 categories and 2 finished fetches when the activity stopped, 2 < 4,
		// so the counter goes back to 0 and all 4 categories are requested again.
		if (socialCategories != null && isFinalData < socialCategories.size()) {
			isFinalData = 0;
			getGroupData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The values are copied into a list because the cancel call takes an ArrayList, not the
		// map's view.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_welcome_titlebar);
		setBackgroundById(R.id.button_welcome_right_item);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with the dismiss animation.
		overridePendingTransition(0, R.anim.dismiss_out);
	}

	public void clickRightItem(View v) {
		// With no followed groups, this acts like the back button and does not open the
		// congratulations screen.
		if (groupsFollowedCount > 0) {
			Intent i = new Intent(this, ActivityCongrats.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			finish();
		}else{
			onBackPressed();
		}
	}

	private void getGroupsOfCategory(SocialGroupCategory c) {
		Log.d("ActivityWelcome", "getGroupsOfCategory");
		// Offline, no request is made and this category is never counted, so the list does not
		// refresh from this pass.
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));
			// performing network request for fetching the groups of the category.
			final SocialGroupCategory category = c;
			// The category ID is appended so fetches can run side by side; an ID of 7 gives the
			// key fetchGroupsWithCategoryID7.
			final String requestKey = "fetchGroupsWithCategoryID"
					+ category.getUniqueID();
			try {
				SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void requestComplete(Object obj, String reqType) {
						// The key is removed before the type check, so a finished request is never
						// left for onStop to cancel.
						requestsPerformed.remove(requestKey);
						if (reqType
								.equalsIgnoreCase("fetchGroupsWithCategoryID")) {
							ArrayList<SocialGroup> categoryGroups = (ArrayList<SocialGroup>) obj;
							// A stored result makes groupData non-empty, which lets getView show
							// rows.
							groupData.put(category.getName(), categoryGroups);
							Log.d("ActivityWelcome",
									String.format("catname=%s",
											category.getName()));
							categoryFetchFinished();
						}
					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(requestKey);
						if (reqType
								.equalsIgnoreCase("fetchGroupsWithCategoryID")) {
							loadingView.setVisibility(View.INVISIBLE);
							showFailedRequestDialog();
							// A failed fetch still counts, so the remaining categories are still
							// shown once the others finish.
							categoryFetchFinished();
						}
					}

				};
				PerformNetworkRequest request = SocialWebServiceManager
						.fetchGroupsWithCategoryID(category.getUniqueID(),
								callback);
				// Each category fetch uses its own key, so every pending fetch stays in the
				// map.
				requestsPerformed.put(
						requestKey,
						request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				loadingView.setVisibility(View.INVISIBLE);
			}

		} else {
			showNoInternetDialog();
		}
	}

	private void requestToFollowGroup(View v) {
		Log.d("ActivityWelcome", "requestToFollowGroup");
		final Button followUnfollow = (Button) v;
		// The tag is the SocialGroup that iterateMyGroupsForCategory put on this button.
		final SocialGroup group = (SocialGroup) v.getTag();
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView
					.setText(getString(R.string.following_group_progress));
			// performing network request for following group on server.
			try {
				SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
					@Override
					public void requestComplete(Object obj, String reqType) {
						// The callback's request type is the same fixed string used as the map key
						// below, so this removes the matching entry.
						requestsPerformed.remove(reqType);
						if (reqType
								.equalsIgnoreCase("followGroupWithID")) {
							loadingView.setVisibility(View.INVISIBLE);
							// The new label is what the click handler reads next time, so the same
							// button now sends an unfollow.
							groupsFollowedCount = groupsFollowedCount + 1;
							followUnfollow.setText(getString(R.string.unfollow_text));
							followUnfollow.invalidate();
							SocialEngine.getMyGroupsList();
						}
					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType
								.equalsIgnoreCase("followGroupWithID")) {
							loadingView.setVisibility(View.INVISIBLE);
							showFailedRequestDialog();
						}
					}

				};
				PerformNetworkRequest request = SocialWebServiceManager
						.followGroupWithID(group.getUniqueID(), callback);
				requestsPerformed.put(
						"followGroupWithID", request);
			} catch (UnsupportedEncodingException e) {
				loadingView.setVisibility(View.INVISIBLE);
			}

		} else {
			showNoInternetDialog();
		}
	}

	private void requestToUnfollowGroup(View v) {
		Log.d("ActivityWelcome", "requestToUnfollowGroup");
		final Button followUnfollow = (Button) v;
		final SocialGroup group = (SocialGroup) v.getTag();

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView
					.setText(getString(R.string.unfollowing_group_progress));
			// performing network request for unfollowing group from server.
			try {
				SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
					@Override
					public void requestComplete(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType
								.equalsIgnoreCase("unfollowGroupWithID")) {
							loadingView.setVisibility(View.INVISIBLE);
							// The label goes back to follow, so the next tap sends a follow
							// request.
							groupsFollowedCount = groupsFollowedCount - 1;
							followUnfollow.setText(getString(R.string.follow_text));
							followUnfollow.invalidate();
							SocialEngine.getMyGroupsList();
						}
					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType
								.equalsIgnoreCase("unfollowGroupWithID")) {
							loadingView.setVisibility(View.INVISIBLE);
							showFailedRequestDialog();
						}
					}

				};
				PerformNetworkRequest request = SocialWebServiceManager
						.unfollowGroupWithID(group.getUniqueID(), callback);
				requestsPerformed.put(
						"unfollowGroupWithID",
						request);
			} catch (UnsupportedEncodingException e) {
				loadingView.setVisibility(View.INVISIBLE);
			}
		} else {
			showNoInternetDialog();
		}
	}

	private void showFailedRequestDialog() {
		// The dialog is shown only if it is not already showing, so several failing fetches
		// produce a single dialog.
		if (requestFailedDialog != null && this != null
				&& !requestFailedDialog.isShowing()) {
			try {
				requestFailedDialog.show();
			} catch (Exception e) {
			}
		}
	}
	private void showNoInternetDialog() {
		// Offline, getGroupData calls this once per category, and the isShowing check keeps it to
		// one dialog.
		if (noInternetDialog != null
				&& !noInternetDialog.isShowing()) {
			try {
				noInternetDialog.show();
			} catch (Exception e) {
			}
		}
	}
	private void getGroupData() {
		Log.d("ActivityWelcome", "getGroupData");
		// Results from an earlier pass are dropped, so rows stay hidden until new data arrives.
		groupData.clear();
		ArrayList<SocialGroupCategory> socialCategories = SocialEngine
				.getGroupCategory();
		if (socialCategories != null) {
			// Each category gets its own request, and all of them are sent without waiting for one
			// another.
			for (int i = 0; i < socialCategories.size(); i++) {
				SocialGroupCategory category = socialCategories.get(i);
				getGroupsOfCategory(category);
			}
		}
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void iterateMyGroupsForCategory(SocialGroupCategory category,
			View currentView) {
		Log.d("ActivityWelcome", "iterateMyGroupsForCategory");
		// For a null or empty group list, the else branch clears the row's group area so a
		// recycled row shows no groups from another category.
		if (category != null && groupData.size() > 0) {
			ArrayList<SocialGroup> categoryGroups = groupData.get(category
					.getName());
			if (categoryGroups != null && categoryGroups.size() > 0) {
				LinearLayout layoutForInflateStatic = (LinearLayout) currentView
						.findViewById(R.id.layout_for_inflate_static_groups);
				LayoutInflater inflaterStatic = getLayoutInflater();
				View groupRowStatic = null;
				View separatorView = null;
				LinearLayout mainStatic = new LinearLayout(
						ActivityWelcome.this);
				mainStatic.setOrientation(LinearLayout.VERTICAL);
				mainStatic.removeAllViews();
				// The area is emptied first, so rebinding a row replaces its groups instead of
				// adding to them.
				layoutForInflateStatic.removeAllViews();
				layoutForInflateStatic.addView(mainStatic);
				for (SocialGroup g : categoryGroups) {
					groupRowStatic = inflaterStatic.inflate(
							R.layout.list_item_welcome_group, null, true);
					groupRowStatic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {

						}
					});
					groupRowStatic.setTag(g);
					separatorView = inflaterStatic.inflate(
							R.layout.separator_line_override, null, true);

					TextView groupName = (TextView) groupRowStatic
							.findViewById(R.id.textview_welcome_groupname);
					groupName.setText(g.getName());
					final Button followUnfollow = (Button) groupRowStatic
							.findViewById(R.id.button_welcome_follow);

					// The first label comes from SocialEngine's record of joined groups; after
					// that, only the button's text tracks the state.
					boolean isFollowing = SocialEngine
							.hasJoinedGroupWithID(g.getUniqueID());
					if (isFollowing) {
						followUnfollow.setText(getString(R.string.unfollow_text));
					} else {
						followUnfollow.setText(getString(R.string.follow_text));
					}
					// The button, not the row, carries the group, because the request methods read
					// the tag from the view that was clicked.
					followUnfollow.setTag(g);

					followUnfollow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							// The label is compared without regard to case against the unfollow
							// string; any other text sends a follow.
							if (followUnfollow.getText().toString()
									.equalsIgnoreCase(getString(R.string.unfollow_text))) {
								requestToUnfollowGroup(v);
							} else {
								requestToFollowGroup(v);
							}
						}
					});
					mainStatic.addView(groupRowStatic);
					mainStatic.addView(separatorView);
				}
				// no separator after the last group row
				mainStatic.removeView(separatorView);
			} else {
				((LinearLayout) currentView
						.findViewById(R.id.layout_for_inflate_static_groups))
						.removeAllViews();
			}
		}
	}

}
