/*
 * Shows one tip post and its comments: a header row built from the post, or from a feed entry
 * until the post loads, sits above a paged list of comments. onResume either fetches the post by
 * id or, when a post is already present, resets paging and requests the follow status and the
 * first comment page. Fetching by id runs the same three steps once the post arrives. Each network
 * call is stored in requestsPerformed under its request-type string, removed again by its
 * callback, and any still stored are cancelled in onStop. The options menu is rebuilt from
 * deleteItem, ownership, closed/answered state and follow state, and link taps in message text
 * reach loadLinkWithURL through a handler that holds the activity weakly.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * skinName and setBackgroundById are not declared in this class; they come from SuperActivity.
 */
public class ActivityTip extends SuperActivity{

	/**
	 * The list shows the tip header first and then the adapter's rows: comments, plus a load-more
	 * row while more pages exist.
	 */
	private ListView postListView;
	/**
	 * The adapter has no data of its own; it reads commentsArray, isFinalContents and
	 * requestsPerformed from this activity through a weak reference.
	 */
	private postAdapter adapter;
	/**
	 * The tip itself, inflated from list_item_tip and added as the list header; updateTipItem
	 * fills its views and updateDisplayWithClosedStatus toggles its closed banner and add-comment
	 * button.
	 */
	private View headerView;
	private View closedView;
	/**
	 * The full post. It is null until it comes in the extras or from getPostWithID; voting,
	 * following, marking, editing and deleting read their ids from it.
	 */
	private SocialPost post;
	/**
	 * Feed entry used as a fallback for the header, the owner check and ids while post is still
	 * null.
	 */
	private SocialFeed tipFeed;
	/**
	 * Pending requests keyed by request-type string, such as "getPostWithID" or
	 * "fetchCommentsForPostWithID". There is one entry per type, so a second call of the same type
	 * replaces the stored request. The adapter checks the comments key so it does not send a
	 * duplicate page fetch.
	 */
	private Map<String,PerformNetworkRequest> requestsPerformed;

	/**
	 * Read by toggleRightBarItemDisplay to choose between the post label and the settings icon on
	 * the right title-bar button.
	 */
	private boolean isPosting;
	/**
	 * When true, the next options menu is the delete confirmation menu. deleteItem(View) sets it,
	 * and any selection in onOptionsItemSelected clears it.
	 */
	private boolean deleteItem;
	/**
	 * Toggled by onTapHeader to show or hide the header's action row: edit/delete for the owner,
	 * report for anyone else.
	 */
	private boolean isTipItemClicked;

	/**
	 * Loaded comments in the order they arrived. Later pages are appended, and the list is cleared
	 * when a first-page response arrives.
	 */
	private ArrayList<SocialComment> commentsArray;
	/**
	 * True for the first page: the loading overlay is shown and the response replaces the old
	 * comments. The adapter sets it false before asking for later pages, so those are appended
	 * without the overlay.
	 */
	private boolean isStartFetching;
	/**
	 * False while the server reports more pages; getCount then adds one load-more row after the
	 * comments.
	 */
	private boolean isFinalContents;
	/**
	 * Paging cursor passed to fetchCommentsForPostWithID. Null asks for the first page; after that
	 * it holds the response's "lastDate".
	 */
	private String lastDate;
	private View loadingView;
	/**
	 * Id from the extras, for example when opened from a Tip_Link. fetchTipForGivenId uses it when
	 * tipFeed is null, and the mark requests use it before post's own id.
	 */
	private String tipID;
	/**
	 * Passed on unchanged to ActivityConversation when a comment row is opened.
	 */
	private String backTitle;
	/**
	 * Set from the follow-status response and from follow/unfollow successes; it picks both the
	 * title and the action of the follow menu item.
	 */
	private boolean isFollowingPost;
	/**
	 * Passed to UtilitiesHelper when message links are formatted; a tapped link arrives as a
	 * Message carrying its Uri.
	 */
	private final ClickHandler myClickHandler = new ClickHandler(this);


