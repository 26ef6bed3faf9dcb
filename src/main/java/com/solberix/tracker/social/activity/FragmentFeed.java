/*
 * Shows a paged list of feed items from followed users inside the social screen, and opens the
 * matching screen when a row, an avatar or a link inside a message is tapped. refreshFollowingTab
 * runs on each resume and on each user-state local broadcast; it picks the visible panel from
 * SocialEngine's status and, for an active user, calls fetchMyFeeds. That request's callback fills
 * myFeeds, saves the lastDate cursor and the shouldLoadMore flag, and notifies FeedAdapter.
 * FeedAdapter reads the fragment's fields through a weak reference and adds one loading row while
 * more pages remain; drawing that row asks for the next page. Pending requests are keyed by type
 * in requestsPerformed, so a second fetch isn't started while one runs, and onStop cancels
 * whatever is left.
 */
package com.solberix.tracker.social.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Because onCreate calls setRetainInstance(true), the feed list, paging cursor and flags outlive a
 * configuration change. The views are rebuilt in onCreateView and point at the same data.
 */
public class FragmentFeed extends Fragment {
    /**
     * ListView for the feed.
     */
    private ListView feedListView;
    /**
     * ListView adapter for the My Following Page.
     */
    private FeedAdapter adapter;
    /**
     * Array list of my Feeds.
     */
    private ArrayList<SocialFeed> myFeeds;
    /**
     * Reference to the ActivitySocial parent that created the fragment instance.
     */
    private ActivitySocial parentActivity;

    /**
     * Callback for handling feed download requests.
     */
    private SocialWebServiceManagerCallback fetchFeedsCallback;
    /**
     * The "My Following" page UI.
     */
    private View following;
    /**
     * Tracking whether the current download job for my feed is supposed to be
     * the last.
     */
    private boolean isFinalContents;
    /**
     * Tracking whether the current download job for my feed is supposed to be
     * the first.
     */
    private boolean isStartFetching;

    /**
     * Tracking the last date value for my feeds download has been retrieved.
     */
    private String lastDate;
    /**
     * Tracking whether the user is returning from a conversation or public profile page.
     */
    private boolean isFromConversationPublicProfilePage;

    /**
     * The loading UI element.
     */
    private View loadingView;

    /**
     * Dictionary to keep track of pending network requests.
     */
    private Map<String, PerformNetworkRequest> requestsPerformed;

    /**
     * Primary UI view of this fragment.
     */
    private View feedView;
    /**
     * Tracking whether the user exited the social page or not.
     */
    private boolean hasExited;

