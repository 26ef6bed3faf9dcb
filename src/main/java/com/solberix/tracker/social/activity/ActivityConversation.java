/*
 * Shows one discussion thread: an origin item (a post, an answer, a comment or a feed entry) on
 * the first row, followed by its conversation replies. The signed-in user can reply with text, a
 * link or a photo, and can vote, edit, delete, report and mark the thread answered. Every server
 * call goes through SocialWebServiceManager with one shared callback that dispatches on a
 * request-type key, and each pending request is stored in a map under that same key so onStop can
 * cancel it. When the origin arrives only as an ID or a feed entry it is fetched first and its
 * replies after it, while replies from other users arrive as "conversation-create" events on a
 * Pusher channel joined in onResume and left in onPause. A photo reply is uploaded to S3 in three
 * passes before the reply itself is sent, and the options menu is chosen by mode flags that a tap
 * sets just before the menu is reopened.
 */
package com.solberix.tracker.social.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.ImageFileContentProvider;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.social.activity.SocialFeed.PTFEED_CONTENT_TYPE;
import com.solberix.tracker.social.activity.SocialPost.PTPOST_TYPE;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.S3ImageUploader;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChannelEventListener so that the Pusher channel joined in joinRoom can deliver
 * "conversation-create" events to onEvent, and subscription success to onSubscriptionSucceeded.
 */
public class ActivityConversation extends SuperActivity implements ChannelEventListener {
	
	/**
	 * The origin item. Throughout the class the answer takes precedence over the comment, and the
	 * post counts as the origin only when both answer and comment are null. When the origin is an
	 * answer or a comment, post holds its parent post and is shown in the header.
	 */
	private SocialPost post;
	private SocialAnswer answer;
	private SocialComment comment;
	private SocialFeed feed;
	/**
	 * Origin IDs used when the intent carries only an ID, as the links built by loadLinkWithURL
	 * do. updateUI fetches the origin by ID first, and joinRoom and leaveRoom prefer these IDs
	 * over the objects.
	 */
	private String postID;
	private String answerID;
	private String commentID;
	/**
	 * When set, scrollToConversation scrolls to the reply with this unique ID after a vote on the
	 * origin item.
	 */
	private String conversationID;
	/**
	 * Non-null only after joinRoom has subscribed while Pusher was connected. leaveRoom clears it
	 * again when it unsubscribes.
	 */
	private Channel channel;
	
	private View loadingView;
	private View closedView;
	private View headerView;
	private TextView loadingTextView;
	private TextView addConversationEditText;
	
	private postAdapter adapter;
	/**
	 * Replies in display order. The adapter shows the origin item at list position 0, so the reply
	 * at position p is element p-1. For example, a tap on position 3 reads index 2.
	 */
	private ArrayList<SocialConversation> conversationsArray;
	/**
	 * Replaced wholesale by each blocked-users response. addConversation checks the current user
	 * against it before sending a reply.
	 */
	private ArrayList<String> blockedUserIds;
	
	private ListView postListView;
	/**
	 * The feed item returned by the link picker. Its link text is appended to the reply being
	 * typed.
	 */
	private SocialFeed feedLinked; 
	
	/**
	 * Photo upload state. uniqueName is shared by all three upload passes of one photo, imageType
	 * is the pass currently running (0, 1 or 2), and mediaInfo holds the name and file size from
	 * pass 0, which are sent with the reply.
	 */
	private String uniqueName;
	private int imageType;
	private Map<String, String> mediaInfo;
	
	/**
	 * When true, onResume reloads everything through updateUI. The photo and editor flows set it
	 * to false so that returning from those screens keeps the list as it is, and onResume sets it
	 * back to true afterwards.
	 */
	private boolean shouldUpdateValues;
	/**
	 * Set only after a state restore. The next onResume then redraws from restored data without
	 * any network call.
	 */
	private boolean shouldUpdateViewsOnly;
	/**
	 * Mode flags that select the options menu. onCreateOptionsMenu checks loadMore first, then
	 * deleteItem, then addPhotoOrLink, and onOptionsItemSelected clears the flag it acted on so
	 * the next menu is the default one.
	 */
	private boolean deleteItem;
	private boolean subscribedToChannel;
	/**
	 * While true and no replies are loaded yet, the adapter adds a loading row under the origin
	 * item. It is cleared when a fetch of the replies or of the origin item finishes.
	 */
	private boolean isFetchingConversations;
	/**
	 * While true, showHideInputField keeps the reply field hidden. updateUI sets it and
	 * refreshConversationsListView clears it.
	 */
	private boolean isFetching;
	private boolean loadMore;
	/**
	 * The list position taken from the tag of the tapped row button. 0 means the origin item, n ≥
	 * 1 means conversationsArray element n-1, and -1 means nothing has been tapped yet.
	 */
	private int selectedRowPosition;
	private boolean addPhotoOrLink;
	/**
	 * Request codes that let onActivityResult tell the camera, the gallery and the image editor
	 * apart.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int PHOTOLIBRARY_REQUEST = 2888;
	private static final int EDITIMAGE_REQUEST = 3888;
	/**
	 * The edited photo waiting to be sent. Whether it is null decides whether addConversation
	 * uploads first and whether the photo menu items are offered.
	 */
	private Bitmap croppedBitmap;
	
	/**
	 * Used by HandlerForS3 to post a dialog back to the main thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Pending requests keyed by request type. A second request of the same type replaces the entry
	 * for the first. The callback removes an entry when its response arrives, and onStop cancels
	 * whatever is still present.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Built lazily by getServiceCallback and dropped in onPause.
	 */
	private SocialWebServiceManagerCallback serviceCallback;
	
	/**
	 * Highlights the send button while the reply field has text and greys it when the field is
	 * empty. The button is looked up on every change and skipped if it is not found.
	 */
	private TextWatcher addConversationTextWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			Button sendButton = (Button) findViewById(R.id.button_send);
			if(sendButton!=null){
				if(addConversationEditText!=null && addConversationEditText.length()>0){
					sendButton.setTextColor(Color.rgb(27, 138, 170));
				}
				else{
					sendButton.setTextColor(Color.GRAY);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * Listens for the user-state broadcast registered in onResume. Only broadcasts without a
	 * "message" extra are handled. These redo the full load if one is due, then re-enable the
	 * input and join the channel, for example once a login that was still connecting completes.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  String message = intent.getStringExtra("message");
	      if( (message==null) ){
	    	  if(shouldUpdateValues){
	    		  Log.d("mMessageReceiver", "onReceive->"+shouldUpdateValues);
		    	  updateUI();
	    	  }
	    	  updateInputControls();
	    	  joinRoom();
	      }
	  }
	};
	