	/**
	 * Each callback is created on first use and then reused. onPause drops them, so the next
	 * request after a resume builds a new one.
	 */
	private SocialWebServiceManagerCallback deletePostCallback;
	private SocialWebServiceManagerCallback addHelpfulPostCallback;
	private SocialWebServiceManagerCallback requestToFollowCommentsCallback;
	private SocialWebServiceManagerCallback fetchPostIDCallback;
	private SocialWebServiceManagerCallback fetchCommentsTipCallback;
	private SocialWebServiceManagerCallback getFollowStatusCallback;
	private SocialWebServiceManagerCallback unfollowCommentsCallback;
	private SocialWebServiceManagerCallback markAsUnansweredCallback;
	private SocialWebServiceManagerCallback markAsAnsweredCallback;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip);

		isFollowingPost = false;
		deleteItem = false;
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		// The extras may carry a post, a feed entry, an id, or several of these; onResume decides
		// what to load from which one is set.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			post = b.getParcelable("selected_tip_post");

			tipFeed = b.getParcelable("selected_tip_feed");

			tipID = b.getString("selected_tip_id");
			backTitle = b.getString("back_button_title");
		}
		commentsArray = new ArrayList<SocialComment>();
		isPosting = false;
		// Paging starts at the first page; onResume resets these three again before each comment
		// reload.
		isStartFetching = true;
		isFinalContents = true;
		lastDate = null;
		isTipItemClicked = false;

		adapter = new postAdapter(this);

		// The adapter is created first so it can be attached once the header is in place.
		postListView = (ListView)findViewById(R.id.listview_tip_page);

		loadingView = findViewById(R.id.layout_loading);
		// Swallow touches while the loading overlay is shown
		loadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// The overlay stays hidden until a request starts.
		loadingView.setVisibility(View.INVISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent because the ListView adopts it as a header view.
		headerView = inflater.inflate(R.layout.list_item_tip, null);

		// A tap on the header toggles its action row, while a tap on view_background inside it
		// opens the author's public profile.
		headerView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){onTapHeader(v);}});
		View v = headerView.findViewById(R.id.view_background);
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {loadPublicProfile(v);}});

		closedView = headerView.findViewById(R.id.include_conversation_closed);
		// The closed banner stays hidden until updateDisplayWithClosedStatus finds the post
		// closed.
		closedView.setVisibility(View.GONE);

		// The header is added before setAdapter, which older Android versions require for list
		// header views.
		postListView.addHeaderView(headerView);
		postListView.setHeaderDividersEnabled(false);
		postListView.setAdapter(adapter);

		//Initialize Right button to disabled.
		Button rightButton = (Button)findViewById(R.id.button_right_item);
		// Only the follow-status response can enable this button, and only for an active user, so
		// the menu cannot be opened before that state is known.
		rightButton.setEnabled(false);

	}

	public void onResume(){
		super.onResume();

		// The skin is applied on every resume, so a skin changed on another screen shows here on
		// return.
		applySkin();
		toggleRightBarItemDisplay();
		// With no post yet, the header cannot use post data, so the post is fetched first; its
		// callback then runs updateTipItem, getFollowStatusOfPost and fetchCommentsforTip.
		if(post == null)
		{
			fetchTipForGivenId();
		}
		else
		{
			// Resetting the paging state makes the comment fetch start again at page one, and its
			// response clears the old list. Returning from adding a comment therefore reloads the
			// thread from the top.
			isStartFetching = true;
			isFinalContents = true;
			lastDate = null;
			// With isFinalContents now true, this redraw drops any load-more row before the new
			// page arrives.
			adapter.notifyDataSetChanged();
			updateTipItem();
			getFollowStatusOfPost();
			fetchCommentsforTip();
		}
	}

	public void onPause(){
		super.onPause();
		// Dropping the callback references means the next request of each kind builds a fresh
		// callback.
		markAsAnsweredCallback = null;
		deletePostCallback = null;
		addHelpfulPostCallback = null;
		requestToFollowCommentsCallback = null;
		fetchPostIDCallback = null;
		fetchCommentsTipCallback = null;
		getFollowStatusCallback = null;
		unfollowCommentsCallback = null;
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The pending requests are copied into a list for cancelNetworkRequest. The map is left as
		// it is here; only the callbacks remove its entries.
		if(requestsPerformed.size()>0)
		{
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	@Override
	protected void applySkin() {
		// The current skin is stored in the inherited skinName field before the title bar and
		// cancel button are restyled.
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.layout_tip_titlebar);
		setBackgroundById(R.id.button_tip_cancel);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// The pop animation is set after the back press so that it applies to this screen's exit.
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		// There are three menus: the delete confirmation while deleteItem is set, the owner's menu
		// with a mark item, and the plain menu for other users.
		if(deleteItem)
			inflater.inflate(R.layout.menu_delete_item_setting, menu);
		else
		{
			if(isCurrentUser())
			{
				inflater.inflate(R.layout.menu_tip_withmark_settings, menu);
				MenuItem markItem = menu.findItem(R.id.item_mark_post);
				// The mark item reads "unmark" when the post is closed or answered, and "mark"
				// otherwise.
				if(isPostClosed() || isPostAnswered())
					markItem.setTitle(R.string.option_unmark_tip);
				else
					markItem.setTitle(R.string.option_mark_tip);
			}
			else
			{
				inflater.inflate(R.layout.menu_tip_settings, menu);
			}
			// Both the owner's and the plain menu layout must contain item_follow_comments,
			// because its title is set without a null check.
			MenuItem item = menu.findItem(R.id.item_follow_comments);

			if(isFollowingPost)
				item.setTitle(R.string.option_unfollow_comments);
			else
				item.setTitle(R.string.option_follow_comments);  


		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// deleteItem is cleared before acting, so one confirmation is used only once.
		if(deleteItem)
		{
			deleteItem = false;
			// Only the delete item deletes; any other choice in the confirmation menu just closes
			// it.
			if(item.getItemId() == R.id.item_delete_item){
				deletePost();
			}
			else
				closeOptionsMenu();
		}
		else
		{
			// Follow or unfollow is chosen from isFollowingPost, which the follow-status response
			// and the last follow/unfollow success keep current.
			if(item.getItemId() == R.id.item_follow_comments)
			{
				if(!isFollowingPost)
				{
					requestToFollowComments();
				}
				else
				{
					requestToUnfollowComments();
				}
			}
			else if(isCurrentUser() && item.getItemId() == R.id.item_mark_post)
			{
				// Only the closed flag decides the direction: a closed post is reopened, anything
				// else is marked as answered.
				if(isPostClosed())
				{
					markAsUnanswered();
				}
				else
				{
					markAsAnswered();
				}

			}
			else
			{
				closeOptionsMenu();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1100 with item_type "tip_type" carries the edited post from the editor,
		// started by editPost. Android delivers the result before onResume, so the header is
		// redrawn from the new post right after.
		if(resultCode == 1100 )
		{
			// When the result code is 1100, data must be non-null and have extras, because they
			// are read without checks.
			String item_type = (String)data.getExtras().getSerializable("item_type");
			if(item_type.equalsIgnoreCase("tip_type"))
			{
				post = (SocialPost)data.getExtras().getParcelable("result");
			}
		}

	}
	public void onClickFAQ(View v){
		// Opens the FAQ screen about closed posts.
		Intent i = new Intent(this,ActivityClosedPostsFAQ.class);
		this.startActivity(i);
		this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
	}

	public void backClick(View v){
		// Goes through onBackPressed so the back button uses the same pop animation.
		this.onBackPressed();
	}

	public void helpfulYesTapped(View v){
		Log.d("ActivityTip","helpfulYesTapped");
		// There are three cases by account status. An active user must have a non-empty first name
		// and an age above 0 before voting. An inactive account only gets an alert. Any other
		// status is sent to sign-up/login.
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			SocialUserProfile user = SocialEngine.userInfo;
			// A null or empty first name is checked before age, so a profile missing both shows
			// only the name prompt first.
			if (user.getFirstName() == null || user.getFirstName().isEmpty()){
				showCompleteProfileAlert();
			}
			else if (user.getAge() <= 0)
			{
				showCompleteProfileAgeAlert();
			}
			else{				
				// True counts the tip as helpful.
				addHelpfulVote(true); 			

			}
		}else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE ){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			Intent intent = new Intent(this, ActivitySignupLogin.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
		}
	}
	public void helpfulNoTapped(View v){
		Log.d("ActivityTip","helpfulNoTapped");
		// This uses the same status and profile gate as helpfulYesTapped, but the vote sent is
		// false.
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			SocialUserProfile user = SocialEngine.userInfo;
			if (user.getFirstName() == null || user.getFirstName().isEmpty()){
				showCompleteProfileAlert();
			}
			else if (user.getAge() <= 0)
			{
				showCompleteProfileAgeAlert();
			}
			else{				
				addHelpfulVote(false); 			

			}
		}
		else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE ){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			Intent intent = new Intent(this, ActivitySignupLogin.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
		}

	}

	public void editItem(View v){
		Log.d("ActivityTip","editItem");
		// This uses the same status and profile gate as the vote buttons; only then does editPost
		// open the editor.
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			SocialUserProfile user = SocialEngine.userInfo;
			if (user.getFirstName() == null || user.getFirstName().isEmpty()){
				showCompleteProfileAlert();
			}
			else if (user.getAge() <= 0)
			{
				showCompleteProfileAgeAlert();
			}
			else{				
				editPost();
			}
		}
		else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE ){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			Intent intent = new Intent(this, ActivitySignupLogin.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
		}
	}
	public void deleteItem(View v){
		Log.d("ActivityTip","deleteItem");

		// The delete confirmation is shown to any active user, with no profile check.
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			deleteItem = true;
			// The menu is invalidated before it is opened, so onCreateOptionsMenu runs again with
			// deleteItem true and builds the confirmation menu.
			this.invalidateOptionsMenu();
			this.openOptionsMenu();
		}
		else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE ){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			Intent intent = new Intent(this, ActivitySignupLogin.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
		}

	}
	public void reportTapped(View v){
		// The report screen gets the post as it is currently held in post.
		Intent i = new Intent(this,ActivityReportAbuse.class);
		i.putExtra("selected_post", post);
		this.startActivity(i);
		this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
	}

	public void rightClick(View v)
	{
		// Opens the menu built by onCreateOptionsMenu for the current state.
		openOptionsMenu();	
	}

	/**
	 * The author is taken from the loaded post, else from the feed entry. With only tipID, the
	 * author is not known until the post loads.
	 */
	private void loadPublicProfile(View v)
	{	
		Intent i = new Intent();
		String uniqueID;
		if(post != null)
		{
			uniqueID = post.getUserInfo().getUniqueID();
		}
		else if(tipFeed == null)
		{
			return;
		}
		else
		{
			uniqueID = tipFeed.getUserInfo().getUniqueID();
		}
		// The profile screen takes only the author's unique id.
		i.putExtra("selected_user", uniqueID);
		i.setClass(this, ActivityPublicProfile.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
	}

	public void addCommentClick(View v)
	{
		Log.d("ActivityTip","addCommentClick");
		// Commenting needs an active account but, unlike voting, no first-name or age check.
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			Intent i = new Intent();
			Bundle b = new Bundle();
			// The new comment screen gets the loaded post as its parent.
			b.putParcelable("selected_post", post);
			i.putExtras(b);
			i.setClass(this, ActivityAddNewPost.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
		}
		else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE ){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			Intent intent = new Intent(this, ActivitySignupLogin.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
		}
	}

	private void updateDisplayWithClosedStatus()
	{	
		// The closed banner and the add-comment button are switched together, so a closed post
		// cannot take new comments from this screen.
		Button addButton = (Button)headerView.findViewById(R.id.button_add_comment);
		if(isPostClosed())
		{
			String closedMessage = getString(R.string.closed_by_text);
			// The answered flag only changes the banner text. For example, closed with answered
			// shows mark_tip_text, closed alone shows closed_by_text, and not closed hides the
			// banner whatever answered says.
			if(isPostAnswered())
			{
				closedMessage = getString(R.string.mark_tip_text);
			}
			TextView textviewClosed = (TextView)closedView.findViewById(R.id.textview_closed);
			textviewClosed.setText(String.format("%s", closedMessage));
			closedView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the button's space in the header, so the layout does not shift when
			// a post closes or reopens.
			addButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			closedView.setVisibility(View.GONE);

			addButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a loaded post, the tip counts as open.
	 */
	private boolean isPostClosed()
	{
		boolean isClosed = false;
		if(post != null)
		{
			isClosed = post.isClosed();
		}
		return isClosed;
	}

	/**
	 * Without a loaded post, the tip counts as not answered.
	 */
	private boolean isPostAnswered()
	{
		boolean isAnswered = false;
		if(post != null)
		{
			isAnswered = post.isAnswered();
		}
		return isAnswered;
	}

	/**
	 * OK leads to the profile name screen; Cancel just closes the alert.
	 */
	private void showCompleteProfileAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text = getString(R.string.complete_profile_text);
		builder.setMessage(text);
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(ActivityTip.this,ActivityUpdateProfileName.class);
				ActivityTip.this.startActivity(i);
				ActivityTip.this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * OK leads to the age options screen; Cancel just closes the alert.
	 */
	private void showCompleteProfileAgeAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text = getString(R.string.complete_profile_age_text);
		builder.setMessage(text);
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(ActivityTip.this,ActivityAgeOptions.class);
				ActivityTip.this.startActivity(i);
				ActivityTip.this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Ownership comes from the post, or from the feed entry before the post has loaded. With
	 * neither (opened by id), or a null owner id, it is not the current user.
	 */
	private boolean isCurrentUser(){
		String sID;
		if(post != null)
			sID  = post.getUserInfo().getUniqueID(); 
		else if(tipFeed != null)
			sID  = tipFeed.getUserInfo().getUniqueID();
		else
			return false;
		if(sID != null)
			return SocialEngine.isCurrentUser(sID);
		else
			return false;
	}

	/**
	 * The button is invalidated so the new text and background are drawn at once.
	 */
	private void toggleRightBarItemDisplay(){
		Button topRight = (Button) findViewById(R.id.button_right_item);
		if (isPosting){
			topRight.setText(getString(R.string.post_text));
			topRight.setBackgroundResource(R.drawable.rounded_border);
		}
		else{
			topRight.setText("");
			topRight.setBackgroundResource(R.drawable.btn_social_setting);
		}
		topRight.invalidate();
	}
	/**
	 * Hides the overlay and redraws the rows. It then restyles the header: with comments, it uses
	 * a top-piece background that joins the rows below; with none, a standalone rounded
	 * background.
	 */
	private void refreshCommentsListView()
	{
		loadingView.setVisibility(View.INVISIBLE);

		adapter.notifyDataSetChanged();
		RelativeLayout l = (RelativeLayout)headerView.findViewById(R.id.root);
		if(commentsArray.size() > 0)
		{
			l.setBackgroundResource(R.drawable.bg_feed_top);
		}
		else
		{
			l.setBackgroundResource(R.drawable.bg_round_white);
		}
		l.invalidate();
	}
	/**
	 * Both action views are hidden first, then the flag flips. For example, the owner's first tap
	 * shows edit/delete, the next hides them; a non-owner sees report instead. When the flag was
	 * set, both views simply stay hidden.
	 */
	private void onTapHeader(View v)
	{
		Button report = (Button)this.findViewById(R.id.button_report);
		LinearLayout editDeleteLayout = (LinearLayout)this.findViewById(R.id.layout_edit_delete);

		report.setVisibility(View.GONE);
		editDeleteLayout.setVisibility(View.GONE);

		if(isTipItemClicked)
		{
			isTipItemClicked = false;
			if(isCurrentUser())
			{
				editDeleteLayout.setVisibility(View.GONE);
			}
			else
			{
				report.setVisibility(View.GONE);
			}
		}
		else
		{
			isTipItemClicked = true;
			if(isCurrentUser())
			{
				editDeleteLayout.setVisibility(View.VISIBLE);
			}
			else
			{

				report.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fills the header from post when it is loaded, otherwise from tipFeed, so one of the two must
	 * be non-null. The feed path builds the name from first and last name and hides the vote count
	 * line.
	 */
	private void updateTipItem()
	{
		Log.d("ActivityTip","updateTipItem");

		String urlString;
		String name;
		String message;
		String tipMessage;
		Date createdTime;
		String uniqueID;
		boolean hasMediaItem;
		String mediaURL;
		Map<String,String> includedLinks;
		if(post != null)
		{
			urlString = post.getUserInfo().getPhotoURLString();
			name = post.getUserInfo().getDisplayName();
			message = post.getTitle();
			createdTime = post.getCreatedDate();
			uniqueID = post.getUniqueID();
			hasMediaItem = post.hasMediaItem();
			mediaURL = post.getMediumImageURLString();

			// Vote counts are shown only on the post path.
			updateVoteInfo(post.getHelpfulVotesCount(),post.getTotalVotesCount());
			includedLinks = post.getIncludedLinks();
		}
		else
		{
			urlString = tipFeed.getUserInfo().getPhotoURLString();
			name = tipFeed.getUserInfo().getFirstName() +" "+ tipFeed.getUserInfo().getLastName();
			message = tipFeed.getTitle();
			createdTime = tipFeed.getCreatedDate();
			uniqueID = tipFeed.getTargetId();
			includedLinks = tipFeed.getLinks();
			hasMediaItem = tipFeed.hasMediaItem();
			mediaURL = tipFeed.getMediumImageURLString();
			TextView countTextView = (TextView)findViewById(R.id.textView_found_helpful_text);
			countTextView.setVisibility(View.INVISIBLE);
		}

		// The touch listener below uses this copy of the message to hit-test links.
		tipMessage = message;
		SmartImageView imageV = (SmartImageView)findViewById(R.id.imageButton_profile);
		imageV.setImageUrl(urlString);
		imageV.setTag(uniqueID);
		// The empty listener makes the photo clickable, so the photo takes the tap instead of the
		// header behind it.
		imageV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {}});

		TextView nameTextView = (TextView)findViewById(R.id.textView_username);
		nameTextView.setText(name);



		TextView contentTextView = (TextView)findViewById(R.id.textView_feed_message);

		// With links, the text gets clickable spans tied to myClickHandler, and LinkMovementMethod
		// lets those spans receive taps.
		if(includedLinks!=null && includedLinks.size()>0)
		{
			SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(message, includedLinks,myClickHandler);
			contentTextView.setText(formattedMessage);
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else
		{
			contentTextView.setText(message);
		}

		// A tap outside any link acts as a tap on the header
		contentTextView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// ACTION_DOWN only marks the header pressed and returns false, so the movement
				// method still sees the gesture and can route it to a link.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					headerView.setPressed(true);
					return false;
				}
				else if (event.getAction()==MotionEvent.ACTION_UP)
				{
					// On ACTION_UP, a touch on a web URL span or on a link in the message is left
					// to the link by returning false. Any other touch is turned into a header
					// click and consumed.
					boolean isClickingURL = false;
					TextView messageTV = (TextView)view;
					URLSpan[] links = messageTV.getUrls();

					Layout layout = messageTV.getLayout();
					if(links != null && links.length > 0)
					{
						// This cast is only reached when URL spans exist, so the text is a
						// SpannableString here.
						android.text.SpannableString messageString = (SpannableString)messageTV.getText();
						isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString,layout, links, event);
					}

					boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(layout, event, tipMessage);
					if(isClickingURL || isClickingLink){    	 	
						return false;    	              	 	
					}
					else{

						headerView.performClick();
						headerView.setPressed(false);
						return true;
					}

				}
				return false;
			}
		});

		SmartImageView mediaImageView = (SmartImageView)findViewById(R.id.imageview_preview_for_feed);
		// The previous image URL is cleared before hiding the view, so a redraw without media
		// cannot leave an old picture behind.
		mediaImageView.setImageUrl(null);
		View mediaImageBg = findViewById(R.id.imageview_preview_for_feed_background);

		mediaImageView.setVisibility(View.GONE);
		mediaImageBg.setVisibility(View.GONE);


		if(hasMediaItem)
		{
			// The header uses the medium-size image, while comment rows use the small one.
			mediaImageView.setImageUrl(mediaURL);
			mediaImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}});

			mediaImageView.setVisibility(View.VISIBLE);
			mediaImageBg.setVisibility(View.VISIBLE);
		}

		TextView timeTextView = (TextView)findViewById(R.id.textView_created_time);
		// The creation time is shown in UtilitiesHelper's shortened form.
		String date = UtilitiesHelper.shortened_displayTimeFromTime(createdTime);
		timeTextView.setText(date);
		headerView.invalidate();
		// This runs last, so the closed banner and add button match the post that was just drawn.
		updateDisplayWithClosedStatus();
	}

	private void updateVoteInfo(int helpfulVotes, int totalVotes)
	{
		// The format string takes the helpful count first and then the total; for example, 3 and 5
		// fill it as 3 of 5.
		String text = String.format(this.getString(R.string.found_helpful_text),helpfulVotes,totalVotes);
		TextView countTextView = (TextView)findViewById(R.id.textView_found_helpful_text);
		countTextView.setText(text);
		countTextView.setVisibility(View.VISIBLE);
		headerView.invalidate();
	}

	private void editPost(){
		Intent i = new Intent(this,ActivityEditor.class);
		// Reads from post directly, so the post must be loaded. The editor's answer returns
		// through onActivityResult with result code 1100.
		i.putExtra("content", post.getTitle());
		i.putExtra("item_id", post.getUniqueID());
		i.putExtra("parent_id", post.getGroupID());
		i.putExtra("item_type", "tip_type");
		// Request code 1000 is passed, but onActivityResult checks only the result code.
		startActivityForResult(i, 1000);
		overridePendingTransition(R.anim.present_in, R.anim.present_out); 
	}


	private void markAsUnanswered()
	{
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);
			TextView loadingTextView = (TextView)findViewById(R.id.textView_loading);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			// The callback is reused across calls. Success and failure both remove the
			// request-type entry and hide the overlay before checking the type.
			if(markAsUnansweredCallback == null)
			{
				markAsUnansweredCallback = new SocialWebServiceManagerCallback(){
					public void requestComplete(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						loadingView.setVisibility(View.INVISIBLE);
						if(reqType.equalsIgnoreCase("markPostAsUnanswered"))
						{
							if(obj!=null)
							{
								// Boolean.valueOf on the response text is true only for "true" in
								// any case; "1" or "yes" would leave the post unchanged.
								Boolean res = Boolean.valueOf(obj.toString());
								if(res)
								{
									// On success the post is reopened and un-answered together,
									// and the banner and menu titles are rebuilt to match.
									post.setIsClosed(false);
									post.setIsAnswered(false);
									updateDisplayWithClosedStatus();
									invalidateOptionsMenu();
								}
							}
						}
					}
					public void requestFailed(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						loadingView.setVisibility(View.INVISIBLE);
						if(reqType.equalsIgnoreCase("markPostAsUnanswered"))
						{
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}            
				};
			}
			// The id is taken from tipID first, then post's id, then the feed entry's source id;
			// if all three are null, null is passed on.
			String itemID = null;

			if(tipID!=null)
			{
				Log.d("ActivityConversation","markPostAsUnanswered");
				itemID = tipID;
			}
			else if(post!=null)
			{
				itemID = post.getUniqueID();
			}
			else if(tipFeed!=null)
			{
				itemID = tipFeed.getSourceId(); 
			}

			// The request is stored under the same string its callbacks remove, so onStop can
			// cancel it while it is pending.
			PerformNetworkRequest request = SocialWebServiceManager.markPostAsUnanswered(itemID,markAsUnansweredCallback);
			requestsPerformed.put("markPostAsUnanswered", request);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show(); 
		}
	}

	private void markAsAnswered()
	{
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);
			TextView loadingTextView = (TextView)findViewById(R.id.textView_loading);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			if(markAsAnsweredCallback == null)
			{
				// This mirrors markAsUnansweredCallback, but a true response sets both closed and
				// answered.
				markAsAnsweredCallback = new SocialWebServiceManagerCallback(){
					public void requestComplete(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						loadingView.setVisibility(View.INVISIBLE);
						if(reqType.equalsIgnoreCase("markPostAsAnswered"))
						{
							if(obj != null)
							{
								// res is true inside the branch below, so both flags are set to
								// true.
								boolean res = Boolean.valueOf(obj.toString());
								if(res)
								{
									post.setIsClosed(res);
									post.setIsAnswered(res);
									updateDisplayWithClosedStatus();
									invalidateOptionsMenu();
								}
							}
						}
					}
					public void requestFailed(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						loadingView.setVisibility(View.INVISIBLE);
						if(reqType.equalsIgnoreCase("markPostAsAnswered"))
						{
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}              
					}               
				};
			}
			// The id is chosen in the same order as markAsUnanswered: tipID, then post, then the
			// feed entry's source id.
			String itemID = null;

			if(tipID!=null)
			{
				Log.d("ActivityConversation","markAsAnswered");
				itemID = tipID;
			}
			else if(post!=null)
			{
				itemID = post.getUniqueID();
			}
			else if(tipFeed!=null)
			{
				itemID = tipFeed.getSourceId(); 
			}

			PerformNetworkRequest request = SocialWebServiceManager.markPostAsAnswered(itemID,markAsAnsweredCallback);
			requestsPerformed.put("markPostAsAnswered", request);

		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show(); 
		}
	}

	/**
	 * Deletes the loaded post. On success it leaves the screen through onBackPressed, with its pop
	 * animation; on failure an alert is shown and the screen stays.
	 */
	private void deletePost(){
		Log.d("ActivityTip","deletePost");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);         
			try
			{
				if(deletePostCallback == null)
				{
					deletePostCallback = new SocialWebServiceManagerCallback(){
						public void requestComplete(Object obj, String reqType){
							requestsPerformed.remove(reqType);
							if(reqType.equalsIgnoreCase("deletePostsWithID"))
							{  	
								loadingView.setVisibility(View.INVISIBLE);
								onBackPressed();
							}
						}
						public void requestFailed(Object obj, String reqType){
							requestsPerformed.remove(reqType);
							if(reqType.equalsIgnoreCase("deletePostsWithID"))
							{ 
								loadingView.setVisibility(View.INVISIBLE);
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
								String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
								builder.setMessage(text);
								builder.setPositiveButton(R.string.dialog_delete_OK, null);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}            
					};  
				}


				// Sends the post's id, group id, content type converted to an int by
				// UtilitiesHelper, and title, so post must be non-null here.
				PerformNetworkRequest request = SocialWebServiceManager.deletePostsWithID(
						post.getUniqueID(), post.getGroupID(),
						UtilitiesHelper.getIntOfContentType(post.getType()),post.getTitle(),
						deletePostCallback);
				requestsPerformed.put("deletePostsWithID", request);
			}
			catch (UnsupportedEncodingException e)
			{
				// If building the request fails on encoding, the overlay is hidden and no alert is
				// shown.
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	} 
	/**
	 * Sends a helpful or not-helpful vote. On success the alert is shown even when only the feed
	 * entry is present, but counts are updated only on a loaded post.
	 */
	private void addHelpfulVote(boolean upVote){
		Log.d("ActivityTip","addHelpfulVote");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);         

			// Without a post, the feed entry's source id is used, so tipFeed must be set in that
			// case.
			String s = (post != null )? post.getUniqueID() :tipFeed.getSourceId();

			if(addHelpfulPostCallback == null)
			{
				addHelpfulPostCallback = new SocialWebServiceManagerCallback(){
					public void requestComplete(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("addVoteForPostWithID"))
						{  	
							loadingView.setVisibility(View.INVISIBLE);         				 
							// The response is a map with votes_count and helpful_votes_count. Both
							// overwrite the counts on post when it is loaded.
							Map<String,Integer> voteValues = (Map<String,Integer>)obj;
							if(post != null)
							{
								post.setTotalVotesCount(voteValues.get("votes_count"));
								post.setHelpfulVotesCount(voteValues.get("helpful_votes_count"));	
								updateVoteInfo(post.getHelpfulVotesCount(), post.getTotalVotesCount());
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.vote_posted_succesfully);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();

						}
					}
					public void requestFailed(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("addVoteForPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}            
				};
			}
			PerformNetworkRequest request = SocialWebServiceManager.addVoteForPostWithID(s,upVote,addHelpfulPostCallback);
			requestsPerformed.put("addVoteForPostWithID", request);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	}
	/**
	 * Follows the post's comments. Success sets isFollowingPost and invalidates the menu, so the
	 * item then reads "unfollow".
	 */
	private void requestToFollowComments(){
		Log.d("ActivityTip","requestToFollowComments");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);         
			try
			{
				if(requestToFollowCommentsCallback == null)
				{
					requestToFollowCommentsCallback = new SocialWebServiceManagerCallback(){
						public void requestComplete(Object obj, String reqType){
							requestsPerformed.remove(reqType);
							if(reqType.equalsIgnoreCase("followPostWithID"))
							{  	
								loadingView.setVisibility(View.INVISIBLE);        
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
								String text = getString(R.string.comments_follow_successful_text);
								builder.setMessage(text);
								builder.setPositiveButton(R.string.dialog_delete_OK, null);
								AlertDialog dialog = builder.create();
								dialog.show();
								isFollowingPost = true;
								invalidateOptionsMenu();
							}
						}
						public void requestFailed(Object obj, String reqType){
							requestsPerformed.remove(reqType);
							if(reqType.equalsIgnoreCase("followPostWithID"))
							{
								loadingView.setVisibility(View.INVISIBLE);
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
								String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
								builder.setMessage(text);
								builder.setPositiveButton(R.string.dialog_delete_OK, null);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}            
					};
				}
				// The post's id is used directly, so the post must be loaded.
				PerformNetworkRequest request = SocialWebServiceManager.followPostWithID(post.getUniqueID(),requestToFollowCommentsCallback);
				requestsPerformed.put("followPostWithID", request);
			}
			catch (UnsupportedEncodingException e)
			{
				// An encoding failure only hides the overlay.
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	}
	/**
	 * Unfollows the post's comments. This mirrors requestToFollowComments, and success clears
	 * isFollowingPost.
	 */
	private void requestToUnfollowComments(){
		Log.d("ActivityTip","requestToUnfollowComments");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);         
			try
			{
				if(unfollowCommentsCallback == null)
				{
					unfollowCommentsCallback = new SocialWebServiceManagerCallback(){
						public void requestComplete(Object obj, String reqType){
							requestsPerformed.remove(reqType);
							if(reqType.equalsIgnoreCase("unfollowPostWithID"))
							{  	
								loadingView.setVisibility(View.INVISIBLE);        
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
								String text = getString(R.string.comments_unfollow_successful_text);
								builder.setMessage(text);
								builder.setPositiveButton(R.string.dialog_delete_OK, null);
								AlertDialog dialog = builder.create();
								dialog.show();
								isFollowingPost = false;
								invalidateOptionsMenu();
							}
						}
						public void requestFailed(Object obj, String reqType){
							requestsPerformed.remove(reqType);
							if(reqType.equalsIgnoreCase("unfollowPostWithID"))
							{
								loadingView.setVisibility(View.INVISIBLE);
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
								String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
								builder.setMessage(text);
								builder.setPositiveButton(R.string.dialog_delete_OK, null);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}            
					};
				}

				// The post's id is used directly, so the post must be loaded.
				PerformNetworkRequest request = SocialWebServiceManager.unfollowPostWithID(post.getUniqueID(),unfollowCommentsCallback);
				requestsPerformed.put("unfollowPostWithID", request);
			}
			catch (UnsupportedEncodingException e)
			{
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	}

	/**
	 * Asks whether the user follows this post. The answer sets isFollowingPost, rebuilds the menu,
	 * and enables the right title-bar button only for an active account.
	 */
	private void getFollowStatusOfPost(){
		Log.d("ActivityTip","getFollowStatusOfPost");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);
			if(getFollowStatusCallback == null)
			{
				getFollowStatusCallback = new SocialWebServiceManagerCallback(){
					public void requestComplete(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("getFollowStatusForPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);
							// The response object is cast to Boolean, so the service must return
							// one for this request type.
							Boolean res = (Boolean)obj;
							isFollowingPost = res;
							invalidateOptionsMenu();
							Button rightButton = (Button)findViewById(R.id.button_right_item);
							if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
							{
								rightButton.setEnabled(true);
							}
							else
							{
								rightButton.setEnabled(false);
							}
						}
					}
					public void requestFailed(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("getFollowStatusForPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}            
				};
			}
			PerformNetworkRequest request = SocialWebServiceManager.getFollowStatusForPostWithID(post.getUniqueID(),getFollowStatusCallback);
			requestsPerformed.put("getFollowStatusForPostWithID", request);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	}

	/**
	 * Requests one page of comments after lastDate. The overlay is shown only for the first page;
	 * later pages are triggered by the adapter's load-more row.
	 */
	private void fetchCommentsforTip(){
		Log.d("ActivityTip","fetchCommentsforTip");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			if(isStartFetching)
			{
				loadingView.setVisibility(View.VISIBLE);
			}
			if(fetchCommentsTipCallback == null)
			{
				fetchCommentsTipCallback = new SocialWebServiceManagerCallback(){
					public void requestComplete(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("fetchCommentsForPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);

							if(obj!=null)
							{
								// The response is a map with "shouldLoadMore", "lastDate" and
								// "commentsArray", and all three must be present.
								Map<Object, Object> data = (Map<Object, Object>)obj;

								// For example, a first page of 20 comments with shouldLoadMore
								// true makes getCount return 21. Laying out row 20 then fetches
								// the next page from the new lastDate.
								boolean isMore = Boolean.parseBoolean(data.get("shouldLoadMore").toString());
								if(isMore)
									isFinalContents = false;
								else
									isFinalContents = true;

								// Old comments are cleared only when a first-page response
								// arrives, so a reload replaces the list and later pages append to
								// it.
								if(isStartFetching && commentsArray.size()>0)
								{
									commentsArray.clear();
								}

								lastDate =  (String)data.get("lastDate").toString();

								ArrayList<SocialComment> commentsTemp = (ArrayList<SocialComment>)data.get("commentsArray");
								commentsArray.addAll(commentsTemp);

								refreshCommentsListView();
							}
						}
					}
					public void requestFailed(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("fetchCommentsForPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);

							// On failure, isFinalContents is set to true, which removes the
							// load-more row, so laying the list out again does not send the same
							// failing request.
							isFinalContents = true;
							adapter.notifyDataSetChanged();

							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}            
				};
			}
			// The paging cursor is sent with the id; null lastDate asks for the first page.
			PerformNetworkRequest request = SocialWebServiceManager.fetchCommentsForPostWithID(post.getUniqueID(), lastDate, fetchCommentsTipCallback);
			requestsPerformed.put("fetchCommentsForPostWithID", request);
		}
		else
		{
			// No load-more row while offline, so a redraw does not ask again.
			isFinalContents = true;
			adapter.notifyDataSetChanged();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	}

	/**
	 * Loads the post when only an id or feed entry is known. The feed entry's source id is used
	 * before tipID.
	 */
	private void fetchTipForGivenId() 
	{
		Log.d("ActivityTip","fetchTipForGivenId");
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);

			String postID = tipFeed!=null?tipFeed.getSourceId():tipID;
			if(fetchPostIDCallback == null)
			{
				fetchPostIDCallback = new SocialWebServiceManagerCallback(){
					public void requestComplete(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("getPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);

							if(obj!=null)
							{
								// The post is stored before the three follow-up calls, because
								// each of them reads it.
								post = (SocialPost)obj;
								updateTipItem();
								getFollowStatusOfPost();
								fetchCommentsforTip();
							}
						}
					}
					public void requestFailed(Object obj, String reqType){
						requestsPerformed.remove(reqType);
						if(reqType.equalsIgnoreCase("getPostWithID"))
						{
							loadingView.setVisibility(View.INVISIBLE);

							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTip.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}	
					}            
				};
			}
			PerformNetworkRequest request =SocialWebServiceManager.getPostWithID(postID,fetchPostIDCallback);
			requestsPerformed.put("getPostWithID", request);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dialog = builder.create();
			dialog.show();  
		}
	}

	/**
	 * The row's tag is its adapter position, set in getView. Adapter positions do not count the
	 * list header, so the tag indexes commentsArray directly.
	 */
	final void loadConversationPage(View v)
	{
		int position = Integer.valueOf(v.getTag().toString());
		// The selected comment is handed to ActivityConversation, along with the back title when
		// one was given.
		SocialComment comment = (SocialComment)commentsArray.get(position); 
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putParcelable("selected_comment", comment);
		if(backTitle != null)
			b.putString("back_button_title", backTitle);
		i.putExtras(b);
		i.setClass(this, ActivityConversation.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
	}

	final void loadUserInfo(View v)
	{
		// The tag is the SocialUserProfile that getView stores on each comment's photo.
		SocialUserProfile user = (SocialUserProfile)v.getTag();
		Intent i = new Intent();
		i.putExtra("selected_user", user.getUniqueID());
		i.setClass(this, ActivityPublicProfile.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.present_in, R.anim.present_out); 
	}

	/**
	 * Links are dispatched by scheme, compared without case. Only http and https go to the browser, and
	 * any scheme not listed below opens a conversation screen with no id extra.
	 */
	public void loadLinkWithURL(Uri url){

		String scheme = url.getScheme();
		// For the internal schemes, the scheme-specific part is the target id; for example,
		// "Survey_Link:42" gives "42".
		String urlID = url.getSchemeSpecificPart();

		if(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
			// Web links go to whatever app handles ACTION_VIEW for that URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, url);

			this.startActivity(intent);
		}
		else if(scheme.equalsIgnoreCase("Survey_Link"))
		{	 
			Intent i = new Intent();
			i.putExtra("selected_survey_id", urlID);
			i.setClass(this, ActivitySurvey.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
		}
		else if(scheme.equalsIgnoreCase("Tip_Link"))
		{
			// A tip link opens a new instance of this screen with only an id, so that instance
			// loads the post through fetchTipForGivenId.
			Intent i = new Intent();
			i.putExtra("selected_tip_id", urlID);
			i.setClass(this, ActivityTip.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
		}
		else
		{
			//load conversation Link
			Intent i = new Intent(this,ActivityConversation.class);

			// The extra's name depends on the scheme. An unlisted scheme adds no extra.
			if(scheme.equalsIgnoreCase("Question_Link"))
				i.putExtra("selected_post_ID", urlID);
			else if(scheme.equalsIgnoreCase("Answer_Link"))
				i.putExtra("selected_answer_ID", urlID);
			else if(scheme.equalsIgnoreCase("Comment_Link"))
				i.putExtra("selected_comment_ID", urlID);
			else if(scheme.equalsIgnoreCase("Conversation_Link"))
				i.putExtra("selected_conversation_ID", urlID);

			this.startActivity(i);
			this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
		}
	}

	/**
	 * Holds the activity weakly, so a queued link message does not keep a finished screen alive;
	 * if the activity is gone, the message is dropped.
	 */
	private static class ClickHandler extends Handler 
	{
		private final WeakReference<ActivityTip> weakRefActivity; 
		public  ClickHandler(ActivityTip activity) 
		{
			this.weakRefActivity = new WeakReference<ActivityTip>(activity);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			if(msg!=null)
			{
				// msg.obj must be the tapped link's Uri, as put there by the link spans built in
				// UtilitiesHelper.
				Uri keyURL = (Uri)msg.obj;  
				ActivityTip tipActivity = weakRefActivity.get();
				if(tipActivity!=null)
				{
					tipActivity.loadLinkWithURL(keyURL);
				}
			}
		}
	}
	/**
	 * Rows 0 to size-1 show comments, and row size is the load-more row while more pages exist.
	 * The adapter is static with a weak reference, so it does not hold the activity strongly.
	 */
	public static class postAdapter extends BaseAdapter
	{

		private final WeakReference<ActivityTip> parentWeakReference;
		public postAdapter(ActivityTip tip)
		{
			parentWeakReference = new WeakReference<ActivityTip>(tip);
		}
		@Override
		public int getCount() {
			ActivityTip tip = parentWeakReference.get();

			int size = tip.commentsArray.size();
			// One extra row for the "load more" item while more comments exist
			return(size +(tip.isFinalContents?0:1));

		}

		@Override
		public Object getItem(int position) {
			ActivityTip tip = parentWeakReference.get();

			// The load-more position has no item, so it returns null.
			return (position>=tip.commentsArray.size())?null:tip.commentsArray.get(position);

		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row returns 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ActivityTip tip = parentWeakReference.get();
			View currentRowView = convertView;

			// Only the row just past the last loaded comment is the load-more row, and getCount
			// adds it only while isFinalContents is false. Binding that row starts the next page
			// fetch, so the request is sent when the list lays this row out and no comment fetch is
			// pending.
			if((tip.commentsArray.size()>0)&&(position==tip.commentsArray.size()))
			{
				// The load-more row is inflated fresh each time with a null tag. The tag check
				// below then never reuses it as a comment row.
				LayoutInflater inflater = LayoutInflater.from(tip);
				currentRowView = inflater.inflate(R.layout.list_item_loading, null);
				currentRowView.setTag(null);

				if(!tip.requestsPerformed.containsKey("fetchCommentsForPostWithID"))
				{
					// Clearing isStartFetching makes the response append to the list and skips the
					// overlay.
					tip.isStartFetching = false;
					tip.fetchCommentsforTip();
				}

			}
			else 
			{
				// A recycled view is reused only if its tag is set, which marks a comment row; a
				// load-more row or no view at all leads to a fresh inflate.
				if ((currentRowView == null)||(currentRowView.getTag()==null)) 
				{
					LayoutInflater inflater = LayoutInflater.from(tip);
					currentRowView = inflater.inflate(R.layout.list_item_comment, null);
				}

				final View selectedView = currentRowView;

				RelativeLayout l = (RelativeLayout)currentRowView.findViewById(R.id.layout_parent);

				// Row backgrounds make the rows look like one card. With several comments, only
				// the last row gets the bottom piece, and only once no pages remain. For example,
				// 3 comments with no more pages give middle, middle, bottom; with more pages all
				// three are middle. A single comment always gets the bottom piece.
				if(tip.commentsArray.size()>1)
				{
					if(position == tip.commentsArray.size()-1 && tip.isFinalContents)
					{

						l.setBackgroundResource(R.drawable.bg_feed_bottom);
					}
					else
					{
						l.setBackgroundResource(R.drawable.bg_feed_middle);
					}
				}
				else
				{
					l.setBackgroundResource(R.drawable.bg_feed_bottom);
				}
				l.invalidate();
				// The comment is taken by adapter position, which is below the list size in this
				// branch.
				SocialComment comment = (SocialComment)tip.commentsArray.get(position);

				if(comment!= null){


					SmartImageView imageV = (SmartImageView)currentRowView.findViewById(R.id.imageButton_profile);
					imageV.setImageUrl(comment.getUserInfo().getPhotoURLString());
					// The photo's tag holds the profile that loadUserInfo opens.
					imageV.setTag(comment.getUserInfo());
					imageV.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							tip.loadUserInfo(v);
						}});

					TextView nameTextView = (TextView)currentRowView.findViewById(R.id.textView_username);
					nameTextView.setText(comment.getUserInfo().getDisplayName());

					TextView messageTextView = (TextView)currentRowView.findViewById(R.id.textView_feed_message);

					if(comment.getIncludedLinks()!=null && comment.getIncludedLinks().size()>0)
					{
						// Comment links use the same formatting and handler as the header message.
						SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(comment.getContent(), comment.getIncludedLinks(),tip.myClickHandler);
						messageTextView.setText(formattedMessage);
						messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else
					{
						messageTextView.setText(comment.getContent());
					}

					// A tap outside any link acts as a tap on the row
					messageTextView.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								// The press state goes on the whole row, so the row highlights
								// while the text is touched.
								selectedView.setPressed(true);
								return false;
							}
							else if(event.getAction()==MotionEvent.ACTION_UP)
							{	
								boolean isClickingURL = false;
								TextView messageTV = (TextView)view;
								URLSpan[] links = messageTV.getUrls();

								Layout layout = messageTV.getLayout();
								if(links != null && links.length > 0)
								{
									android.text.SpannableString messageString = (SpannableString)messageTV.getText();
									isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString,layout, links, event);
								}

								// Links are hit-tested against this row's comment text.
								boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(layout, event,comment.getContent());
								if(isClickingURL || isClickingLink)
								{    	 	
									return false;    	              	 	
								}
								else{

									// A touch that is not on a link opens the conversation, like a
									// tap elsewhere on the row.
									selectedView.performClick();
									selectedView.setPressed(false);
									return true;
								}

							}
							return false;
						}
					});

					SmartImageView mediaImageView = (SmartImageView)currentRowView.findViewById(R.id.imageview_preview_for_feed);
					// Recycled rows may still hold another comment's picture, so it is cleared
					// before media visibility is decided.
					mediaImageView.setImageUrl(null);
					View mediaImageBg = currentRowView.findViewById(R.id.imageview_preview_for_feed_background);

					mediaImageView.setVisibility(View.GONE);
					mediaImageBg.setVisibility(View.GONE);


					if(comment.hasMediaItem())
					{
						// Comment rows use the small image.
						mediaImageView.setImageUrl(comment.getSmallImageURLString());
						mediaImageView.setTag(comment);
						mediaImageView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {}});

						mediaImageView.setVisibility(View.VISIBLE);
						mediaImageBg.setVisibility(View.VISIBLE);
					}

					TextView timeTextView = (TextView)currentRowView.findViewById(R.id.textView_created_time);
					String date = UtilitiesHelper.shortened_displayTimeFromTime(comment.getCreatedDate());
					timeTextView.setText(date);
				}
				// The position tag is set after binding. loadConversationPage reads it, and it
				// also marks the view as a reusable comment row.
				currentRowView.setTag(position);

				currentRowView.setOnClickListener((new View.OnClickListener(){
					@Override
					public void onClick(View v) {tip.loadConversationPage(v);}}));

				currentRowView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves long presses unconsumed.
						return false;
					}
				});

			}
			return currentRowView;
		} 

	}



}