    /**
     * Looks up the following page, its list and the loading overlay inside the inflated container,
     * and stores them in fields that refreshFollowingTab, fetchMyFeeds and iterateMyFeeds use
     * later. On a retained fragment this runs again for each new host, which replaces the view
     * fields while myFeeds and the adapter are kept.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FragmentFeed", "onCreateView()");
        View v = inflater.inflate(R.layout.activity_social_container, container, false);
        feedView = v;
        following = feedView.findViewById(R.id.include_following);
        feedListView = (ListView) following.findViewById(R.id.listview_following_page);
        // The adapter was built in onCreate, which the framework runs before onCreateView, so a
        // non-null instance is attached here.
        feedListView.setAdapter(adapter);
        loadingView = following.findViewById(R.id.layout_loading);
        // Returning true consumes every event, so taps and scrolls don't reach the list under the
        // overlay while it is visible.
        loadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow touches while loading
                return true;
            }
        });
        // The overlay starts hidden. fetchMyFeeds shows it for a first-page load, and
        // refreshFollowingTab shows it while the status is CONNECTING.
        loadingView.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("FragmentFeed", "onCreate()");
        // With instance retention, this method runs once per fragment object and not again when
        // the host is recreated, so the state set below survives rotation.
        setRetainInstance(true);
        // Keyed by request type, and only "fetchFollowingFeedWithDate" is used here. FeedAdapter
        // checks for that key to avoid starting a duplicate page fetch.
        requestsPerformed = new HashMap<String, PerformNetworkRequest>();
        myFeeds = new ArrayList<SocialFeed>();
        adapter = new FeedAdapter(this);
        // Starting with isFinalContents true keeps getCount from adding a loading row before the
        // first response arrives. isStartFetching true makes that first response replace the list
        // instead of appending to it.
        isFinalContents = true;
        isStartFetching = true;
        lastDate = null;
        isFromConversationPublicProfilePage = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("FragmentFeed", "onAttach()");
        super.onAttach(activity);
        // The host must be an ActivitySocial, or this cast throws ClassCastException. The
        // reference is used for dialogs, inflating rows and starting activities.
        parentActivity = (ActivitySocial) activity;
    }

    @Override
    public void onDetach() {
        Log.d("FragmentFeed", "onDetach()");
        super.onDetach();

        // Clearing the reference makes the guard in refreshFollowingTab skip all work until the
        // fragment is attached again.
        parentActivity = null;
    }

    @Override
    public void onResume() {
        Log.d("FragmentFeed", "onResume");
        super.onResume();
        // Reset on every resume so the request callbacks apply their results again. onPause sets
        // it back to true.
        hasExited = false;
        // Registered here and unregistered in onPause, so broadcasts only trigger refreshes while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(parentActivity).registerReceiver(mMessageReceiver,
                new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
        // A resume restarts paging from the first page, except on return from a conversation or
        // public profile page, where the loaded list and its cursor are kept. With lastDate null
        // the next request is for the newest feeds, and isStartFetching makes its response replace
        // the current list.
        if (!isFromConversationPublicProfilePage) {
            isFinalContents = true;
            isStartFetching = true;
            lastDate = null;
        }

        // Runs after the paging reset above, so for an active user the fetch it starts requests
        // the first page.
        refreshFollowingTab();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Cancels every request still pending in requestsPerformed. Entries are removed in the
        // callbacks and cleared here once cancelled, so this holds whatever hasn't completed or
        // failed.
        if (requestsPerformed.size() > 0) {
            // The pending requests are copied into a list because cancelNetworkRequest takes an
            // ArrayList rather than the map's values view.
            ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
            requests.addAll(requestsPerformed.values());
            SocialWebServiceManager.cancelNetworkRequest(requests);
            // Emptying the map lets the bottom loading row start a new fetch after the fragment
            // comes back, since that row checks for the key before fetching.
            requestsPerformed.clear();
        }
    }

    @Override
    public void onPause() {
        Log.d("FragmentFeed", "onPause");
        // From now on, late responses are ignored: requestComplete neither touches the list nor
        // hides the overlay, and requestFailed shows no dialog.
        hasExited = true;
        // Pairs with the registration in onResume, so no refresh runs while the fragment is
        // paused.
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(mMessageReceiver);
        // The next fetchMyFeeds builds a fresh callback, because that method only creates one when
        // the field is null.
        fetchFeedsCallback = null;
        super.onPause();
    }

    /**
     * Each local broadcast with USER_STATE_BROADCAST reruns refreshFollowingTab, so the visible
     * panel follows changes in login state while the fragment is resumed.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("FragmentFeed", "BroadcastReceiver:onReceive");
            refreshFollowingTab();
        }

    };

    /**
     * Chooses which panel to show (feed, logged out, waiting for activation, no internet, male
     * message, onboarding) from SocialEngine.getStatus(). A fetch is started only in the ACTIVE
     * branch, only for a user without gender 2, and only when not returning from a conversation or
     * public profile page.
     */
    public void refreshFollowingTab() {

        Log.d("FragmentFeed", "refreshFollowingTab:parentActivity->" + parentActivity);
        // Does nothing while detached or between onDetach and the next onAttach, because getString
        // and the dialogs need a host.
        if (!this.isDetached() && parentActivity != null) {
            View includeLoading = following.findViewById(R.id.include_loading);
            TextView loadingTextView = (TextView) includeLoading.findViewById(R.id.textView_loading);
            Log.d("FragmentFeed", "loadingTextView.getText().toString()->" + loadingTextView.getText().toString());
            // The loading label doubles as a state marker. CONNECTING writes the logging-in text
            // into it, and the next refresh that finds that text restores the default label and
            // hides the overlay. For example, with CONNECTING followed by ACTIVE, the first call
            // shows the login overlay, and the second clears it and then lets fetchMyFeeds show it
            // again if isStartFetching is true.
            if (loadingTextView.getText().toString().equalsIgnoreCase(getString(R.string.logging_in_progress))) {
                loadingTextView.setText(getString(R.string.loading_text));
                loadingView.setVisibility(View.INVISIBLE);
            }
            View waiting = feedView.findViewById(R.id.include_waitingforactivation);
            View loggedOut = feedView.findViewById(R.id.include_authentication);
            View noInternet = feedView.findViewById(R.id.include_no_internet);
            View maleMessage = feedView.findViewById(R.id.include_male_message);
            final View onboarding = feedView.findViewById(R.id.include_onboarding);

            // getStatus is called again for the switch. A null status goes to the else branch
            // below and is treated like a logged-out user.
            if (SocialEngine.getStatus() != null) {
                switch (SocialEngine.getStatus()) {
                    // These four statuses all show the logged-out panel and hide the rest,
                    // including the male message and onboarding.
                    case PTSGENGINE_USER_STATUS_NOUSER:
                    case PTSGENGINE_USER_STATUS_INVALID:
                    case PTSGENGINE_USER_STATUS_ERROR:
                    case PTSGENGINE_USER_STATUS_LOGGED_OUT:
                        following.setVisibility(View.INVISIBLE);
                        loggedOut.setVisibility(View.VISIBLE);
                        waiting.setVisibility(View.INVISIBLE);
                        noInternet.setVisibility(View.INVISIBLE);
                        maleMessage.setVisibility(View.INVISIBLE);
                        onboarding.setVisibility(View.INVISIBLE);
                        break;
                    // The feed stays visible behind the overlay, which shows the logging-in text.
                    // The male message and onboarding panels keep their current visibility.
                    case PTSGENGINE_USER_STATUS_CONNECTING:
                        following.setVisibility(View.VISIBLE);
                        loggedOut.setVisibility(View.INVISIBLE);
                        waiting.setVisibility(View.INVISIBLE);
                        noInternet.setVisibility(View.INVISIBLE);
                        loadingTextView.setText(getString(R.string.logging_in_progress));
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    // Only the waiting-for-activation panel is shown. The male message and
                    // onboarding panels are left as they were.
                    case PTSGENGINE_USER_STATUS_INACTIVE:
                        following.setVisibility(View.INVISIBLE);
                        loggedOut.setVisibility(View.INVISIBLE);
                        waiting.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.INVISIBLE);
                        break;
                    case PTSGENGINE_USER_STATUS_ACTIVE:
                        loggedOut.setVisibility(View.INVISIBLE);
                        waiting.setVisibility(View.INVISIBLE);
                        noInternet.setVisibility(View.INVISIBLE);
                        // When userInfo is null, the gender check fails and the feed branch runs.
                        SocialUserProfile userProfile = SocialEngine.userInfo;
                        // Gender 2 gets the male message instead of the feed
                        if (userProfile != null && userProfile.getGender() == 2) {
                            maleMessage.setVisibility(View.VISIBLE);
                            following.setVisibility(View.INVISIBLE);
                            onboarding.setVisibility(View.INVISIBLE);
                        } else {
                            maleMessage.setVisibility(View.INVISIBLE);
                            following.setVisibility(View.VISIBLE);
                            // On return from a conversation or public profile page, the fetch is
                            // skipped so the loaded list stays as it was.
                            if (!isFromConversationPublicProfilePage) {
                                fetchMyFeeds();
                            }
                            // The flag is used once. Any later refresh in this state fetches with
                            // whatever lastDate and isStartFetching hold at that time.
                            isFromConversationPublicProfilePage = false;

                            // Check onboard screens
                            if (!ApplicationPeriodTrackerLite
                                    .hasShownFeedOnboard()) {
                                onboarding.setVisibility(View.VISIBLE);
                                TextView message = (TextView) onboarding
                                        .findViewById(R.id.textview_onboard_text);
                                message.setText(getString(R.string.onboard_feed_text));
                                Button closeButton = (Button) onboarding
                                        .findViewById(R.id.button_onboarding_close);
                                // Each refresh that shows onboarding sets a new listener. A tap
                                // hides the panel and persists the shown flag.
                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onboarding.setVisibility(View.INVISIBLE);
                                        onboarding.invalidate();
                                        ApplicationPeriodTrackerLite
                                                .setHasShownFeedOnboard();
                                    }

                                });
                            } else {
                                onboarding.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    // Only the no-internet panel is shown. The male message and onboarding panels
                    // keep their visibility.
                    case PTSGENGINE_USER_STATUS_NOINTERNET:
                        following.setVisibility(View.INVISIBLE);
                        loggedOut.setVisibility(View.INVISIBLE);
                        waiting.setVisibility(View.INVISIBLE);
                        noInternet.setVisibility(View.VISIBLE);
                        break;
                    // Any other status leaves every panel's visibility unchanged.
                    default:
                        break;
                }
            } else {
                // Same as the logged-out case, except that the male message and onboarding panels
                // are not touched.
                following.setVisibility(View.INVISIBLE);
                loggedOut.setVisibility(View.VISIBLE);
                waiting.setVisibility(View.INVISIBLE);
                noInternet.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requests one page of the following feed, using lastDate as the cursor; lastDate is null for
     * the first page. The full-screen overlay appears only for a first-page load. Later pages rely
     * on the list's loading row instead.
     */
    private void fetchMyFeeds() {
        Log.d("FragmentFeed", "fetchMyFeeds");
        if (isStartFetching) {
            loadingView.setVisibility(View.VISIBLE);
        }
        try {
            // Created once and reused for every page until onPause clears the field. The callback
            // checks reqType, so it ignores other request types passed to it.
            if (fetchFeedsCallback == null) {
                fetchFeedsCallback = new SocialWebServiceManagerCallback() {

                    @Override
                    public void requestComplete(Object obj, String reqType) {
                        // The entry is removed before anything else, on every result, so the
                        // bottom row may start another fetch.
                        requestsPerformed.remove(reqType);
                        // Data is applied only for this request type, only while the fragment
                        // hasn't paused, and only when the response object is not null.
                        if (reqType.equalsIgnoreCase("fetchFollowingFeedWithDate") && !hasExited && obj != null) {
                            @SuppressWarnings("unchecked")
                            Map<Object, Object> data = ((Map<Object, Object>) obj);
                            Boolean shouldLoadMore = (Boolean) data.get("shouldLoadMore");
                            // This drives the extra row in getCount. For example, 20 feeds with
                            // shouldLoadMore true give a count of 21, and the last row is the
                            // loading row that asks for the next page.
                            isFinalContents = !shouldLoadMore;
                            // A first-page response replaces the list, for example 30 loaded rows
                            // give way to the new first page after a resume. A later-page response
                            // is appended to what is already there.
                            if (isStartFetching && myFeeds.size() > 0) {
                                myFeeds.clear();
                            }
                            // Stored as the cursor for the next fetchMyFeeds call.
                            lastDate = data.get("lastDate").toString();
                            @SuppressWarnings("unchecked")
                            ArrayList<SocialFeed> feedsFeedTemp = (ArrayList<SocialFeed>) data.get("feedsArray");
                            myFeeds.addAll(feedsFeedTemp);
                            // Tells the list to redraw and hides the overlay now that data is in
                            // place.
                            iterateMyFeeds();
                        }
                    }

                    @Override
                    public void requestFailed(Object obj, String reqType) {
                        // The entry is removed on failure too, so the request map never keeps a
                        // finished request.
                        requestsPerformed.remove(reqType);
                        if (reqType.equalsIgnoreCase("fetchFollowingFeedWithDate") && !hasExited) {
                            loadingView.setVisibility(View.INVISIBLE);
                            // Setting this removes the loading row, so no further pages are
                            // requested automatically until onResume resets the paging state.
                            isFinalContents = true;
                            // The dialog is built on the host activity and is only reached while
                            // the fragment hasn't paused.
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
                            builder.setMessage(text);
                            builder.setPositiveButton(R.string.dialog_delete_OK, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                };
            }
            // Registered under the same key that the callbacks remove and that FeedAdapter checks.
            // put replaces any earlier entry with that key.
            PerformNetworkRequest request = SocialWebServiceManager.fetchFollowingFeedWithDate(lastDate, fetchFeedsCallback);
            requestsPerformed.put("fetchFollowingFeedWithDate", request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after myFeeds changes so the adapter's counts and rows reflect the new data.
     */
    private void iterateMyFeeds() {
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the screen for the tapped row's content type. Question, answer, comment and
     * follow-user rows set isFromConversationPublicProfilePage, so returning from them keeps the
     * loaded list. Tip and survey rows don't set it, so returning from them reloads from the first
     * page.
     */
    final void loadFeed(View v) {
        Log.d("FragmentFeed", "loadFeed");
        // The tag is the row position that getView stored with setTag(position). It is turned back
        // into an int through its string form.
        int position = Integer.valueOf(v.getTag().toString());
        SocialFeed feed = myFeeds.get(position);
        if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE) {
            Intent i = new Intent();
            Bundle b = new Bundle();
            // The whole feed object is passed as a Parcelable, with its group name used as the
            // title for the back button.
            b.putParcelable("selected_tip_feed", feed);
            b.putString("back_button_title", feed.getGroupName());
            i.putExtras(b);
            i.setClass(parentActivity, ActivityTip.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_SURVEY_QUESTION_TYPE) {
            // Open Survey Activity
            Intent i = new Intent();
            Bundle b = new Bundle();
            // Same extras pattern as the tip case, but under the survey key and sent to
            // ActivitySurvey.
            b.putParcelable("selected_survey_feed", feed);
            b.putString("back_button_title", feed.getGroupName());
            i.putExtras(b);
            i.setClass(parentActivity, ActivitySurvey.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE) {
            isFromConversationPublicProfilePage = true;
            Intent i = new Intent();
            Bundle b = new Bundle();
            // A question opens the conversation with only the feed. The answer and comment cases
            // below also pass the target id to select.
            b.putParcelable("selected_feed", feed);
            i.putExtras(b);
            i.setClass(parentActivity, ActivityConversation.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);

        } else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE) {
            isFromConversationPublicProfilePage = true;
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putParcelable("selected_feed", feed);
            b.putString("selected_answer_ID", feed.getTargetId());
            i.putExtras(b);
            i.setClass(parentActivity, ActivityConversation.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) {
            isFromConversationPublicProfilePage = true;
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putParcelable("selected_feed", feed);
            b.putString("selected_comment_ID", feed.getTargetId());
            i.putExtras(b);
            i.setClass(parentActivity, ActivityConversation.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE) {
            // A follow-user row opens the public profile of the user in the feed's user info, with
            // the present animations rather than the push ones used elsewhere.
            isFromConversationPublicProfilePage = true;
            Intent i = new Intent();
            i.putExtra("selected_user", feed.getUserInfo().getUniqueID());
            i.setClass(parentActivity, ActivityPublicProfile.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.present_in, R.anim.present_out);
        }
    }

    final void loadBiggerMediaImage(View v) {

    }

    /**
     * The avatar's tag is the SocialUserProfile that getView set on the image view. The flag keeps
     * the feed list as it is when the user comes back.
     */
    final void loadPublicProfile(View v) {
        isFromConversationPublicProfilePage = true;
        SocialUserProfile user = (SocialUserProfile) v.getTag();
        Intent i = new Intent();
        i.putExtra("selected_user", user.getUniqueID());
        i.setClass(parentActivity, ActivityPublicProfile.class);
        startActivity(i);
        parentActivity.overridePendingTransition(R.anim.present_in, R.anim.present_out);
    }

    /**
     * Opens the screen matching the scheme of a tapped link.
     *
     * @param url the tapped link
     */
    private void loadLinkWithURL(Uri url) {
        // The id is everything after the first colon. For a link such as "Tip_Link:abc", the
        // scheme is "Tip_Link" and urlID is "abc".
        String scheme = url.getScheme();
        String urlID = url.getSchemeSpecificPart();

        // All scheme comparisons ignore case. Only "http" and "https" open an outside viewer.
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            // The intent names no class, so the system picks the app that handles the web link.
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        } else if (scheme.equalsIgnoreCase("Survey_Link")) {
            // Open Survey Activity
            Intent i = new Intent();
            i.putExtra("selected_survey_id", urlID);
            i.setClass(parentActivity, ActivitySurvey.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if (scheme.equalsIgnoreCase("Tip_Link")) {
            // Open tip Activity
            Intent i = new Intent();
            i.putExtra("selected_tip_id", urlID);
            i.setClass(parentActivity, ActivityTip.class);
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else {
            // Launch Conversation Activity
            Intent i = new Intent(parentActivity, ActivityConversation.class);
            if (scheme.equalsIgnoreCase("Question_Link")) {
                i.putExtra("selected_post_ID", urlID);
            } else if (scheme.equalsIgnoreCase("Answer_Link")) {
                i.putExtra("selected_answer_ID", urlID);
            } else if (scheme.equalsIgnoreCase("Comment_Link")) {
                i.putExtra("selected_comment_ID", urlID);
            } else if (scheme.equalsIgnoreCase("Conversation_Link")) {
                i.putExtra("selected_conversation_ID", urlID);
            }
            startActivity(i);
            parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
    }

    /**
     * Custom Handler class for handling URL click.
     */
    private static class ClickHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected even while this Handler is still
         * reachable.
         */
        private final WeakReference<FragmentFeed> weakReferenceFeed;

        public ClickHandler(FragmentFeed fragment) {
            weakReferenceFeed = new WeakReference<FragmentFeed>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obj is expected to hold the tapped Uri, and the cast below relies on that.
            if (msg != null) {
                FragmentFeed fragment = weakReferenceFeed.get();
                Uri keyURL = (Uri) msg.obj;
                fragment.loadLinkWithURL(keyURL);
            }
        }
    }

    /**
     * One handler per fragment. getView passes it to formatLinksToReadableAndClickable for every
     * row whose message has links.
     */
    private final ClickHandler clickHandler = new ClickHandler(this);

    /**
     * ListView adapter class for Feed items.
     */
    static class FeedAdapter extends BaseAdapter {

        /**
         * Every method reads the fragment's list and flags through this reference rather than
         * keeping a copy of the data.
         */
        private final WeakReference<FragmentFeed> parentWeakReference;

        public FeedAdapter(FragmentFeed feed) {
            parentWeakReference = new WeakReference<FragmentFeed>(feed);
        }

        /**
         * Returns the number of loaded feeds, plus one loading row while more pages remain. For
         * example, 20 feeds with isFinalContents false give 21, and 20 feeds with isFinalContents
         * true give 20.
         */
        @Override
        public int getCount() {
            FragmentFeed fragmentFeed = parentWeakReference.get();
            int size = fragmentFeed.myFeeds.size();
            return size + (fragmentFeed.isFinalContents ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            FragmentFeed fragmentFeed = parentWeakReference.get();
            // Returns null for the loading row's position and for anything past the list.
            // Otherwise it returns the feed at that position.
            return position >= fragmentFeed.myFeeds.size() ? null : fragmentFeed.myFeeds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Nothing in this file looks rows up by id.
            return 0;
        }

        /**
         * Builds one of three row kinds: the loading row at the position just past the last feed,
         * a follow-user row, or a feed row with avatar, message, optional media, group name and
         * time. Feed rows are reused from convertView only when it already holds that kind of
         * layout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FragmentFeed fragmentFeed = parentWeakReference.get();
            View currentRowView = convertView;

            // Drawing the row just past the last feed means the user reached the bottom. Showing
            // it starts the next page fetch unless one is already pending. An empty list never
            // takes this path.
            if (fragmentFeed.myFeeds.size() > 0 && position == fragmentFeed.myFeeds.size()) {
                //We are at the bottom, need to download the next set of data
                LayoutInflater inflater = LayoutInflater.from(fragmentFeed.parentActivity);
                // A fresh loading row is inflated each time. Its null tag makes a later reuse
                // check treat it as unusable, so it is never rebound as a feed row.
                currentRowView = inflater.inflate(R.layout.list_item_loading, null);
                currentRowView.setTag(null);
                // The ListView may draw the bottom row several times. Checking for a pending
                // request keeps this to one page fetch at a time.
                if (!fragmentFeed.requestsPerformed.containsKey("fetchFollowingFeedWithDate")) {
                    // Marks this as a later page, so the response is appended and the full-screen
                    // overlay stays hidden.
                    fragmentFeed.isStartFetching = false;
                    fragmentFeed.fetchMyFeeds();
                }
            } else {
                // Only positions past the list return null. In that case the row is not bound, and
                // convertView is returned unchanged.
                final SocialFeed feed = (SocialFeed) getItem(position);
                if (feed != null) {
                    if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_FOLLOWUSER_TYPE) {
                        // A recycled view is reused only if it is tagged, meaning it was a bound
                        // row rather than the loading row, and it has the follow-user layout's
                        // name view. Otherwise a new one is inflated.
                        if (currentRowView == null || currentRowView.getTag() == null
                                || currentRowView.findViewById(R.id.textView_user_name) == null) {
                            LayoutInflater inflater = LayoutInflater.from(fragmentFeed.parentActivity);
                            currentRowView = inflater.inflate(R.layout.list_item_follow_user, null);
                        }

                        // With 5 feeds and no more pages, position 0 gets the top background,
                        // position 4 the bottom one and positions 1 to 3 the middle one. When more
                        // pages remain, position 4 also gets the middle background because the
                        // loading row follows it. A single feed gets the fully rounded background.
                        if (fragmentFeed.myFeeds.size() > 1) {
                            if (position == 0) {
                                //Top
                                currentRowView.setBackgroundResource(R.drawable.bg_feed_top);
                            } else if (position == fragmentFeed.myFeeds.size() - 1 && fragmentFeed.isFinalContents) {
                                //Bottom
                                currentRowView.setBackgroundResource(R.drawable.bg_feed_bottom);
                            } else {
                                //Middle, just in case
                                currentRowView.setBackgroundResource(R.drawable.bg_feed_middle);
                            }
                        } else {
                            currentRowView.setBackgroundResource(R.drawable.bg_round_social);
                        }
                        SocialUserProfile follower = feed.getUserInfo();
                        if (follower != null) {
                            TextView userTextView = (TextView) currentRowView.findViewById(R.id.textView_user_name);
                            // The text is built from first name, last name and the localized "has
                            // started following" string, separated by spaces.
                            userTextView.setText(String.format("%s %s %s", follower.getFirstName(), follower.getLastName(), fragmentFeed
                                    .getString(R.string.has_started_following_text)));
                        }
                        currentRowView.setTag(position);
                        currentRowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentFeed.loadFeed(v);
                            }
                        });
                        currentRowView.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
                    } else {
                        // The same reuse test as for follow-user rows, but checking for this
                        // layout's layout_parent view.
                        if (currentRowView == null || currentRowView.getTag() == null
                                || currentRowView.findViewById(R.id.layout_parent) == null) {
                            LayoutInflater inflater = LayoutInflater.from(fragmentFeed.parentActivity);
                            currentRowView = inflater.inflate(R.layout.list_item_feed, null);
                        }

                        final View selectedView = currentRowView;
                        // For feed rows, the background goes on the inner layout rather than on
                        // the row view. It uses the same top, middle and bottom rules as above.
                        LinearLayout l = (LinearLayout) currentRowView.findViewById(R.id.layout_parent);

                        if (fragmentFeed.myFeeds.size() > 1) {
                            if (position == 0) {
                                //Top
                                l.setBackgroundResource(R.drawable.bg_feed_top);
                            } else if (position == fragmentFeed.myFeeds.size() - 1 && fragmentFeed.isFinalContents) {
                                //Bottom
                                l.setBackgroundResource(R.drawable.bg_feed_bottom);
                            } else {
                                //Middle, just in case
                                l.setBackgroundResource(R.drawable.bg_feed_middle);
                            }
                        } else {
                            l.setBackgroundResource(R.drawable.bg_round_social);
                        }

                        l.invalidate();

                        SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);
                        imageV.setImageUrl(feed.getUserInfo().getPhotoURLString());
                        // loadPublicProfile reads this tag to find which user to open.
                        imageV.setTag(feed.getUserInfo());
                        imageV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragmentFeed.loadPublicProfile(v);
                            }
                        });

                        ((TextView) currentRowView.findViewById(R.id.textView_username)).setText(feed.getUserInfo().getDisplayName());

                        TextView messageTextView = (TextView) currentRowView.findViewById(R.id.textView_feed_message);
                        // When the feed has links, the message is made clickable, with taps routed
                        // through clickHandler, and LinkMovementMethod makes the spans respond.
                        // Otherwise the plain feed text is shown.
                        if (feed.getLinks() != null && feed.getLinks().size() > 0) {
                            SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(feed.getFeedStringWithFeedType(), feed.getLinks(), fragmentFeed.clickHandler);
                            messageTextView.setText(formattedMessage);
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            messageTextView.setText(feed.getFeedStringWithFeedType());
                        }
                        // ACTION_DOWN marks the whole row as pressed. On ACTION_UP, this listener
                        // handles the tap itself only when neither a web URL nor an in-app link
                        // was hit. Otherwise it returns false, so the TextView's movement method
                        // handles the link tap.
                        messageTextView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    selectedView.setPressed(true);
                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    //Treat as a row click only when no link was touched

                                    boolean isClickingURL = false;
                                    TextView messageTV = (TextView) v;
                                    URLSpan[] links = messageTV.getUrls();
                                    Layout layout = messageTV.getLayout();
                                    // Web URL spans are only checked when the text has any.
                                    // Otherwise isClickingURL stays false.
                                    if (links != null && links.length > 0) {
                                        SpannableString messageString = (SpannableString) messageTV.getText();
                                        isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString, layout, links, event);

                                    }
                                    boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(layout, event, feed.getFeedStringWithFeedType());
                                    if (!isClickingURL && !isClickingLink) {
                                        // performClick runs the row's click listener, which calls
                                        // loadFeed. The pressed state is cleared because the press
                                        // began on this TextView rather than the row.
                                        selectedView.performClick();
                                        selectedView.setPressed(false);
                                        return true;
                                    }
                                    return false;
                                }

                                return false;
                            }
                        });

                        SmartImageView mediaImageView = (SmartImageView) currentRowView.findViewById(R.id.imageview_preview_for_feed);
                        // The media view is reset on every bind so a recycled row doesn't keep a
                        // previous item's image. It is shown again only when the feed has a media
                        // item.
                        mediaImageView.setImageUrl(null);
                        View mediaImageBg = currentRowView.findViewById(R.id.imageview_preview_for_feed_background);
                        mediaImageView.setVisibility(View.GONE);
                        mediaImageBg.setVisibility(View.GONE);
                        if (feed.hasMediaItem()) {
                            mediaImageView.setImageUrl(feed.getSmallImageURLString());
                            // The feed is stored on the image view for loadBiggerMediaImage to
                            // read.
                            mediaImageView.setTag(feed);
                            mediaImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fragmentFeed.loadBiggerMediaImage(v);
                                }
                            });
                            mediaImageView.setVisibility(View.VISIBLE);
                            mediaImageBg.setVisibility(View.VISIBLE);
                        }
                        ((TextView) currentRowView.findViewById(R.id.textView_group_name)).setText(feed.getGroupName());
                        ((TextView) currentRowView.findViewById(R.id.textView_created_time)).setText(UtilitiesHelper
                                .shortened_displayTimeFromTime(feed.getCreatedDate()));
                    }

                    // The row tag is the position that loadFeed parses. A non-null tag also marks
                    // the view as reusable for the checks at the top of this method.
                    currentRowView.setTag(position);
                    currentRowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragmentFeed.loadFeed(v);
                        }
                    });
                    currentRowView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves long presses unconsumed.
                            return false;
                        }
                    });
                }
            }

            // For a position with no feed, this is the unchanged convertView.
            return currentRowView;
        }
    }
}