	/**
	 * Reads the origin from the intent, then lets any saved state override it, builds the list
	 * with an optional header, and sets up the reply field. Loading itself starts in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		
		// Defaults for a fresh start. A restore below replaces them.
		shouldUpdateViewsOnly = false;
		deleteItem = false;
		selectedRowPosition = -1;
		subscribedToChannel = false;
		isFetchingConversations = false;
		addPhotoOrLink = false;
		channel = null;
		croppedBitmap = null;
		shouldUpdateValues = true;
		
		this.conversationsArray = new ArrayList<SocialConversation>();
		this.blockedUserIds = new ArrayList<String>();
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		
		// The intent may carry a full object, a bare ID, or a feed entry. The rest of the class
		// tests these in the precedence order described at the fields.
		Bundle b = getIntent().getExtras();
		if(b != null){
			this.post = (SocialPost) b.getParcelable("selected_post");
			Log.d("conversation", "post->\n"+this.post);
			this.answer = (SocialAnswer) b.getParcelable("selected_answer");
			this.comment = (SocialComment) b.getParcelable("selected_comment");
			this.feed = (SocialFeed) b.getParcelable("selected_feed");
			this.answerID = b.getString("selected_answer_ID");
			this.commentID = b.getString("selected_comment_ID");
			this.postID = b.getString("selected_post_ID");
			this.conversationID = b.getString("selected_conversation_ID");
			
			String backTitle = b.getString("back_button_title");
			
			// The back button shows the caller's screen title when one is passed in.
			Button backButton = (Button) findViewById(R.id.button_conversation_cancel);
			if(backTitle!=null){
				backButton.setText(backTitle);
			}
		}
		
		// A restored instance reuses the saved replies and blocked list. It asks onResume for a
		// redraw only (shouldUpdateViewsOnly true, shouldUpdateValues false), so no network call
		// repeats.
		if(savedInstanceState != null){
			Log.d("onCreate", "savedInstanceState not null");
			
			this.deleteItem = savedInstanceState.getBoolean("deleteItem");
			this.subscribedToChannel = savedInstanceState.getBoolean("subscribedToChannel");
			this.isFetchingConversations = savedInstanceState.getBoolean("isFetchingConversations");
			this.addPhotoOrLink = savedInstanceState.getBoolean("addPhotoOrLink");
			this.selectedRowPosition=savedInstanceState.getInt("selectedRowPosition");
			this.croppedBitmap = (Bitmap) savedInstanceState.getParcelable("croppedBitmap");
			
			this.post = (SocialPost) savedInstanceState.getParcelable("post");
			this.answer = (SocialAnswer) savedInstanceState.getParcelable("answer");
			this.comment = (SocialComment) savedInstanceState.getParcelable("comment");
			this.feed = (SocialFeed) savedInstanceState.getParcelable("feed");
			this.answerID = savedInstanceState.getString("answerID");
			this.commentID = savedInstanceState.getString("commentID");
			this.postID = savedInstanceState.getString("postID");
			this.conversationID = savedInstanceState.getString("conversationID");
			
			// These unchecked casts rely on onSaveInstanceState having stored ArrayLists under the
			// same keys.
			this.conversationsArray = (ArrayList<SocialConversation>) savedInstanceState.getSerializable("conversationsArray");	
			this.blockedUserIds = (ArrayList<String>) savedInstanceState.getSerializable("blockedUserIds");
			this.shouldUpdateViewsOnly = true;
			this.shouldUpdateValues = false;
		}
		
		this.adapter = new postAdapter();
		
		this.postListView = (ListView) findViewById(R.id.listview_conversation_page);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		this.headerView = inflater.inflate(R.layout.view_conversation_header, null);
		// A tap on the header opens the parent post, but loadOriginPost only acts on surveys and
		// tips.
		this.headerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOriginPost(v);
			}
		});
		// The header is added only when the origin is an answer or a comment, whether it comes
		// from a feed entry or an ID, because it then shows the parent post's title. It stays
		// hidden until updateHeader fills it. Note the grouping: the feed test is one operand, and
		// answerID or commentID alone also qualify.
		if(this.feed!=null && (this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE
				|| this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) || this.answerID!=null
				|| this.commentID!=null){
			this.headerView.setVisibility(View.GONE);
			this.postListView.addHeaderView(this.headerView);
			this.postListView.setHeaderDividersEnabled(false);
		}
		// The header must be added before the adapter is set. Older platform versions reject
		// addHeaderView after setAdapter.
		this.postListView.setAdapter(this.adapter);
		
		this.closedView = findViewById(R.id.include_conversation_closed);
		
		// The reply field stays hidden until updateInputControls finds a signed-in user and no
		// fetch in progress.
		RelativeLayout inputLayout = (RelativeLayout) findViewById(R.id.layout_input_field);
		inputLayout.setVisibility(View.GONE);
		
		this.addConversationEditText = (EditText) findViewById(R.id.editText_add_conversation);
		// Allows multi-line replies up to five visible lines.
		this.addConversationEditText.setSingleLine(false);
		this.addConversationEditText.setMaxLines(5);
		// Sends on the IME send action or on an Enter key event. The event is null for plain IME
		// actions, hence the null check.
		this.addConversationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEND || ((event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
		        	addConversation();
		            handled = true;
		        }
		        return handled;
		    }
		});
		// Before the field takes focus, users without a first name or a positive age are sent to
		// complete their profile. Returning true consumes the touch so the keyboard never opens.
		// With no user info the touch passes through.
		this.addConversationEditText.setOnTouchListener(new OnTouchListener() {
			@Override
	        public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					SocialUserProfile user = SocialEngine.userInfo;
					if(user!=null){
						if(user.getFirstName()==null || user.getFirstName().isEmpty()){
							showCompleteProfileAlert();
							return true;
						}
						else if(user.getAge()<=0){
							showCompleteProfileAgeAlert();
							return true;
						}
					}
				}
				return false;
			}
		});
		this.addConversationEditText.addTextChangedListener(this.addConversationTextWatcher);
		
		// The overlay consumes every touch while visible, so rows and buttons beneath it cannot be
		// tapped during a request.
		this.loadingView = findViewById(R.id.layout_loading);
		this.loadingView.setOnTouchListener(new OnTouchListener() {
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
	           return true;
	        }
	    });
		this.loadingView.setVisibility(View.INVISIBLE);
		this.loadingTextView = (TextView) findViewById(R.id.textView_loading);
	}
	
	/**
	 * Re-registers the state receiver, then either redraws restored data or reloads, and always
	 * rejoins the live channel because onPause leaves it.
	 */
	public void onResume(){
		super.onResume();
		applySkin();
		// Paired with the unregister in onPause, so the receiver is active only while this screen
		// is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
		
		if(this.shouldUpdateViewsOnly){
			Log.d("onResume", "shouldUpdateViewsOnly->"+this.shouldUpdateViewsOnly);
			this.shouldUpdateViewsOnly = false;
			// Redraw order: closed banner, list, input, and then the header when the origin is an
			// answer or comment known by ID.
			updateUIWithClosedStatus();
			refreshConversationsListView();
			updateInputControls();
			if(this.answerID!=null || this.commentID!=null){
				updateHeader();
			}
		}
		else if(this.shouldUpdateValues){
			Log.d("onResume", "shouldUpdateValues->"+this.shouldUpdateValues);
			updateUI();
		}
		// A photo's flow and a restore skip this one reload only.
		this.shouldUpdateValues = true;
		// Shows the preview of a photo returned by the editor, or hides it when croppedBitmap is
		// null.
		hideShowPhotoPreview();
		joinRoom();
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	/**
	 * Cancels every request still pending so that no response arrives after the screen is gone.
	 * The values are copied into a list because cancelNetworkRequest takes a list.
	 */
	@Override
	public void onStop(){
		super.onStop();
		if(requestsPerformed.size()>0){
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		
		setBackgroundById(R.id.layout_conversation_titlebar);
		setBackgroundById(R.id.button_conversation_cancel);
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	/**
	 * The menu is rebuilt on each open (callers invalidate first), so its contents follow
	 * whichever mode flag is set at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if(loadMore){
        	inflater.inflate(R.layout.menu_survey_loadmore, menu);
        }
        else if(this.deleteItem){
        	inflater.inflate(R.layout.menu_delete_item_setting, menu);
        }
        else if(this.addPhotoOrLink){
        	inflater.inflate(R.layout.menu_conversation_add, menu);
        	MenuItem cameraRollItem = menu.findItem(R.id.item_add_photo_cameraroll);
        	MenuItem cameraItem = menu.findItem(R.id.item_add_photo_cameradevice);
        	
        	// Once a photo is attached, only the link item stays available, so a reply carries at
        	// most one photo.
        	if(croppedBitmap!=null){
            	cameraRollItem.setVisible(false);
            	cameraRollItem.setEnabled(false);
            	cameraItem.setVisible(false);
            	cameraItem.setEnabled(false);
            }
            else{
            	cameraRollItem.setVisible(true);
            	cameraRollItem.setEnabled(true);
            	cameraItem.setVisible(true);
            	cameraItem.setEnabled(true);
            }
        	
        }
        else{
	        // The owner of the origin item gets the menu with the mark item. Its item at index 1
	        // is retitled to mark or unmark, depending on the current state.
	        String sID = getUserIDOfPost();
	        if(isCurrentUser(sID)){
	        	inflater.inflate(R.layout.menu_conversation_withmark_settings, menu);
	        	MenuItem item = menu.getItem(1);
	        	item.setTitle(getAnsweredMenuItemString());
	        }
	        else{
	        	inflater.inflate(R.layout.menu_conversation_settings, menu);
	        }
        }
        return true;
    }
	/**
	 * Always returns true. Each mode branch clears its flag first, so a dismissed or unrelated
	 * choice still returns the menu to the default mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(loadMore){
			loadMore = false;
			if (item.getItemId() == R.id.item_report_abuse) {
				reportAbuse();
	    	}
			else{
				closeOptionsMenu();
			}
		}
		else if(this.deleteItem){
			this.deleteItem = false;
			 if (item.getItemId() == R.id.item_delete_item) {
				deletePost();
	    	}
			else{
				closeOptionsMenu();
			}
		}
		else if(this.addPhotoOrLink){
			this.addPhotoOrLink = false;
			if (item.getItemId() == R.id.item_add_helpful_link) {
				addHelpfulLink();
	    	}
			else if(croppedBitmap==null){
				if (item.getItemId() == R.id.item_add_photo_cameradevice) {
					addPhoto(false);
		    	}
				else{
					addPhoto(true);
				}
			}
		}
		else{
			String sID = getUserIDOfPost();
	        if(isCurrentUser(sID)){
	        	if (item.getItemId() == R.id.item_follow_chat) {
	        		requestToFollowChat();
				}
	        	else if (item.getItemId() == R.id.item_mark_post) {
	        		// The mark item toggles: an answered thread is unmarked, anything else is
	        		// marked.
	        		if(isConversationAnswered()){
	        			markAsUnanswered();
	        		}
	        		else{
	        			markAsAnswered();
	        		}
				}
	        	else if(item.getItemId() == R.id.item_go_end){
	        		scrollToEndOfChat();
				}
	        	else{
					closeOptionsMenu();
				}
	        }
	        else{
	        	if (item.getItemId() == R.id.item_follow_chat) {
	        		requestToFollowChat();
				}
	        	else if(item.getItemId() == R.id.item_go_end){
	        		scrollToEndOfChat();
				}
	        	else{
					closeOptionsMenu();
				}
	        }
		}
	    return true;
	}
	
	/**
	 * Dropping the callback makes getServiceCallback build a new one for later requests. Requests
	 * already sent keep the callback they were given. leaveRoom runs before super.onPause so the
	 * leave request and unsubscribe happen while the activity is still active.
	 */
	public void onPause(){
		this.serviceCallback = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mMessageReceiver);
		leaveRoom();
		super.onPause();
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result codes 1100 and 1003 are checked independently of the request code. An editor
		// result replaces the origin item, or the conversation row that was edited.
		if(resultCode==1100){
			String itemType = (String) data.getExtras().getSerializable("item_type");
			if(itemType.equalsIgnoreCase("answer_type")){
				this.answer = (SocialAnswer) data.getExtras().getParcelable("result");
			}
			else if(itemType.equalsIgnoreCase("comment_type")){
				this.comment = (SocialComment) data.getExtras().getParcelable("result");
			}
			else if(itemType.equalsIgnoreCase("standard_type")){
				this.post = (SocialPost) data.getExtras().getParcelable("result");
			}
			else if(itemType.startsWith("conversation_")){
				// Replaces the edited reply in place. editPost was opened from list position
				// selectedRowPosition, so for example position 2 overwrites index 1.
				this.conversationsArray.set(this.selectedRowPosition-1, (SocialConversation) data.getExtras().getParcelable("result"));
			}
		}
		if(resultCode==1003){
			// The picked item's link text is appended after a space to whatever is already typed.
			this.feedLinked = (SocialFeed)data.getExtras().getParcelable("feed_linked");
			String newPostText = this.addConversationEditText.getText().toString();
			newPostText = newPostText+" "+UtilitiesHelper.getLinkStringFromFeed(this.feedLinked);
			this.addConversationEditText.setText(newPostText);
		}
		// The camera writes through the content-provider URI passed in addPhoto. If the file under
		// getFilesDir exists its path is used; otherwise the returned URI is resolved through the
		// MediaStore DATA column. Any exception only prints a stack trace, and the editor then
		// does not open.
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			String path = null;
			try{
				File out = new File(getFilesDir(), "selectedNewImage.jpg");
				if(out.exists()){
					path = out.getAbsolutePath();
				}
				else if(data!=null){
					Uri chosenImageUri = data.getData();
					ContentResolver cr = ApplicationPeriodTrackerLite.getInstance().getBaseContext().getContentResolver();
					String[] projection = { MediaStore.MediaColumns.DATA };
					Cursor cursor = cr.query(chosenImageUri, projection, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					cursor.moveToFirst();	
					path = cursor.getString(column_index);
					cursor.close();
				}
				// Prevents the onResume that follows this result from reloading the thread while
				// the user moves on to the image editor.
				shouldUpdateValues = false;
				loadImageEditor(path);
			}
			catch(Exception e){
				e.printStackTrace();
			}
	    }
		// Resolves the picked image's file path through the MediaStore DATA column and opens it in
		// the editor. Failures are ignored silently.
		if (requestCode == PHOTOLIBRARY_REQUEST && resultCode == Activity.RESULT_OK) {
			try{
				if(data!=null){
		    		Uri chosenImageUri = data.getData();
		    		if(chosenImageUri!=null){
			    		ContentResolver cr = ApplicationPeriodTrackerLite.getInstance().getBaseContext().getContentResolver();
						String[] projection = { MediaStore.MediaColumns.DATA };
						Cursor cursor = cr.query(chosenImageUri, projection, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						cursor.moveToFirst();	
						String path = cursor.getString(column_index);
						cursor.close();
						shouldUpdateValues = false;
						loadImageEditor(path);
		    		}
		    	}
			}
			catch(Exception e){
			}
		}
		// The editor hands over its bitmap through a static field, which is cleared straight after
		// the handoff. Both outcomes set shouldUpdateValues to false, so the onResume after the
		// editor shows the preview without reloading.
		if(requestCode == EDITIMAGE_REQUEST && resultCode == Activity.RESULT_OK){
			croppedBitmap = UtilitiesHelper.croppedBitmap;
			UtilitiesHelper.croppedBitmap=null;
			this.shouldUpdateValues = false;
			Log.d("onActivityResult", "shouldUpdateValues->"+this.shouldUpdateValues);
		}
		else if(requestCode == EDITIMAGE_REQUEST && resultCode == Activity.RESULT_CANCELED){
			croppedBitmap = null;
			this.shouldUpdateValues = false;
			Log.d("onActivityResult", "shouldUpdateValues->"+this.shouldUpdateValues);
		}
	}
	
	/**
	 * Null origin fields and IDs are skipped. onCreate then reads null for the missing keys, which
	 * matches their unset value.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putBoolean("deleteItem", this.deleteItem);
		savedInstanceState.putBoolean("subscribedToChannel", this.subscribedToChannel);
		savedInstanceState.putBoolean("isFetchingConversations", this.isFetchingConversations);
		savedInstanceState.putBoolean("addPhotoOrLink", this.addPhotoOrLink);
		savedInstanceState.putBoolean("shouldUpdateViewsOnly", this.shouldUpdateViewsOnly);
		savedInstanceState.putInt("selectedRowPosition", this.selectedRowPosition);
		
		if(this.croppedBitmap!=null){
			savedInstanceState.putParcelable("croppedBitmap", this.croppedBitmap);
		}
		if(this.post!=null){
			savedInstanceState.putParcelable("post", this.post);
		}
		if(this.answer!=null){
			savedInstanceState.putParcelable("answer", this.answer);
		}
		if(this.comment!=null){
			savedInstanceState.putParcelable("comment", this.comment);
		}
		if(this.feed!=null){
			savedInstanceState.putParcelable("feed", this.feed);
		}
		if(this.answerID!=null){
			savedInstanceState.putString("answerID", this.answerID);
		}
		if(this.commentID!=null){
			savedInstanceState.putString("commentID", this.commentID);
		}
		if(this.postID!=null){
			savedInstanceState.putString("postID", this.postID);
		}
		if(this.conversationID!=null){
			savedInstanceState.putString("conversationID", this.conversationID);
		}
		
		savedInstanceState.putSerializable("conversationsArray", this.conversationsArray);	
		savedInstanceState.putSerializable("blockedUserIds", this.blockedUserIds);
	}
	
	public void backClick(View v){
    	onBackPressed();
    }
	/**
	 * Rebuilds the menu before opening it, so the current mode flags decide its contents.
	 */
	public void rightClick(View v){
    	invalidateOptionsMenu();
    	openOptionsMenu();
    }
	public void onClickSend(View v){
		addConversation();
	}
	public void onClickFAQ(View v){
		Intent i = new Intent(this, ActivityClosedPostsFAQ.class);
		
		startActivity(i);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	public void showLoginSignup(View v){
		Intent intent = new Intent(this, ActivitySignupLogin.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	/**
	 * Switches the menu to the add mode (link, camera, gallery) and opens it.
	 */
	public void onClickAdd(View v){
		this.addPhotoOrLink = true;
		invalidateOptionsMenu();
    	openOptionsMenu();
	}
	
	/**
	 * Handles the first row button. On the origin row it uses the origin item, and on other rows
	 * it uses reply selectedRowPosition-1. The author of the item is sent to the editor; anyone
	 * else casts a helpful vote. Inactive accounts get a notice, and users who are not signed in
	 * go to signup.
	 */
	public void helpfulTapped(View v){
    	Log.d("ActivityConversation", "helpfulTapped");
    	
    	this.selectedRowPosition = Integer.valueOf(v.getTag().toString());
    	
    	if(SocialEngine.getStatus()==SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE){
    		SocialUserProfile user = SocialEngine.userInfo;
    		if(user.getFirstName()!=null && !user.getFirstName().isEmpty()){
	    		if(user.getAge()<=0){
	    			showCompleteProfileAgeAlert();
	    		}
	    		else{
			    	String itemID = null;
			    	String sID = null;
			    	// Stays "conversation" for reply rows. addHelpfulVote routes on the substring
			    	// of this value.
			    	String type = "conversation";
			    	
			    	// Row 0 follows the origin precedence: a bare post, otherwise the answer,
			    	// otherwise the comment.
			    	if(this.selectedRowPosition==0){
			    		if(this.post!=null && this.answer==null && this.comment==null){
			    			sID = this.post.getUserInfo().getUniqueID();
			    			itemID = this.post.getUniqueID();
			    			type = "post";
			    		}
			    		else if(this.answer!=null){
			    			sID = this.answer.getUserInfo().getUniqueID();
			    			itemID = this.answer.getUniqueID();
			    			type = "answer";
				    	}
				    	else if(this.comment!=null){
				    		sID = this.comment.getUserInfo().getUniqueID();
				    		itemID = this.comment.getUniqueID();
				    		type = "comment";
				    	}
			    	}
			    	else{
			    		SocialConversation conv = this.conversationsArray.get(this.selectedRowPosition-1);
			    		sID = conv.getUserID();
			    		itemID = conv.getUniqueID();
			    		
			    	}
			    	
			    	if(isCurrentUser(sID)){
			    		editPost();
				    }
				    else{
				    	addHelpfulVote(true, itemID, type);
				    }
	    		}
    		}
    		else{
    			showCompleteProfileAlert();
    		}
    	}
    	else if(SocialEngine.getStatus()==SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE){
    		// Both buttons have no action. The dialog only informs.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(getString(R.string.dialog_inactive_account_text));
    		builder.setPositiveButton(R.string.dialog_delete_OK, null);
    		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
    		builder.setCancelable(true);
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
    	else{
    		Intent intent = new Intent(this, ActivitySignupLogin.class);
    		startActivity(intent);
    		overridePendingTransition(R.anim.present_in, R.anim.present_out);
    	}
    }
	
	/**
	 * Handles the second row button. For the author of the item it opens the delete menu; for
	 * anyone else it casts a vote with helpful set to false. The account checks match
	 * helpfulTapped.
	 */
	public void voteTapped(View v){
		Log.d("ActivityConversation", "voteTapped");
    	
    	this.selectedRowPosition = Integer.valueOf(v.getTag().toString());
    	
    	if(SocialEngine.getStatus()==SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE){
    		SocialUserProfile user = SocialEngine.userInfo;
    		if(user.getFirstName()!=null && !user.getFirstName().isEmpty()){
	    		if(user.getAge()<=0){
	    			showCompleteProfileAgeAlert();
	    		}
	    		else{
			    	String sID = null;
			    	String itemID = null;
			    	String type = "conversation";
			    	
			    	// The answer is tested before the post here, but a post alone qualifies only
			    	// when answer and comment are null, so the outcome matches helpfulTapped.
			    	if(this.selectedRowPosition==0){
			    		if(this.answer!=null){
			    			sID = this.answer.getUserInfo().getUniqueID();
			    			itemID = this.answer.getUniqueID();
			    			type = "answer";
				    	}
				    	else if(this.comment!=null){
				    		sID = this.comment.getUserInfo().getUniqueID();
				    		itemID = this.comment.getUniqueID();
				    		type = "comment";
				    	}
			    		else if(this.post!=null && this.answer==null && this.comment==null){
			    			sID = this.post.getUserInfo().getUniqueID();
			    			itemID = this.post.getUniqueID();
			    			type = "post";
			    		}
			    	}
			    	else{
			    		SocialConversation conv = this.conversationsArray.get(this.selectedRowPosition-1);
			    		sID = conv.getUserID();
			    		itemID = conv.getUniqueID();
			    	}
			    	
			    	if(isCurrentUser(sID)){
			    		// Puts the menu into delete mode. The deletion itself happens only when
			    		// the user picks the delete item.
			    		this.deleteItem = true;
			    		invalidateOptionsMenu();
			    		openOptionsMenu();
				    }
				    else{
				    	addHelpfulVote(false, itemID, type);
				    }
	    		}
    		}
    		else{
    			showCompleteProfileAlert();
    		}
    	}
    	else if(SocialEngine.getStatus()==SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(getString(R.string.dialog_inactive_account_text));
    		builder.setPositiveButton(R.string.dialog_delete_OK, null);
    		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
    		builder.setCancelable(true);
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
    	else{
    		Intent intent = new Intent(this, ActivitySignupLogin.class);
    		startActivity(intent);
    		overridePendingTransition(R.anim.present_in, R.anim.present_out);
    	}
    }
	
	/**
	 * Opens the menu in report mode for the tapped row. reportAbuse reads selectedRowPosition when
	 * the item is chosen.
	 */
	public void moreTapped(View v){
		this.selectedRowPosition = Integer.valueOf(v.getTag().toString());
		// open actions
		this.loadMore = true;
		invalidateOptionsMenu();
    	openOptionsMenu();
	}
	/**
	 * Discards the attached photo and hides its preview.
	 */
	public void onCloseClick(View v){
    	croppedBitmap = null;
		this.hideShowPhotoPreview();
	}
	
	//private methods
	private void hideShowPhotoPreview(){
		View previewView = findViewById(R.id.relative_image_preview);
		ImageView previewImageView = (ImageView) findViewById(R.id.imageview_photo_preview);
		int previewWidth = 100;
		int previewHeight = 100;
		if(croppedBitmap!=null){
			Bitmap bSmallest = UtilitiesHelper.decodeSampledBitmapFromBitmap(croppedBitmap, previewWidth, previewHeight);
			previewImageView.setImageBitmap(bSmallest);
			previewView.setVisibility(View.VISIBLE);
		}
		else{
			previewImageView.setImageDrawable(null);
			previewView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null path, for example when the camera file and the returned data are both missing, opens
	 * nothing.
	 */
	private void loadImageEditor(String photoPostedPath){
		if(photoPostedPath!=null){
			Intent i = new Intent(this, ActivityImageEditor.class);
			i.putExtra("image_path", photoPostedPath);
			startActivityForResult(i, EDITIMAGE_REQUEST);
		}
	}
	
	/**
	 * Opens the link picker. Its chosen item comes back through the 1003 result handled in
	 * onActivityResult.
	 */
	private void addHelpfulLink(){
    	Intent i = new Intent(this, ActivityAddLinkToPost.class);
    	startActivityForResult(i, 1100);
    	overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }
	/**
	 * The gallery path asks for any image type. The camera path passes the app's provider URI as
	 * EXTRA_OUTPUT, so the photo is written where onActivityResult looks for it.
	 */
	private void addPhoto(boolean cameraRoll){
		if(cameraRoll){
			//photolibrary
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, PHOTOLIBRARY_REQUEST);
		}
		else{
			//camera device
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "captured_image.jpg");
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageFileContentProvider.CONTENT_URI);
			startActivityForResult(intent, CAMERA_REQUEST);
		}
    }
	
	/**
	 * Returns the author of the origin item, in the same precedence used elsewhere, with the feed
	 * entry as the last fallback. It returns null when nothing is known, and isCurrentUser treats
	 * null as not the current user.
	 */
	private String getUserIDOfPost(){
        String sID = null;
        if(this.post !=null && this.answer==null && this.comment==null){
            sID = this.post.getUserInfo().getUniqueID();
        }
        else if(this.answer!=null){
            sID = this.answer.getUserInfo().getUniqueID();
        }
        else if(this.comment!=null){
            sID = this.comment.getUserInfo().getUniqueID();
        }
        else if(this.feed!=null){
        	sID = this.feed.getUserInfo().getUniqueID();
        }
        return sID;
    }
	
	/**
	 * A case-insensitive linear scan of the blocked list. It reads SocialEngine.userInfo without a
	 * null check, so it relies on a signed-in user, which the reply field's touch guard and
	 * updateInputControls assume.
	 */
	private boolean isCurrentUserBlocked(){
		boolean blocked = false;
		
		String currentUserID = SocialEngine.userInfo.getUniqueID();
		for(String userID : this.blockedUserIds){
			if(userID.equalsIgnoreCase(currentUserID)){
				blocked=true;
				break;
			}
		}
		return blocked;
	}
	
	/**
	 * True if any known origin object reports closed. Unlike the rest of the class, this checks
	 * all three objects, not only the highest-precedence one.
	 */
	private boolean isConversationClosed(){
		return (this.answer!=null && this.answer.isClosed() || this.comment!=null && this.comment.isClosed() || this.post!=null && this.post.isClosed());
    }
	
	private boolean isConversationAnswered(){
		return (this.answer!=null && this.answer.isAnswered() || this.comment!=null && this.comment.isAnswered() || this.post!=null && this.post.isAnswered());
    }
	 
	/**
	 * The close reason from the first non-null origin object in answer, comment, post order, or ""
	 * when none is set.
	 */
	private String reasonConversationClosed(){
        return (this.answer!=null)? this.answer.getReasonClosed() : (this.comment!=null)? this.comment.getReasonClosed() : (this.post!=null)? this.post.getReasonClosed() : "" ;
    }
	
	/**
	 * Defaults to the generic closed text. An answered thread gets question wording when the post
	 * is the origin, and post wording when the origin is an answer or a comment.
	 */
	private String getAnsweredString(){
		String closedMessage = getString(R.string.closed_by_text);
    	
    	if(isConversationAnswered()){
    		if(this.answer==null && this.comment==null){
    			closedMessage = getString(R.string.mark_question_text);
    		}
    		else{
    			closedMessage = getString(R.string.mark_post_text);
    		}
    	}
    	
    	return closedMessage;
    }
	
	/**
	 * An answered answer or comment offers unmark-post. With the post as origin, an answered post
	 * offers unmark-question and otherwise mark-question. An unanswered answer or comment offers
	 * mark-post.
	 */
	private String getAnsweredMenuItemString(){
		String menuItemString;
		
		if((this.answer!=null && this.answer.isAnswered()) || (this.comment!=null && this.comment.isAnswered())){
    		menuItemString = getString(R.string.option_unmark_post);
    	}
    	else{
    		if(this.answer==null && this.comment==null){
    			menuItemString = getString(R.string.option_mark_question);
    			if(this.post!=null && this.post.isAnswered()){
    				menuItemString = getString(R.string.option_unmark_question);
    			}
    		}
    		else{
    			menuItemString = getString(R.string.option_mark_post);
    		}
    	}
		
		Log.d("conversation", "menuItemString"+menuItemString);
		return menuItemString;
	}
	
	/**
	 * When closed, the reason is appended after a period and a space, e.g. "<closed text>.
	 * <reason>". An empty reason, or the literal string "null", shows the closed text alone.
	 * Closing also disables the reply field.
	 */
	private void updateUIWithClosedStatus(){
    	Log.d("ActivityConversation", "updateUIWithClosedStatus");
    	
    	if(isConversationClosed()){
    		String closedMessage = getAnsweredString();
    		String reason = reasonConversationClosed();
    		
    		TextView textviewClosed = (TextView) this.closedView.findViewById(R.id.textview_closed);
    		Log.d("ActivityConversation", "updateUIWithClosedStatus-reason-->"+reason);
    		if(reason.length()>0 && !reason.equalsIgnoreCase("null")){
    			textviewClosed.setText(String.format("%s. %s", closedMessage, reason));
    		}
    		else{
    			textviewClosed.setText(String.format("%s", closedMessage));
    		}
    		
    		this.closedView.setVisibility(View.VISIBLE);
    		if(this.addConversationEditText!=null){
    			this.addConversationEditText.setEnabled(false);
    		}
    	}
    	else{
    		this.closedView.setVisibility(View.GONE);
    		if(this.addConversationEditText!=null){
    			this.addConversationEditText.setEnabled(true);
    		}
    	}
    }
	
	/**
	 * Offers to open the name editor when the profile has no first name. Cancel does nothing.
	 */
	private void showCompleteProfileAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String text = getString(R.string.complete_profile_text);
        builder.setMessage(text);
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent i = new Intent(ActivityConversation.this, ActivityUpdateProfileName.class);
        		startActivity(i);
        		overridePendingTransition(R.anim.push_in, R.anim.push_out);
    		}
    	});
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Offers to open the age screen when the profile age is not positive.
	 */
	private void showCompleteProfileAgeAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String text = getString(R.string.complete_profile_age_text);
        builder.setMessage(text);
        builder.setNegativeButton(R.string.dialog_btn_cancel, null);
        builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent i = new Intent(ActivityConversation.this, ActivityAgeOptions.class);
        		startActivity(i);
        		overridePendingTransition(R.anim.push_in, R.anim.push_out);
    		}
    	});
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Opens the editor for the tapped item. The item_type values sent here are the ones
	 * onActivityResult matches on result 1100 to put the edited copy back. A reply row takes its
	 * parent ID from the reply field that matches the origin kind, e.g. getAnswerId for replies
	 * under an answer.
	 */
	private void editPost(){
		Log.d("ActivityConversation", "editPost");
		String content = null;
    	String itemID = null;
    	String parentID = null;
    	String itemType = null;
    	if(this.selectedRowPosition==0){
    		if(this.post!=null && this.comment==null && this.answer==null){
    			content = this.post.getTitle();
    			itemID = this.post.getUniqueID();
    			parentID = this.post.getGroupID();
    			itemType = "standard_type";
    		}
    		else if(this.answer!=null){
    			content = this.answer.getContent();
    			itemID = this.answer.getUniqueID();
    			parentID = this.answer.getPostId();
    			itemType = "answer_type";
	    	}
	    	else if(this.comment!=null){
	    		content = this.comment.getContent();
	    		itemID = this.comment.getUniqueID();
	    		parentID = this.comment.getPostId();
	    		itemType = "comment_type";
	    	}
    	}
    	else{
    		SocialConversation conv = this.conversationsArray.get(this.selectedRowPosition-1);
    		content = conv.getContent();
    		itemID = conv.getUniqueID();
    		if(this.post!=null && this.comment==null && this.answer==null){
    			parentID = conv.getPostId();
    			itemType = "conversation_post";
    		}
    		else if(this.answer!=null){
    			parentID = conv.getAnswerId();
    			itemType = "conversation_answer";
	    	}
	    	else if(this.comment!=null){
	    		parentID = conv.getCommentId();
	    		itemType = "conversation_comment";
	    	}
    	}
		
		Intent i = new Intent(this, ActivityEditor.class);
		i.putExtra("content", content);
		i.putExtra("item_id", itemID);
		i.putExtra("parent_id", parentID);
		i.putExtra("item_type", itemType);
		
		startActivityForResult(i, 1000);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	/**
	 * Toggles the row's action strip. The tag is the SocialUserProfile that getView stored on the
	 * row. The same two buttons read edit and delete for the author and helpful and vote down for
	 * others, matching how helpfulTapped and voteTapped branch on ownership.
	 */
	private void showConversationOptions(View v){
		Log.d("ActivityConversation", "showConversationOptions");
		
		SocialUserProfile user = (SocialUserProfile)v.getTag();
		
		LinearLayout l = (LinearLayout)v.findViewById(R.id.layout_helpful_vote_more);
		if(l.getVisibility()==View.GONE){
			l.setVisibility(View.VISIBLE);
			
			Button helpful =(Button)l.findViewById(R.id.button_helpful);
			Button vote =(Button)l.findViewById(R.id.button_vote);
			Button more =(Button)l.findViewById(R.id.button_more);
			if(isCurrentUser(user.getUniqueID())){
				helpful.setText(getString(R.string.button_edit));
				vote.setText(getString(R.string.button_delete));
				more.setVisibility(View.GONE);
			}
			else{
				helpful.setText(getString(R.string.button_helpful_text));
				vote.setText(getString(R.string.vote_down_text));
				more.setVisibility(View.VISIBLE);
			}
		}
		else{
			l.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The image view's tag holds the author's profile, set in getView.
	 */
	private void loadUserInfo(View v){
		SocialUserProfile user = (SocialUserProfile) v.getTag();
		
		Intent i = new Intent();
		i.putExtra("selected_user", user.getUniqueID());
		i.setClass(this, ActivityPublicProfile.class);
		startActivity(i);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
    }
	
	/**
	 * A null ID counts as not the current user, so unknown authors never get edit or delete.
	 */
	private boolean isCurrentUser(String userID){
    	return userID!=null && SocialEngine.isCurrentUser(userID); 
    }
	
	/**
	 * The loading label is reset from the logging-in text before it is reused. Active users
	 * trigger the fetches. A connecting login shows the overlay and waits for the state broadcast
	 * to call this again. Signed-out users see the signup bar. The right button stays disabled
	 * until updateInputControls.
	 */
	private void updateUI(){
		Log.d("ActivityConversation", "updateUI");
		
		if(this.loadingTextView.getText().toString().equalsIgnoreCase(getString(R.string.logging_in_progress))){
    		this.loadingTextView.setText(getString(R.string.loading_text));
    	}
		
		Button rightButton = (Button) findViewById(R.id.button_right_item);
		View loggedOutLayout = findViewById(R.id.layout_signup_login);
		Button loggedButton = (Button) findViewById(R.id.button_signup_login);
		rightButton.setEnabled(false);
		if(SocialEngine.getStatus()==SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE){
			loggedButton.setVisibility(View.GONE);
			loggedOutLayout.setVisibility(View.GONE);
			this.isFetching = true;
			// With only an object passed in, the replies are fetched directly. Any ID or feed
			// entry means the origin must be fetched first, and the callback chains the reply
			// fetch after it.
			if(this.feed==null && this.answerID==null && this.postID==null && this.commentID==null){
				this.isFetchingConversations = true;
				fetchConversations();
			}
			else{
				updateHeader();
				this.isFetchingConversations = true;
				fetchOriginPost();
			}
			// Runs alongside the fetches, so the blocked list may arrive before or after the
			// replies.
			getBlockedUsers();
		}
		else if(SocialEngine.getStatus()==SocialEngine.User_Status.PTSGENGINE_USER_STATUS_CONNECTING){
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingTextView.setText(getString(R.string.logging_in_progress));
			RelativeLayout inputLayout = (RelativeLayout) findViewById(R.id.layout_input_field);
			inputLayout.setVisibility(View.GONE);
		}
		else{
			rightButton.setEnabled(false);
			loggedButton.setVisibility(View.VISIBLE);
			loggedOutLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Picks the reply fetch by origin precedence. With no origin object it sends nothing.
	 */
	private void fetchConversations(){
		Log.d("ActivityConversation", "fetchConversations");
    	
    	if(ApplicationPeriodTrackerLite.hasInternetConnection()){
	    	if(this.post !=null && this.answer==null && this.comment==null){
	    		fetchConversationsForPost();
	    	}
	    	else if(this.answer!=null){
	    		fetchConversationsForAnswer();
	    	}
	    	else if(this.comment!=null){
	    		fetchConversationsForComment();
	    	}
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	/**
	 * Hides the overlay only while it shows the plain loading text, so a please-wait or logging-in
	 * overlay is left for its own handler. It then clears isFetching and redraws the list.
	 */
	private void refreshConversationsListView(){
		if(this.loadingTextView.getVisibility()==View.VISIBLE && this.loadingTextView.getText().toString().equalsIgnoreCase(getString(R.string.loading_text))){
			this.loadingView.setVisibility(View.INVISIBLE);
		}
		this.isFetching = false;
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Enables the right button and shows or hides the reply field, but only for a signed-in user.
	 */
	private void updateInputControls(){
		if(SocialEngine.userInfo!=null){
			Button rightButton = (Button) findViewById(R.id.button_right_item);
			if(rightButton!=null){
				rightButton.setEnabled(true);
			}
			showHideInputField();
		}
	}
	
	/**
	 * Writes the parent post's title into the header with a "Survey: " or "Tip: " prefix by post
	 * type, and makes the header visible. Nothing changes while post is still null.
	 */
	private void updateHeader(){
		Log.d("ActivityConversation", "updateHeader");
		
		if(this.post!=null){
			TextView txtView = (TextView) this.headerView.findViewById(R.id.textView_post_text);
			if(this.post.getType() == PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION){
				txtView.setText("Survey: "+this.post.getTitle());
				this.headerView.setVisibility(View.VISIBLE);
			}
			else if(this.post.getType() == PTPOST_TYPE.PTPOST_TYPE_TIP){
				txtView.setText("Tip: "+this.post.getTitle());
				this.headerView.setVisibility(View.VISIBLE);
			}
			else{
				txtView.setText(this.post.getTitle());
				this.headerView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only survey and tip posts open a screen, passing the post itself. Other post types do
	 * nothing. The header is visible only once post is set, so post is non-null here.
	 */
	private void loadOriginPost(View v){
		Log.d("ActivityConversation", "loadOriginPost");
    	
    	if(this.post.getType() == PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION){
        	Intent i = new Intent();
        	Bundle b = new Bundle();
        	b.putParcelable("selected_survey_post", this.post); 
        	i.putExtras(b);
        	i.setClass(this, ActivitySurvey.class);
        	startActivity(i);
        	overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
    	else if(this.post.getType() == PTPOST_TYPE.PTPOST_TYPE_TIP){
        	Intent i = new Intent();
        	Bundle b = new Bundle();
        	b.putParcelable("selected_tip_post", this.post); 
        	i.putExtras(b);
        	i.setClass(this, ActivityTip.class);
        	startActivity(i);
        	overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
	}
	
	/**
	 * The field is shown once no fetch is running.
	 */
	private void showHideInputField(){
		RelativeLayout inputLayout = (RelativeLayout) findViewById(R.id.layout_input_field);
		if(inputLayout!=null){
			if(!this.isFetching){
				inputLayout.setVisibility(View.VISIBLE);
			}
			else{
				inputLayout.setVisibility(View.GONE);
			}
			inputLayout.invalidate();
		}
	}
	
	/**
	 * The list has one row per reply plus the origin row, so position size() is the last row. For
	 * example, with 4 replies it scrolls to position 4.
	 */
	private void scrollToEndOfChat(){
		this.postListView.smoothScrollToPosition(this.conversationsArray.size());
		this.postListView.invalidate();
    }
	
	/**
	 * List positions count header views, so a reply at array index i sits at i + 1 + headers. For
	 * example, index 2 with one header scrolls to position 4.
	 */
	private void scrollToConversation(){
		if(this.conversationID!=null){
			for(int i=0; i<this.conversationsArray.size(); i++){
				SocialConversation conv = this.conversationsArray.get(i);
				if(this.conversationID.equalsIgnoreCase(conv.getUniqueID())){
					this.postListView.smoothScrollToPosition(i+1+this.postListView.getHeaderViewsCount());
					this.postListView.invalidate();
				}
			}
		}
	}
	
	/**
	 * Picks the item whose blocked users apply, in order: answer object, then answerID, comment
	 * object, commentID, post object, postID, and then the feed entry by content type. The key
	 * must equal the reqType the callback reports, because that is how the entry is removed.
	 */
	private void getBlockedUsers(){
		Log.d("ActivityConversation", "getBlockedUsers");
		
    	if(ApplicationPeriodTrackerLite.hasInternetConnection()){
    		PerformNetworkRequest request = null;
    		String key = "";
    		if(this.answer!=null){
    			request = SocialWebServiceManager.fetchedBlockedUsersForAnswerWithID(this.answer.getUniqueID(), getServiceCallback());
    			key = "fetchedBlockedUsersForAnswerWithID";
    		}
    		else if(this.answerID!=null){
    			request = SocialWebServiceManager.fetchedBlockedUsersForAnswerWithID(this.answerID, getServiceCallback());
    			key = "fetchedBlockedUsersForAnswerWithID";
    		}
    		else if(this.comment!=null){
    			request = SocialWebServiceManager.fetchedBlockedUsersForCommentWithID(this.comment.getUniqueID(), getServiceCallback());
    			key = "fetchedBlockedUsersForCommentWithID";
    		}
    		else if(this.commentID!=null){
    			request = SocialWebServiceManager.fetchedBlockedUsersForCommentWithID(this.commentID, getServiceCallback());
    			key = "fetchedBlockedUsersForCommentWithID";
    		}
    		else if(this.post!=null){
    			request = SocialWebServiceManager.fetchedBlockedUsersForPostWithID(this.post.getUniqueID(), getServiceCallback());
    			key = "fetchedBlockedUsersForPostWithID";
    		}
    		else if(this.postID!=null){
    			request = SocialWebServiceManager.fetchedBlockedUsersForPostWithID(this.postID, getServiceCallback());
    			key = "fetchedBlockedUsersForPostWithID";
    		}
    		else if(this.feed!=null && this.feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE){
    			request = SocialWebServiceManager.fetchedBlockedUsersForPostWithID(this.feed.getSourceId(), getServiceCallback());
    			key = "fetchedBlockedUsersForPostWithID";
    		}
    		else if(this.feed!=null && this.feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE){
    			request = SocialWebServiceManager.fetchedBlockedUsersForAnswerWithID(this.feed.getTargetId(), getServiceCallback());
    			key = "fetchedBlockedUsersForAnswerWithID";
    		}
    		else if(this.feed!=null && this.feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE){
    			request = SocialWebServiceManager.fetchedBlockedUsersForCommentWithID(this.feed.getTargetId(), getServiceCallback());
    			key = "fetchedBlockedUsersForCommentWithID";
    		}
    		if(request!=null){
    			requestsPerformed.put(key, request);
    		}
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	/**
	 * Shows the overlay, then sends the follow request for the origin by precedence. The overlay
	 * is hidden when the follow request completes or fails.
	 */
	private void requestToFollowChat(){
		Log.d("ActivityConversation", "requestToFollowChat");
		
		if(ApplicationPeriodTrackerLite.hasInternetConnection()){
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingTextView.setText(getString(R.string.loading_text));
			
			if(this.post !=null && this.answer==null && this.comment==null){
				requestToFollowPost();
			}
			else if(this.answer!=null){
				requestToFollowAnswer();
			}
			else if(this.comment!=null){
				requestToFollowComment();
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	/**
	 * On row 0 this deletes the origin item, and a success closes the screen. On any other row it
	 * deletes reply selectedRowPosition-1, and a success refetches the replies.
	 */
	private void deletePost(){
		Log.d("ActivityConversation", "deletePost");
    	
    	if(ApplicationPeriodTrackerLite.hasInternetConnection()){
    		this.loadingView.setVisibility(View.VISIBLE);
    		this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
    		
    		if(this.selectedRowPosition==0){
    			if(this.post !=null && this.answer==null && this.comment==null){
	    			deletePostWithID();
		    	}
		    	else if(this.answer!=null){
		    		deleteAnswerWithID();
		    	}
		    	else if(this.comment!=null){
		    		deleteCommentWithID();
		    	}
    		}
    		else{
    			if(this.post !=null && this.answer==null && this.comment==null){
	    			deleteConversationForPost();
		    	}
		    	else if(this.answer!=null){
		    		deleteConversationForAnswer();
		    	}
		    	else if(this.comment!=null){
		    		deleteConversationForComment();
		    	}
    		}
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	/**
	 * Passes either the origin item or the tapped reply to the report screen.
	 */
	private void reportAbuse(){
		Intent i = new Intent(this, ActivityReportAbuse.class);
		
		if(this.selectedRowPosition==0){
			if(this.post!=null && this.comment==null && this.answer==null){
				i.putExtra("selected_post", this.post);
			}
			else if(this.answer!=null){
				i.putExtra("selected_answer", this.answer);
			}
			else if(this.comment!=null){
				i.putExtra("selected_comment", this.comment);
			}
		}
		else{
			SocialConversation conversation = this.conversationsArray.get(this.selectedRowPosition-1);
			i.putExtra("selected_conversation", conversation);
		}
		startActivity(i);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	/**
	 * Fetches the origin by ID. A post ID or a question feed entry fetches the post, an answer ID
	 * or answer feed entry fetches the answer, and likewise for comments. The callback then
	 * fetches the replies and the parent post.
	 */
	private void fetchOriginPost(){
		Log.d("ActivityConversation", "fetchOriginPost");
    	
    	if(ApplicationPeriodTrackerLite.hasInternetConnection()){
    		if(this.postID!=null || (this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE)){
    			if(this.postID!=null){
    				fetchPostForGivenId(this.postID);
    			}
    			else{
    				fetchPostForGivenId(this.feed.getSourceId());
    			}
	    	}
	    	else if(this.answerID!=null || (this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE)){
	    		if(this.answerID!=null){
	    			fetchAnswerForGivenId(this.answerID);
	    		}
	    		else{
	    			fetchAnswerForGivenId(this.feed.getTargetId());
	    		}
	    	}
	    	else if(this.commentID!=null || (this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE)){
	    		if(this.commentID!=null){
	    			fetchCommentForGivenId(this.commentID);
	    		}
	    		else{
	    			fetchCommentForGivenId(this.feed.getTargetId());
	    		}
	    	}
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	/**
	 * Hides the keyboard first so any dialog below is visible. A blocked user gets a notice and
	 * nothing is sent. With a photo attached, the upload chain runs first under a fresh random
	 * name, starting at pass 0, and HandlerForS3 sends the reply after the last pass. Without a
	 * photo the reply goes out at once.
	 */
	private void addConversation(){
		Log.d("ActivityConversation", "addConversation");
    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.addConversationEditText.getWindowToken(), 0);
	    
    	if(isCurrentUserBlocked()){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.blocked_by_user_text);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
    	else{
    		if(ApplicationPeriodTrackerLite.hasInternetConnection()){
    			if(croppedBitmap!=null){
    				this.loadingView.setVisibility(View.VISIBLE);
    				this.uniqueName = UUID.randomUUID().toString();
    				this.imageType = 0;
    				uploadToS3(this.imageType);
    			}
    			else{
    				addConversationForType();
    			}
	    	}
	    	else{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		String text = getString(R.string.no_internet_text);
	            builder.setMessage(text);
	            builder.setPositiveButton(getString(R.string.button_ok), null);
	            AlertDialog dialog = builder.create();
	            dialog.show();
	    	}
    	}
	}
	/**
	 * Reads the typed text and sends it under the origin by precedence. mediaInfo is null unless
	 * the photo upload filled it.
	 */
	private void addConversationForType(){
        String newReply = this.addConversationEditText.getText().toString();
        if(newReply.length()==0){
            newReply = "";
        }
        if(this.post !=null && this.answer==null && this.comment==null){
            requestToAddConversationForPost(newReply);
        }
        else if(this.answer!=null){
            requestToAddConversationForAnswer(newReply);
        }
        else if(this.comment!=null){
            requestToAddConversationForComment(newReply);
        }
    }
	
	/**
	 * Shows the overlay and sends the unmark request for the origin by precedence. The callback
	 * clears the closed and answered flags only when the server answers "true".
	 */
	private void markAsUnanswered(){
		Log.d("conversation", "markAsUnanswered");
		
		if(ApplicationPeriodTrackerLite.hasInternetConnection()){
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			if(this.post!=null && this.answer==null && this.comment==null){
				Log.d("ActivityConversation", "markAsUnanswered");
				PerformNetworkRequest request = SocialWebServiceManager.markPostAsUnanswered(this.post.getUniqueID(), getServiceCallback());
	    		this.requestsPerformed.put("markPostAsUnanswered", request);
			}
			else if(this.answer!=null){
				PerformNetworkRequest request = SocialWebServiceManager.markAnswerAsUnanswered(this.answer.getUniqueID(), getServiceCallback());
	    		this.requestsPerformed.put("markAnswerAsUnanswered", request);
			}
			else if(this.comment!=null){
				PerformNetworkRequest request = SocialWebServiceManager.markCommentAsUnanswered(this.comment.getUniqueID(), getServiceCallback());
	    		this.requestsPerformed.put("markCommentAsUnanswered", request);
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	/**
	 * Counterpart of markAsUnanswered. A "true" response sets both the answered and the closed
	 * flag on the origin.
	 */
	private void markAsAnswered(){
		if(ApplicationPeriodTrackerLite.hasInternetConnection()){
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			if(this.post!=null && this.answer==null && this.comment==null){
				Log.d("ActivityConversation", "markAsAnswered");
				PerformNetworkRequest request = SocialWebServiceManager.markPostAsAnswered(this.post.getUniqueID(), getServiceCallback());
	    		this.requestsPerformed.put("markPostAsAnswered", request);
			}
			else if(this.answer!=null){
				PerformNetworkRequest request = SocialWebServiceManager.markAnswerAsAnswered(this.answer.getUniqueID(), getServiceCallback());
	    		this.requestsPerformed.put("markAnswerAsAnswered", request);
			}
			else if(this.comment!=null){
				PerformNetworkRequest request = SocialWebServiceManager.markCommentAsAnswered(this.comment.getUniqueID(), getServiceCallback());
	    		this.requestsPerformed.put("markCommentAsAnswered", request);
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	/**
	 * Deletes reply selectedRowPosition-1 under an answer. If the manager throws
	 * UnsupportedEncodingException, the overlay opened by deletePost is hidden and a generic error
	 * is shown.
	 */
	private void deleteConversationForAnswer(){
		Log.d("ActivityConversation", "deleteConversationForAnswer");
		
		try{
			SocialConversation conv = this.conversationsArray.get(this.selectedRowPosition-1);
			PerformNetworkRequest request = SocialWebServiceManager.deleteConversationForAnswerWithID(conv.getUniqueID(), conv.getAnswerId(), conv.getContent(), getServiceCallback());
			this.requestsPerformed.put("deleteConversationForAnswerWithID", request);
		}
		catch(UnsupportedEncodingException e){
			this.loadingView.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	private void deleteConversationForComment(){
		Log.d("ActivityConversation", "deleteConversationForComment");
    	
    	try{
			SocialConversation conv = this.conversationsArray.get(this.selectedRowPosition-1);
			PerformNetworkRequest request = SocialWebServiceManager.deleteConversationForCommentWithID(conv.getUniqueID(), conv.getCommentId(), conv.getContent(), getServiceCallback());
			this.requestsPerformed.put("deleteConversationForCommentWithID", request);
		}
		catch(UnsupportedEncodingException e){
			this.loadingView.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
    }
	
	private void deleteConversationForPost(){
		Log.d("ActivityConversation", "deleteConversationForPost");
		
		try{
			SocialConversation conv = this.conversationsArray.get(this.selectedRowPosition-1);
			PerformNetworkRequest request = SocialWebServiceManager.deleteConversationForPostWithID(conv.getUniqueID(), conv.getPostId(), conv.getContent(), getServiceCallback());
			this.requestsPerformed.put("deleteConversationForPostWithID", request);
		}
		catch(UnsupportedEncodingException e){
			this.loadingView.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	/**
	 * Deletes the origin post, sending its group, numeric content type and title along with its
	 * ID.
	 */
	private void deletePostWithID(){
		Log.d("ActivityConversation", "deletePostWithID");
		
		try{
			PerformNetworkRequest request = SocialWebServiceManager.deletePostsWithID(this.post.getUniqueID(), this.post.getGroupID(), UtilitiesHelper.getIntOfContentType(this.post.getType()), this.post.getTitle(), getServiceCallback());
			this.requestsPerformed.put("deletePostsWithID", request);
		}
		catch(UnsupportedEncodingException e){
			this.loadingView.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	private void deleteAnswerWithID(){
		Log.d("ActivityConversation", "deleteAnswerWithID");
		
		try{
			PerformNetworkRequest request = SocialWebServiceManager.deleteAnswerForPostWithID(this.answer.getUniqueID(), this.answer.getPostId(), this.answer.getContent(), getServiceCallback());
			this.requestsPerformed.put("deleteAnswerForPostWithID", request);
		}
		catch(UnsupportedEncodingException e){
			this.loadingView.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	private void deleteCommentWithID(){
		Log.d("ActivityConversation", "deleteCommentWithID");
		
		try{
			PerformNetworkRequest request = SocialWebServiceManager.deleteCommentForPostWithID(this.comment.getUniqueID(), this.comment.getPostId(), this.comment.getContent(), getServiceCallback());
			this.requestsPerformed.put("deleteCommentForPostWithID", request);
		}
		catch(UnsupportedEncodingException e){
			this.loadingView.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	/**
	 * Routes on a substring of type: "post", "answer" and "comment" go to the origin vote, and
	 * anything else goes to the reply vote. For example, "conversation" contains none of the three
	 * words, so it reaches addHelpfulVoteToConversation.
	 */
	private void addHelpfulVote(boolean helpful, String itemID, String type){
		Log.d("ActivityConversation", "addHelpfulVote");
    	
    	if(ApplicationPeriodTrackerLite.hasInternetConnection()){
    		this.loadingView.setVisibility(View.VISIBLE);
    		this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
    		if(type.contains("post")){
    			addHelpfulVoteToPost(helpful, itemID);
    		}
    		else if(type.contains("answer")){
    			addHelpfulVoteToAnswer(helpful, itemID);
	    	}
	    	else if(type.contains("comment")){
	    		addHelpfulVoteToComment(helpful, itemID);
	    	}
	    	else{
	    		addHelpfulVoteToConversation(helpful, itemID);
	    	}
    	}
    	else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	/**
	 * The overlay was already shown by addHelpfulVote. The response updates the post's counts in
	 * the callback.
	 */
	private void addHelpfulVoteToPost(boolean helpful, String itemID){
		PerformNetworkRequest request = SocialWebServiceManager.addVoteForPostWithID(itemID, helpful, getServiceCallback());
		this.requestsPerformed.put("addVoteForPostWithID", request);
	}
    
    private void addHelpfulVoteToAnswer(boolean helpful, String itemID){
    	this.loadingView.setVisibility(View.VISIBLE);
		this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
		PerformNetworkRequest request = SocialWebServiceManager.addVoteForAnswerWithID(itemID, helpful, getServiceCallback());
		this.requestsPerformed.put("addVoteForAnswerWithID", request);
    }
    
    private void addHelpfulVoteToComment(boolean helpful, String itemID){
    	this.loadingView.setVisibility(View.VISIBLE);
		this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
		PerformNetworkRequest request = SocialWebServiceManager.addVoteForCommentWithID(itemID, helpful, getServiceCallback());
		this.requestsPerformed.put("addVoteForCommentWithID", request);
    }
    
    /**
     * A successful reply vote refetches the whole thread so the new count appears.
     */
    private void addHelpfulVoteToConversation(boolean helpful, String itemID){
    	this.loadingView.setVisibility(View.VISIBLE);
		this.loadingTextView.setText(getString(R.string.progress_bar_please_wait));
		PerformNetworkRequest request = SocialWebServiceManager.addVoteForConversationWithID(itemID, helpful, getServiceCallback());
		this.requestsPerformed.put("addVoteForConversationWithID", request);
    }
	
	/**
	 * UnsupportedEncodingException is turned into a generic error dialog. The overlay shown by
	 * requestToFollowChat is not hidden on this path.
	 */
	private void requestToFollowPost(){
		Log.d("ActivityConversation", "requestToFollowPost");
    	
    	try{
			PerformNetworkRequest request = SocialWebServiceManager.followChatsOfPostWithID(this.post.getUniqueID(), getServiceCallback());
			this.requestsPerformed.put("followChatsOfPostWithID", request);
		}
		catch(UnsupportedEncodingException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	private void requestToFollowAnswer(){
		Log.d("ActivityConversation", "requestToFollowAnswer");
		
		try{
			PerformNetworkRequest request = SocialWebServiceManager.followChatsOfAnswerWithID(this.answer.getUniqueID(), getServiceCallback());
			this.requestsPerformed.put("followChatsOfAnswerWithID", request);
		}
		catch(UnsupportedEncodingException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	private void requestToFollowComment(){
		Log.d("ActivityConversation", "requestToFollowComment");
    	
    	try{
			PerformNetworkRequest request = SocialWebServiceManager.followChatsOfCommentWithID(this.comment.getUniqueID(), getServiceCallback());
			this.requestsPerformed.put("followChatsOfCommentWithID", request);
		}
		catch(UnsupportedEncodingException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
    }
	
	/**
	 * Fetches the replies for the post. The response replaces conversationsArray wholesale.
	 */
	private void fetchConversationsForPost(){
		Log.d("ActivityConversation", "fetchConversationsForPost");
		
		PerformNetworkRequest request = SocialWebServiceManager.fetchConversationsForPostID(this.post.getUniqueID(), getServiceCallback());
		this.requestsPerformed.put("fetchConversationsForPostID", request);
    }
	
	private void fetchConversationsForAnswer(){
		Log.d("ActivityConversation", "fetchConversationsForAnswer");
		
		PerformNetworkRequest request = SocialWebServiceManager.fetchConversationsForAnswerID(this.answer.getUniqueID(), getServiceCallback());
		this.requestsPerformed.put("fetchConversationsForAnswerID", request);
    }
	
	private void fetchConversationsForComment(){
		Log.d("ActivityConversation", "fetchConversationsForComment");
		
		PerformNetworkRequest request = SocialWebServiceManager.fetchConversationsForCommentID(this.comment.getUniqueID(), getServiceCallback());
		this.requestsPerformed.put("fetchConversationsForCommentID", request);
    }
	
	/**
	 * The callback sets post from this response. It then fetches the replies only if the origin is
	 * the post itself, and otherwise only refreshes the header.
	 */
	private void fetchPostForGivenId(String sID){
		Log.d("ActivityConversation", "fetchPostForGivenId");
		
		PerformNetworkRequest request = SocialWebServiceManager.getPostWithID(sID, getServiceCallback());
		this.requestsPerformed.put("getPostWithID", request);
    }
	
	private void fetchAnswerForGivenId(String sID){
		Log.d("ActivityConversation", "fetchAnswerForGivenId");
		
		PerformNetworkRequest request = SocialWebServiceManager.getAnswerWithID(sID, getServiceCallback());
		this.requestsPerformed.put("getAnswerWithID", request);
    }
	
	private void fetchCommentForGivenId(String sID){
		Log.d("ActivityConversation", "fetchCommentForGivenId");
		
		PerformNetworkRequest request = SocialWebServiceManager.getCommentWithID(sID, getServiceCallback());
		this.requestsPerformed.put("getCommentWithID", request);
    }
	
	/**
	 * mediaInfo is null for a text-only reply, or holds the uploaded photo's name and size.
	 */
	private void requestToAddConversationForPost(String postContent){
    	try{
			PerformNetworkRequest request = SocialWebServiceManager.addConversationForPostID(this.post.getUniqueID(), postContent, this.mediaInfo, getServiceCallback());
			this.requestsPerformed.put("addConversationForPostID", request);
		}
		catch(UnsupportedEncodingException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
    }
	
	private void requestToAddConversationForAnswer(String postContent){
    	try{
			PerformNetworkRequest request = SocialWebServiceManager.addConversationForAnswerID(this.answer.getUniqueID(), postContent, this.mediaInfo, getServiceCallback());
			this.requestsPerformed.put("addConversationForAnswerID", request);
		}
		catch(UnsupportedEncodingException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.dialog_delete_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}
	
	private void requestToAddConversationForComment(String postContent){
		try{
			PerformNetworkRequest request = SocialWebServiceManager.addConversationForCommentID(this.comment.getUniqueID(), postContent, this.mediaInfo, getServiceCallback());
			this.requestsPerformed.put("addConversationForCommentID", request);
		}
		catch(UnsupportedEncodingException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
	        builder.setMessage(text);
	        builder.setPositiveButton(R.string.dialog_delete_OK, null);
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
    }
	
	/**
	 * One callback serves every request. Each response first removes its key from
	 * requestsPerformed, then runs the branch whose reqType matches. The branches are separate
	 * ifs, but the keys are all distinct, so at most one branch runs.
	 */
	private SocialWebServiceManagerCallback getServiceCallback(){
    	if(this.serviceCallback==null){
    		this.serviceCallback = new SocialWebServiceManagerCallback() {
        		@SuppressWarnings("unchecked")
				@Override
                public void requestComplete(Object obj, String reqType) {
        			Log.d("ActivityConversation", "requestComplete");
					requestsPerformed.remove(reqType);
					
        			// The blocked list is replaced only when data arrives. A null result keeps the
        			// old list.
        			if(reqType.equalsIgnoreCase("fetchedBlockedUsersForAnswerWithID") || reqType.equalsIgnoreCase("fetchedBlockedUsersForPostWithID") || reqType.equalsIgnoreCase("fetchedBlockedUsersForCommentWithID")){
        				if(obj != null){
        					ArrayList<String> data = (ArrayList<String>) obj;
        					blockedUserIds.clear();
    	        			blockedUserIds.addAll(data);
        				}
        			}
                	// The response is a map whose "conversationsArray" entry replaces the whole
                	// list. An answer or comment thread also refreshes the header, because the
                	// parent post may have arrived by now.
                	if(reqType.equalsIgnoreCase("fetchConversationsForPostID") || reqType.equalsIgnoreCase("fetchConversationsForAnswerID") || reqType.equalsIgnoreCase("fetchConversationsForCommentID")){
                		if(obj != null){
	            			conversationsArray.clear();
	            			ArrayList<SocialConversation> conversationsTemp = (ArrayList<SocialConversation>) ((Map<String, Object>) obj).get("conversationsArray");
	            			conversationsArray.addAll(conversationsTemp);
	        				isFetchingConversations = false;
                			updateUIWithClosedStatus();
	            			refreshConversationsListView();
	            			updateInputControls();
	            			if(reqType.equalsIgnoreCase("fetchConversationsForAnswerID") || reqType.equalsIgnoreCase("fetchConversationsForCommentID")){
	                			updateHeader();
	                		}
                		}
                	}
                	if(reqType.equalsIgnoreCase("deleteConversationForAnswerWithID") || reqType.equalsIgnoreCase("deleteConversationForCommentWithID") || reqType.equalsIgnoreCase("deleteConversationForPostWithID")){
                		loadingView.setVisibility(View.INVISIBLE);
                		fetchConversations();
                	}
                	// Once the origin item is gone there is nothing left to show, so the screen
                	// closes.
                	if(reqType.equalsIgnoreCase("deletePostsWithID") || reqType.equalsIgnoreCase("deleteAnswerForPostWithID") || reqType.equalsIgnoreCase("deleteCommentForPostWithID")){
                		loadingView.setVisibility(View.INVISIBLE);
                		onBackPressed();
                	}
                	// Shows a success dialog, then copies the server's "votes_count" and
                	// "helpful_votes_count" into the voted origin object. The else branch means a
                	// comment vote. Finally the list is redrawn and scrolls to conversationID if
                	// one was given.
                	if(reqType.equalsIgnoreCase("addVoteForPostWithID") || reqType.equalsIgnoreCase("addVoteForAnswerWithID") || reqType.equalsIgnoreCase("addVoteForCommentWithID")){
                		loadingView.setVisibility(View.INVISIBLE);
                		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConversation.this);
                		String text = getString(R.string.vote_posted_succesfully);
                        builder.setMessage(text);
                        builder.setPositiveButton(R.string.dialog_delete_OK, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                		Map<String,Integer> voteValues = (Map<String,Integer>) obj;
                		if(reqType.equalsIgnoreCase("addVoteForPostWithID")){
                			post.setTotalVotesCount(voteValues.get("votes_count"));
                			post.setHelpfulVotesCount(voteValues.get("helpful_votes_count"));
                		}
                		else if(reqType.equalsIgnoreCase("addVoteForAnswerWithID")){
                			answer.setTotalVotesCount(voteValues.get("votes_count"));
                			answer.setHelpfulVotesCount(voteValues.get("helpful_votes_count"));
                		}
                		else{
                			comment.setTotalVotesCount(voteValues.get("votes_count"));
                			comment.setHelpfulVotesCount(voteValues.get("helpful_votes_count"));
                		}
                		
                		refreshConversationsListView();
                		updateInputControls();
                		scrollToConversation();
                	}
                	if(reqType.equalsIgnoreCase("addVoteForConversationWithID")){
                		loadingView.setVisibility(View.INVISIBLE);
                		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConversation.this);
                		String text = getString(R.string.vote_posted_succesfully);
                        builder.setMessage(text);
                        builder.setPositiveButton(R.string.dialog_delete_OK, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                		fetchConversations();
                	}
                	if(reqType.equalsIgnoreCase("followChatsOfPostWithID") || reqType.equalsIgnoreCase("followChatsOfAnswerWithID") || reqType.equalsIgnoreCase("followChatsOfCommentWithID")){
                		loadingView.setVisibility(View.INVISIBLE);
                		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConversation.this);
                		String text = getString(R.string.chat_follow_successful_text);
                        builder.setMessage(text);
                        builder.setPositiveButton(R.string.dialog_delete_OK, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                	}
                	// The fetched post becomes the origin only when no answer or comment is known.
                	// Otherwise it is the parent, and only the header changes.
                	if(reqType.equalsIgnoreCase("getPostWithID")){
                		if(obj != null){
                			post = (SocialPost) obj;//found post
                			if(answer==null && comment==null){
                				fetchConversationsForPost();
                			}
                			else{
                				updateHeader();
                			}
                		}
                	}
                	// A fetched answer starts its reply fetch and the fetch of its parent post,
                	// which fills the header.
                	if(reqType.equalsIgnoreCase("getAnswerWithID")){
                		if(obj != null){
                			answer = (SocialAnswer) obj;
                			fetchConversationsForAnswer();
                			fetchPostForGivenId(answer.getPostId());
                		}
                	}
                	if(reqType.equalsIgnoreCase("getCommentWithID")){
                		if(obj != null){
                			comment = (SocialComment) obj;
                			fetchConversationsForComment();
                			fetchPostForGivenId(comment.getPostId());
                		}
                	}
                	// When Pusher is connected, the channel event delivers the new reply to
                	// onEvent, so it is appended here only when Pusher is missing or not
                	// connected, which avoids showing it twice. Either way the field, photo and
                	// media info are cleared for the next reply.
                	if(reqType.equalsIgnoreCase("addConversationForPostID") || reqType.equalsIgnoreCase("addConversationForAnswerID") || reqType.equalsIgnoreCase("addConversationForCommentID")){
                		loadingView.setVisibility(View.INVISIBLE);
                		if(obj != null){
                			Pusher pusherInstance = SocialEngine.getPusherInstance();
                			if(pusherInstance==null || pusherInstance.getConnection().getState() != ConnectionState.CONNECTED){
	                			Log.d("ActivityConversation", "adding conversation from onEvent");
	                			conversationsArray.add((SocialConversation) obj);
	                			refreshConversationsListView();
	    	            		updateInputControls();
	    	            		scrollToEndOfChat();
                			}
                			addConversationEditText.setText("");
                			croppedBitmap = null;
                			hideShowPhotoPreview();
                			mediaInfo = null;
                		}
                	}
                	if(reqType.equalsIgnoreCase("markPostAsAnswered") || reqType.equalsIgnoreCase("markAnswerAsAnswered") || reqType.equalsIgnoreCase("markCommentAsAnswered")){
                		loadingView.setVisibility(View.INVISIBLE);
                		if(obj!=null){
                			// Boolean.valueOf is true only for the text "true" in any case. Any
                			// other response leaves the state unchanged, and the overlay is still
                			// hidden.
                			boolean isAnswered = Boolean.valueOf(obj.toString());
							if(isAnswered){
								if(post!=null && answer==null && comment==null){
									post.setIsClosed(isAnswered);
									post.setIsAnswered(isAnswered);
								}
								else if(answer!=null){
									answer.setIsClosed(isAnswered);
									answer.setIsAnswered(isAnswered);
								}
								else if(comment!=null){
									comment.setIsClosed(isAnswered);
									comment.setIsAnswered(isAnswered);
								}
								updateUIWithClosedStatus();
								invalidateOptionsMenu();
							}
                		}
                	}
                	if(reqType.equalsIgnoreCase("markPostAsUnanswered") || reqType.equalsIgnoreCase("markAnswerAsUnanswered") || reqType.equalsIgnoreCase("markCommentAsUnanswered")){
                		loadingView.setVisibility(View.INVISIBLE);
                		if(obj!=null){
                			boolean isUnanswered = Boolean.valueOf(obj.toString());
							if(isUnanswered){
								if(post!=null && answer==null && comment==null){
									post.setIsClosed(false);
									post.setIsAnswered(false);
								}
								else if(answer!=null){
									answer.setIsClosed(false);
									answer.setIsAnswered(false);
								}
								else if(comment!=null){
									comment.setIsClosed(false);
									comment.setIsAnswered(false);
								}
								updateUIWithClosedStatus();
								invalidateOptionsMenu();
							}
                		}
                	}
        		}
            	@Override
                public void requestFailed(Object obj, String reqType) {
        			Log.d("ActivityConversation", "requestFailed");
        			Log.d("ActivityConversation", "reqType"+reqType);
					requestsPerformed.remove(reqType);
					
					
        			if(reqType.equalsIgnoreCase("followChatsOfPostWithID") || reqType.equalsIgnoreCase("followChatsOfAnswerWithID") || reqType.equalsIgnoreCase("followChatsOfCommentWithID")){
						loadingView.setVisibility(View.INVISIBLE);
					}
        			if(reqType.equalsIgnoreCase("addVoteForPostWithID") || reqType.equalsIgnoreCase("addVoteForAnswerWithID") || reqType.equalsIgnoreCase("addVoteForCommentWithID") || reqType.equalsIgnoreCase("addVoteForConversationWithID")){
						loadingView.setVisibility(View.INVISIBLE);
					}
        			if(reqType.equalsIgnoreCase("markPostAsAnswered") || reqType.equalsIgnoreCase("markAnswerAsAnswered") || reqType.equalsIgnoreCase("markCommentAsAnswered") || reqType.equalsIgnoreCase("markPostAsUnanswered") || reqType.equalsIgnoreCase("markAnswerAsUnanswered") || reqType.equalsIgnoreCase("markCommentAsUnanswered") || reqType.equalsIgnoreCase("addConversationForPostID") || reqType.equalsIgnoreCase("addConversationForAnswerID") || reqType.equalsIgnoreCase("addConversationForCommentID")){
						loadingView.setVisibility(View.INVISIBLE);
					}
	            	if(reqType.equalsIgnoreCase("fetchConversationsForPostID") || reqType.equalsIgnoreCase("fetchConversationsForAnswerID") || reqType.equalsIgnoreCase("fetchConversationsForCommentID")){
	            		Log.d("conversation", "fail fetching");
	            		isFetchingConversations = false;
	            		refreshConversationsListView();
	            		updateInputControls();
	            	}
	            	if(reqType.equalsIgnoreCase("deleteConversationForAnswerWithID") || reqType.equalsIgnoreCase("deleteConversationForCommentWithID") || reqType.equalsIgnoreCase("deleteConversationForPostWithID") || reqType.equalsIgnoreCase("deletePostsWithID") || reqType.equalsIgnoreCase("deleteAnswerForPostWithID") || reqType.equalsIgnoreCase("deleteCommentForPostWithID")){
	            		loadingView.setVisibility(View.INVISIBLE);
	            	}
	            	if(reqType.equalsIgnoreCase("getPostWithID") || reqType.equalsIgnoreCase("getAnswerWithID") || reqType.equalsIgnoreCase("getCommentWithID")){
	            		isFetchingConversations = false;
	            		refreshConversationsListView();
	            		updateInputControls();
	            	}
	            	if(!ApplicationPeriodTrackerLite.hasInternetConnection()){
	    				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConversation.this);
	    	    		String text = getString(R.string.no_internet_text);
	    	            builder.setMessage(text);
	    	            builder.setPositiveButton(getString(R.string.button_ok), null);
	    	            AlertDialog dialog = builder.create();
	    	            dialog.show();
					}
					else{
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConversation.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
                        builder.setMessage(text);
                        builder.setPositiveButton(R.string.dialog_delete_OK, null);
                        AlertDialog dialog = builder.create();
                        try{
                        	dialog.show();
	                    }
	                    catch (Exception e){
	                    }
					}
            	}
            };
    	}
    	return this.serviceCallback;
    }
	
	/**
	 * An unrecognised scheme still opens a conversation screen, but with no ID extra.
	 */
	private void loadLinkWithURL(Uri url){
		String scheme = url.getScheme();
		String urlID  = url.getSchemeSpecificPart();
		// Only "http" and "https" open a browser. The other schemes are matched case-insensitively, and the
		// scheme-specific part is used as the ID. For example, "Question_Link:123" opens a
		// conversation with selected_post_ID "123".
		if(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")){
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity(intent);
		}
		else{
			if(scheme.equalsIgnoreCase("Survey_Link")){
				Intent i = new Intent();
	        	i.putExtra("selected_survey_id", urlID);
	        	i.setClass(this, ActivitySurvey.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
			else if(scheme.equalsIgnoreCase("Tip_Link")){
				Intent i = new Intent();
	        	i.putExtra("selected_tip_id", urlID);
	        	i.setClass(this, ActivityTip.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
			else{
				Intent i = new Intent(this, ActivityConversation.class);	    
		    	if(scheme.equalsIgnoreCase("Question_Link")){
		    		i.putExtra("selected_post_ID", urlID);
		    	}
		    	else if(scheme.equalsIgnoreCase("Answer_Link")){
		    		i.putExtra("selected_answer_ID", urlID);
		    	}
		    	else if(scheme.equalsIgnoreCase("Comment_Link")){
		    		i.putExtra("selected_comment_ID", urlID);
		    	}
		    	else if(scheme.equalsIgnoreCase("Conversation_Link")){
		    		i.putExtra("selected_conversation_ID", urlID);
		    	}
		    	
		    	startActivity(i);
		    	overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		}
	}
	
	/**
	 * Picks the room in this order: answer (ID or object), then comment, then post, then a feed
	 * entry by content type. It sends the server join request and subscribes to
	 * "channel-<kind>-<id>", e.g. answer ID "42" gives "channel-answer-42". Nothing happens for
	 * signed-out users, and without a connection it shows a notice.
	 */
	private void joinRoom(){
		if(ApplicationPeriodTrackerLite.hasInternetConnection()){
			if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE){
				String channelName = "";
				Pusher pusher = SocialEngine.getPusherInstance();
				PerformNetworkRequest request = null;
				String key = "";
				
				if(this.answer==null && this.answerID==null){
					if(this.comment==null && this.commentID==null){
						if(this.post==null && this.postID==null){
					    	if(this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE){
								//join channel - for answer
				    			String joinID = this.feed.getTargetId();
				    			request = SocialWebServiceManager.joinAnswerWithID(joinID, getServiceCallback());
								key = "joinAnswerWithID";
				    			channelName = String.format("channel-answer-%s", joinID);
							}
				    		else if(this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE){
				    			//join channel - for comment
				    			String joinID = this.feed.getTargetId();
				    			request = SocialWebServiceManager.joinCommentWithID(joinID, getServiceCallback());
								key = "joinCommentWithID";
				    			channelName = String.format("channel-comment-%s", joinID);
				    		}
				    		else if(this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE){
				    			//join channel - for post
				    			String joinID = this.feed.getSourceId();
				    			request = SocialWebServiceManager.joinPostWithID(joinID, getServiceCallback());
								key = "joinPostWithID";
				    			channelName = String.format("channel-post-%s", joinID);
				    		}
						}
						else{
				    		//join channel - for post
							String joinID = (this.postID!=null)? this.postID : this.post.getUniqueID();
							request = SocialWebServiceManager.joinPostWithID(joinID, getServiceCallback());
				    		key = "joinPostWithID";
							channelName = String.format("channel-post-%s", joinID);
				    	}
				    }
					else{
			    		//join channel - for comment
						String joinID = (this.commentID!=null)? this.commentID : this.comment.getUniqueID();
						request = SocialWebServiceManager.joinCommentWithID(joinID, getServiceCallback());
			    		key = "joinCommentWithID";
						channelName = String.format("channel-comment-%s", joinID);
			    	}
				}
				else{
		    		//join channel - for answer
					String joinID = (this.answerID!=null)? this.answerID : this.answer.getUniqueID();
					request = SocialWebServiceManager.joinAnswerWithID(joinID, getServiceCallback());
		    		key = "joinAnswerWithID";
					channelName = String.format("channel-answer-%s", joinID);
		    	}
				
				// Subscribes only when no channel is held, a room was found and Pusher is
				// connected. If subscribe throws IllegalArgumentException, the name is
				// unsubscribed and subscribed again.
				if(this.channel==null && channelName.length()>0 && pusher!=null){
					if(pusher!=null && pusher.getConnection().getState() == ConnectionState.CONNECTED){
						try{
							this.channel = pusher.subscribe(channelName);
						}
						catch(IllegalArgumentException e){
							pusher.unsubscribe(channelName);
							this.channel = pusher.subscribe(channelName);
						}
					}
				}
				
				// Binds on every call, including when a channel kept from an earlier leaveRoom is
				// reused. If binding throws IllegalArgumentException, the channel is subscribed
				// again and bound to the new instance.
				if(this.channel!=null){
					try{
						this.channel.bind("conversation-create", this);
					}
					catch(IllegalArgumentException e){
						this.channel = pusher.subscribe(channelName);
						this.channel.bind("conversation-create", this);
					}
				}
				
				if(request!=null){
					this.requestsPerformed.put(key, request);
				}
			}
		}
		else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	/**
	 * Mirrors joinRoom's room choice for the server leave request. When Pusher is connected it
	 * unsubscribes and forgets the channel. Otherwise it only unbinds and keeps the channel, so
	 * the next joinRoom reuses it and binds again.
	 */
	private void leaveRoom(){
		if(ApplicationPeriodTrackerLite.hasInternetConnection()){
			if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE){
				Log.d("ActivityConversation", "+leaveRoom");
				PerformNetworkRequest request = null;
				String key = "";
				
				if(this.answer==null && this.answerID==null){
					if(this.comment==null && this.commentID==null){
						if(this.post==null && this.postID==null){
					    	if(this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE){
								//leave channel - for answer
				    			String joinID = this.feed.getTargetId();
				    			request = SocialWebServiceManager.leaveAnswerWithID(joinID, getServiceCallback());
								key = "leaveAnswerWithID";
							}
				    		else if(this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE){
				    			//leave channel - for comment
				    			String joinID = this.feed.getTargetId();
				    			request = SocialWebServiceManager.leaveCommentWithID(joinID, getServiceCallback());
								key = "leaveCommentWithID";
				    		}
				    		else if(this.feed!=null && this.feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_QUESTION_TYPE){
				    			//leave channel - for post
				    			String joinID = this.feed.getSourceId();
				    			request = SocialWebServiceManager.leavePostWithID(joinID, getServiceCallback());
								key = "leavePostWithID";
				    		}
						}
						else{
				    		//leave channel - for post
							String joinID = (this.postID!=null)? this.postID : this.post.getUniqueID();
							request = SocialWebServiceManager.leavePostWithID(joinID, getServiceCallback());
				    		key = "leavePostWithID";
				    	}
				    }
					else{
			    		//leave channel - for comment
						String joinID = (this.commentID!=null)? this.commentID : this.comment.getUniqueID();
						request = SocialWebServiceManager.leaveCommentWithID(joinID, getServiceCallback());
			    		key = "leaveCommentWithID";
			    	}
				}
				else{
		    		//leave channel - for answer
					String joinID = (this.answerID!=null)? this.answerID : this.answer.getUniqueID();
					request = SocialWebServiceManager.leaveAnswerWithID(joinID, getServiceCallback());
		    		key = "leaveAnswerWithID";
		    	}
				if(request!=null){
					this.requestsPerformed.put(key, request);
				}
				
				Pusher pusher = SocialEngine.getPusherInstance();
				if(this.channel!=null && pusher!=null && pusher.getConnection().getState() == ConnectionState.CONNECTED){
					Log.d("ActivityConversation", String.format("attempting to unsubscribe to channel->%s", this.channel.getName()));
					pusher.unsubscribe(this.channel.getName());
					this.subscribedToChannel = false;
					this.channel = null;
				}
				else if(this.channel!=null){
					this.channel.unbind("conversation-create", this);
				}
				Log.d("ActivityConversation", "-leaveRoom");
			}
		}
		else{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		String text = getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
    	}
	}
	
	//--- Class methods  
	public class postAdapter extends BaseAdapter{

		// one extra row for the origin item; a loading row while the first fetch runs
		@Override
		public int getCount() {
			// For example, 3 replies with an origin give 4 rows, while 3 replies with no origin at
			// all give 3. No replies during the first fetch give 2 rows (origin plus loading row),
			// and no replies otherwise give 1 row, which may be the invisible placeholder.
			return (conversationsArray.size()>0) ?
					(post==null && answer==null && comment==null && feed==null)?
							conversationsArray.size()
							:
							conversationsArray.size()+1
					:
					(isFetchingConversations && (post!=null || answer!=null || comment!=null || feed!=null))?
							2
							:
							1 
					;
		}
		@Override
		public Object getItem(int position) {
			// Rows are built from the activity's fields directly, so no item or ID lookup is
			// provided.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRowView = convertView;
			
			// An empty profile placeholder, replaced by the author's profile. It ends up as the
			// row's tag for showConversationOptions.
			SocialUserProfile user = new SocialUserProfile(null);
			// The loading row gets a null tag, so a later call will not reuse it as a reply row:
			// the check below inflates a fresh reply layout whenever the tag is null.
			if(conversationsArray.size()==0 && position==1 && isFetchingConversations){
				LayoutInflater inflater = LayoutInflater.from(ActivityConversation.this);
                currentRowView = (View) inflater.inflate(R.layout.list_item_loading_small, null);
                currentRowView.setTag(null);
			}
			else{
				if (currentRowView == null || currentRowView.getTag() == null) {
	                LayoutInflater inflater = LayoutInflater.from(ActivityConversation.this);
	                currentRowView = (View) inflater.inflate(R.layout.list_item_conversation, null);
	            } 
	            // Held in a final local so the touch listeners below can press and click the whole
	            // row.
	            final View selectedView = currentRowView;
				
				SmartImageView imageV = (SmartImageView)currentRowView.findViewById(R.id.imageButton_profile);
				TextView username = (TextView)currentRowView.findViewById(R.id.textView_username);
		        TextView message = (TextView)currentRowView.findViewById(R.id.textView_feed_message);
		        TextView createdTime = (TextView)currentRowView.findViewById(R.id.textView_created_time);
		        TextView voteCount = (TextView)currentRowView.findViewById(R.id.textView_vote_count);
		        ImageView thumbsup = (ImageView)currentRowView.findViewById(R.id.image_thumbsup);
				SmartImageView mediaImageView = (SmartImageView)currentRowView.findViewById(R.id.imageview_preview_for_feed);
				View mediaImageBg = currentRowView.findViewById(R.id.imageview_preview_for_feed_background);
				
				if(position==0){
					String content;
			    	Date createdDate;
			    	int voteCountValue = 0;
			    	Map<String,String> includedLinks;
			    	boolean hasMediaItem;
			    	String mediaURL;
			    	
					// The origin follows the usual precedence, with the feed entry last. For
					// answer and comment feed entries the message is shown, and for other feed
					// entries the title.
					if(post!=null && answer==null && comment==null){
						user = post.getUserInfo();
			        	content = post.getTitle();
			        	createdDate = post.getCreatedDate();
			        	voteCountValue = post.getHelpfulVotesCount();
			        	includedLinks = post.getIncludedLinks();
			        	hasMediaItem = post.hasMediaItem();
				        mediaURL = post.getMediumImageURLString();
						currentRowView.setVisibility(View.VISIBLE);
					}
					else if(answer!=null){
						user = answer.getUserInfo();
			        	content = answer.getContent();
			        	createdDate = answer.getCreatedDate();
			        	voteCountValue = answer.getHelpfulVotesCount();
			        	includedLinks = answer.getIncludedLinks();
			        	hasMediaItem = answer.hasMediaItem();
				        mediaURL = answer.getMediumImageURLString();
						currentRowView.setVisibility(View.VISIBLE);
					}
					else if(comment!=null){
						user = comment.getUserInfo();
			        	content = comment.getContent();
			        	createdDate = comment.getCreatedDate();
			        	voteCountValue = comment.getHelpfulVotesCount();
			        	includedLinks = comment.getIncludedLinks();
			        	hasMediaItem = comment.hasMediaItem();
				        mediaURL = comment.getMediumImageURLString();
						currentRowView.setVisibility(View.VISIBLE);
					}
					else if(feed!=null){
						user = feed.getUserInfo();
						includedLinks = feed.getLinks();
						if(feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE || feed.getContentType()==PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE){
			        		content = feed.getMessage();
			        	}
			        	else{
			        		content = feed.getTitle();
			        	}
			        	createdDate = feed.getCreatedDate();
			        	hasMediaItem = feed.hasMediaItem();
				        mediaURL = feed.getMediumImageURLString();
						currentRowView.setVisibility(View.VISIBLE);
					}
					else{
						user = null;
						includedLinks = null;
			        	content = "";
			        	createdDate = null;
			        	hasMediaItem = false;
				        mediaURL = null;
						currentRowView.setVisibility(View.INVISIBLE);
					}
					if(user!=null){
			        	imageV.setImageUrl(user.getPhotoURLString());
			        	imageV.setTag(user);
			        	imageV.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadUserInfo(v);
							}
						});
			        	username.setText(user.getDisplayName());
					}
					final String contentMessage = content; 
					// Known links are turned into clickable spans that report taps to
					// clickHandler, which opens them through loadLinkWithURL.
					if(includedLinks!=null && includedLinks.size()>0){
			        	SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(content, includedLinks, clickHandler);
			        	message.setText(formattedMessage);
			        	message.setMovementMethod(LinkMovementMethod.getInstance());
			        }
			        else{
			        	message.setText(content);
			        }
					// A press highlights the whole row. On release outside any URL or link span,
					// the tap is forwarded as a row click (opening the action strip) and consumed.
					// A release on a span returns false so the link movement method handles it.
					message.setOnTouchListener(new OnTouchListener() {
						@Override
				        public boolean onTouch(View view, MotionEvent event) {
							if(event.getAction()==MotionEvent.ACTION_DOWN){
								selectedView.setPressed(true);
				        	}
				        	if(event.getAction()==MotionEvent.ACTION_UP){
				        		TextView messageTV = (TextView)view;
				        		URLSpan[] links = messageTV.getUrls();
				        		Layout layout = messageTV.getLayout();
				        		
				        		boolean isClickingURL = false;
				        	    if(links!=null && links.length>0){
				        	    	SpannableString messageString = (SpannableString) messageTV.getText();
					        	    isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString, layout, links, event);
				        	    }
				        	    boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(layout, event, contentMessage);
				        	    if( (!isClickingURL && !isClickingLink)){
				        	    	selectedView.performClick();
					        	    selectedView.setPressed(false);
					        	    return true;
				        	    }
				        	    return false;
				        	}
				        	return false;
						}
					});
					// Cleared first because a recycled row may still show another item's image.
					mediaImageView.setImageUrl(null);
					mediaImageView.setVisibility(View.GONE);
					mediaImageBg.setVisibility(View.GONE);
					if(hasMediaItem){
						mediaImageView.setImageUrl(mediaURL);
						mediaImageView.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
							}
					    });
						mediaImageView.setVisibility(View.VISIBLE);
						mediaImageBg.setVisibility(View.VISIBLE);
					}
					if(createdDate!=null){
			        	createdTime.setText(UtilitiesHelper.shortened_displayTimeFromTime(createdDate));
			        }
		        	// A count of 0 hides the thumb and leaves the count blank rather than showing
		        	// "0".
		        	if(voteCountValue>0){
		        		voteCount.setText(Integer.toString(voteCountValue));
		        		thumbsup.setVisibility(View.VISIBLE);
		        	}
		        	else{
		        		voteCount.setText("");
		        		thumbsup.setVisibility(View.INVISIBLE);
		        	}
				}
				else if(conversationsArray.size()>0){
					
			        // The index is shifted by 1 because position 0 is the origin row.
			        final SocialConversation conversation = conversationsArray.get(position-1);
			        user = conversation.getUserInfo();
			        if(conversation!=null){
			        	imageV.setImageUrl(conversation.getUserInfo().getPhotoURLString());
			        	imageV.setTag(user);
			        	imageV.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadUserInfo(v);
							}
						});
			        	username.setText(conversation.getUserInfo().getDisplayName());
			        	if(conversation.getIncludedLinks()!=null && conversation.getIncludedLinks().size()>0){
				        	SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(conversation.getContent(), conversation.getIncludedLinks(), clickHandler);
				        	message.setText(formattedMessage);
				        	message.setMovementMethod(LinkMovementMethod.getInstance());
				        }
				        else{
				        	message.setText(conversation.getContent());
				        }
			        	message.setOnTouchListener(new OnTouchListener() {
							@Override
					        public boolean onTouch(View view, MotionEvent event) {
								if(event.getAction()==MotionEvent.ACTION_DOWN){
									selectedView.setPressed(true);
					        	}
					        	if(event.getAction()==MotionEvent.ACTION_UP){
					        		TextView messageTV = (TextView)view;
					        		URLSpan[] links = messageTV.getUrls();
					        		Layout layout = messageTV.getLayout();
					        		
					        		boolean isClickingURL = false;
					        	    if(links!=null && links.length>0){
					        	    	SpannableString messageString = (SpannableString) messageTV.getText();
						        	    isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString, layout, links, event);
					        	    }
					        	    boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(layout, event, conversation.getContent());
					        	    if( (!isClickingURL && !isClickingLink)){
					        	    	selectedView.performClick();
						        	    selectedView.setPressed(false);
						        	    return true;
					        	    }
					        	    return false;
					        	}
					        	return false;
							}
						});
			        	mediaImageView.setImageUrl(null);
						mediaImageView.setVisibility(View.GONE);
						mediaImageBg.setVisibility(View.GONE);
						// Only replies that carry media show the preview. Its click listener does
						// nothing.
						if(conversation.hasMediaItem()){
							mediaImageView.setImageUrl(conversation.getMediumImageURLString());
							mediaImageView.setTag(conversation);
							mediaImageView.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
								}
						    });
							mediaImageView.setVisibility(View.VISIBLE);
							mediaImageBg.setVisibility(View.VISIBLE);
						}
			        	
			        	createdTime.setText(UtilitiesHelper.shortened_displayTimeFromTime(conversation.getCreatedDate()));
			        	if(conversation.getHelpfulVotesCount()>0){
			        		voteCount.setText(Integer.toString(conversation.getHelpfulVotesCount()));
			        		thumbsup.setVisibility(View.VISIBLE);
			        	}
			        	else{
			        		voteCount.setText("");
			        		thumbsup.setVisibility(View.INVISIBLE);
			        	}
			        }
				}
				
				// Collapses an action strip left open on a recycled row.
				LinearLayout l = (LinearLayout)currentRowView.findViewById(R.id.layout_helpful_vote_more);
				if(l.getVisibility()==View.VISIBLE){
					l.setVisibility(View.GONE);
				}
				// Each button's tag is the list position, so the tap handlers know which row and
				// which item to act on.
				Button helpfulEditButton =(Button)currentRowView.findViewById(R.id.button_helpful);
				helpfulEditButton.setTag(position);
				helpfulEditButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						helpfulTapped(v);
					}
			    });
				Button voteDeleteButton =(Button)currentRowView.findViewById(R.id.button_vote);
				voteDeleteButton.setTag(position);
				voteDeleteButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						voteTapped(v);
					}
			    });
				Button tapButton =(Button)currentRowView.findViewById(R.id.button_more);
				tapButton.setTag(position);
				tapButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						moreTapped(v);
					}
			    });
				
				// The tag doubles as the reply-row marker: a non-null tag lets the row be reused
				// by the recycling check above.
				currentRowView.setTag(user);
				currentRowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showConversationOptions(v);
					}
				});
				// Returning false leaves long presses unconsumed.
				currentRowView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						
						return false;
					}
				});
			}
			return currentRowView;
		}
	}
	
	/**
	 * Pusher event data holds the reply under "conversation". The list is changed on the UI
	 * thread, since the adapter reads it from there. A parse failure shows a generic error instead
	 * of adding anything.
	 */
	public void onEvent(String channelName, String eventName, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data).optJSONObject("conversation");

			final SocialConversation conversation = new SocialConversation(UtilitiesHelper.getMapOfJSonObject(jsonObject));
			runOnUiThread(new Runnable() {
				public void run() {
					Log.d("ActivityConversation", "adding conversation from onEvent");
					conversationsArray.add(conversation);
	    			refreshConversationsListView();
	        		updateInputControls();
	        		scrollToEndOfChat();
				}
			});
		} 
		catch (JSONException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConversation.this);
		    		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
		            builder.setMessage(text);
		            builder.setPositiveButton(R.string.dialog_delete_OK, null);
		            AlertDialog dialog = builder.create();
		            dialog.show();
				}
			});
		}
	}
	
	/**
	 * Records the subscription. leaveRoom clears the flag when it unsubscribes.
	 */
	public void onSubscriptionSucceeded(String channelName){
		this.subscribedToChannel = true;
	}
	
	/**
	 * Builds the upload stream for the given pass from the attached photo and uploads it under the
	 * user's ID and the shared name. Without a stream or a signed-in user, the overlay is hidden
	 * and the reply is not sent.
	 */
	private void uploadToS3(int type){
		Log.d("uploadToS3","type->"+type);
		ByteArrayInputStream bIS = UtilitiesHelper.generateStreamToUpload(type, croppedBitmap);
        if(bIS!=null && SocialEngine.userInfo != null){
        	S3ImageUploader uploader=new S3ImageUploader(s3Handler, null, type, SocialEngine.userInfo.getUniqueID(), this.uniqueName);
            uploader.execute(bIS);
        }
        else{
        	this.loadingView.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Delivers link taps from the formatted message spans. It holds the activity only weakly, so a
	 * pending message does not keep a finished screen alive.
	 */
	@SuppressLint("HandlerLeak")
	private final ClickHandler clickHandler = new ClickHandler(this);
	private static class ClickHandler extends Handler {
		private final WeakReference<ActivityConversation> weakReference;
		public ClickHandler(ActivityConversation conversation){
			this.weakReference = new WeakReference<ActivityConversation>(conversation);
		}
	    @Override
	    public void handleMessage(Message msg) {
	        if(msg != null){
	        	Uri keyURL = (Uri) msg.obj;
	        	ActivityConversation conversation = this.weakReference.get();
	        	// msg.obj carries the tapped link as a Uri.
	        	conversation.loadLinkWithURL(keyURL);
	        }
	    }
	}
	
	/**
	 * Receives each upload result and drives the three-pass chain.
	 */
	@SuppressLint("HandlerLeak")
	private final HandlerForS3 s3Handler = new HandlerForS3(this);
	static class HandlerForS3 extends Handler{
		private final WeakReference<ActivityConversation> parentReference;
		public HandlerForS3(ActivityConversation parent){
			this.parentReference = new WeakReference<ActivityConversation>(parent);
		}
	    @Override
	    public void handleMessage(Message msg) {
	    	final ActivityConversation parentActivity = this.parentReference.get();
	    	
	    	if(msg != null){
	    		@SuppressWarnings("unchecked")
				Map<String, String> msgMap = (Map<String, String>) msg.obj;
		    	// Pass 0 records the name and file size for mediaInfo. Each success advances
		    	// imageType by 1 and uploads again while it is at most 2. For example, 0 → 1 → 2,
		    	// and then imageType becomes 3 and the reply is sent.
		    	if(msgMap.get("s3_result").equals("true")){
		    		int type = Integer.valueOf(msgMap.get("type"));
		    		if(type==0){
		    			parentActivity.mediaInfo = new HashMap<String, String>();
		    			parentActivity.mediaInfo.put("name", msgMap.get("name"));
		    			parentActivity.mediaInfo.put("file_size", msgMap.get("file_size"));
		    		}
		    		
		    		parentActivity.imageType = type+1;
		    		if(parentActivity.imageType<=2){
		    			parentActivity.uploadToS3(parentActivity.imageType);
		    		}
		    		else{
		    			parentActivity.addConversationForType();
		    		}
		    	}
		    	else{
				    final String errorMsg = msgMap.get("errorMessage");   
				    // 408 and 403 upload errors show the device time message the first time. Once
				    // hasRequestedServerTime is set, they show the generic error. The thread only
				    // posts the dialog back through the activity's handler.
				    if(errorMsg.contains("408 Error") || errorMsg.contains("403 Error")){
				    	if(ActivityConversation.hasRequestedServerTime){
				    		parentActivity.loadingView.setVisibility(View.INVISIBLE);
				    		new CustomDialog(parentActivity, parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
				    	}
				    	else{
				    		parentActivity.loadingView.setVisibility(View.INVISIBLE);
					    	new Thread() {
					    		public void run() {
				    				parentActivity.handler.post(new Runnable() {
				    					public void run() {
						                	new CustomDialog(parentActivity, parentActivity.getString(R.string.app_name),
				    			            		parentActivity.getString(R.string.backup_message_incorrect_system_time_text_1) +
				    			            		"\n\n" + parentActivity.getString(R.string.backup_message_incorrect_system_time_text_2)).show();
											}
			    			            });
					    		}
				    		}.start();
				    	}
				    }
				    else{
				    	parentActivity.loadingView.setVisibility(View.INVISIBLE);
				    	new CustomDialog(parentActivity, parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
		    		}
		    	}
	    	}
	    	else{
		    	parentActivity.loadingView.setVisibility(View.INVISIBLE);
		    	new CustomDialog(parentActivity, parentActivity.getString(R.string.info), 
		        		parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
	    	}
	    }
	}
	
	/**
	 * Set by runRequestTime. It decides which message HandlerForS3 shows for 408 and 403 upload
	 * errors.
	 */
	private static boolean hasRequestedServerTime;
	static String serverTime;
	/**
	 * Marks the server time as requested, then retries the current upload pass if serverTime is
	 * known. Otherwise it hides the overlay and shows an error.
	 */
	Runnable runRequestTime = new Runnable() {
		public void run() {
			ActivityConversation.hasRequestedServerTime = true;
			if(serverTime!=null){
				uploadToS3(imageType);
			}
			else{
				loadingView.setVisibility(View.INVISIBLE);
				new CustomDialog(ActivityConversation.this, getString(R.string.backup_error_title_text), 
						getString(R.string.backup_error_message_text)).show();
			}
		}
	};
}
