/*
 * Runs a compose screen that either creates a new group post (question, survey or tip) or, when
 * opened with an existing post, adds an answer or comment to it. As the user types, text edits are
 * debounced by one second and sent as a related-posts search, and the results fill a tappable
 * panel. A picked photo goes to an image editor, and the cropped bitmap is handed back through the
 * static UtilitiesHelper.croppedBitmap, which is read on resume. Posting with an image first runs
 * three uploads in sequence through S3ImageUploader and HandlerForS3, then submits through
 * SocialWebServiceManager. Every request is stored under its type key in requestsPerformed so
 * onStop can cancel it, and one shared callback routes each result by that key.
 */
package com.solberix.tracker.social.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.ImageFileContentProvider;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;
import com.solberix.tracker.utils.S3ImageUploader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ActivityAddNewPost extends SuperActivity{
	
	/**
	 * Random UUID created for each posting attempt in clickRightItem and passed to all three
	 * uploads of that attempt.
	 */
	private String uniqueName;
	/**
	 * Type code of the upload in flight (0, 1 or 2). HandlerForS3 advances it after each success,
	 * and runRequestTime retries with it.
	 */
	private int imageType;
	
	private String backTitle;
	private SocialGroup group;
	private SocialPost post; 
	/**
	 * Highlights from every related-posts response are merged in with putAll and never cleared,
	 * then passed to the related posts screen.
	 */
	private HashMap<Object, Object> textForHighlight;
	private EditText newPost;
	/**
	 * Set in onActivityResult from the editor's result and read by afterImageEditing in onResume,
	 * which Android calls after onActivityResult, so the preview shows the latest editor outcome.
	 */
	private boolean hasCroppedSuccessfully;
	/**
	 * File path of the chosen picture, handed to the image editor. It is saved in instance state
	 * so the editor can be relaunched after the activity is recreated.
	 */
	private String photoPostedPath;
	/**
	 * Set once back is pressed. After that, addNewPostByType does nothing, so an upload chain that
	 * finishes later submits no post.
	 */
	private boolean isPostInterrupted;
	/**
	 * Non-null means the post carries an image. clickRightItem uses it to choose between uploading
	 * first and submitting directly.
	 */
	private Bitmap croppedBitmap;
	/**
	 * Holds name and file_size from the type 0 upload. It is null when there is no image, and it
	 * is passed to every submit request.
	 */
	private Map<String, String> mediaInfo;
	private boolean isFromGuidelines;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches on them to tell camera,
	 * library and editor results apart.
	 */
	private static final int CAMERA_REQUEST = 1888; 
    private static final int PHOTOLIBRARY_REQUEST=2888;
    private static final int EDITIMAGE_REQUEST = 3888;
	private ImageView previewImageView;
	/**
	 * Created lazily by the text watcher and used only to debounce related-posts fetches.
	 */
	private Handler delayHandler;
	private SocialPost.PTPOST_TYPE typeOfPost; 
	private View loadingView;
	private TextView loadingTextView;
	/**
	 * True when the last related-posts response reported finalContents below 1. It is passed on to
	 * the related posts screen.
	 */
	private boolean isRelatedPostFinalContents;
	private ArrayList<Object> relatedPostArrayList;
	private LinearLayout relatedPostsLayout;
	private Button rightBarButton;
	/**
	 * Captured in clickRightItem just before the button is greyed out, so enablePostButton can
	 * restore the original colors.
	 */
	private ColorStateList postButtonTextColors;
	private SocialFeed feedLinked;
	/**
	 * Keyed by the same string the callback later receives as reqType, which lets completion
	 * remove the entry. A second request of the same type replaces the earlier entry.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Created with the activity, so runnables posted to it from the server-time thread run on the
	 * UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Set to null in onPause, so the next request built through getResponseCallback gets a fresh
	 * callback instance.
	 */
	private SocialWebServiceManagerCallback responseCallback;
	
	
	
	
	/**
	 * Debounces related-posts searches: each edit cancels any pending fetch and schedules a new
	 * one. For example, typing "abc" quickly leads to a single fetch 1000 ms after the last
	 * keystroke.
	 */
	private TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		} 
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(delayHandler == null)
			{
				delayHandler = new Handler();				
			}
			
			// Removing before re-posting keeps at most one pending fetch. When the text becomes
			// empty, the fetch stays cancelled and the panel is hidden.
			delayHandler.removeCallbacks(delayerRunnable);
			if(newPost.length() > 0)
			{
				delayHandler.postDelayed(delayerRunnable,1000);
			}
			else
			{
				relatedPostsLayout.setVisibility(View.INVISIBLE);
			}
			
		}
	};
	
	/**
	 * Listens on the local user-state broadcast. When the intent has no "message" extra, the post
	 * button is shown; any other message leaves it unchanged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String message = intent.getStringExtra("message");
			
			if(message == null)
			{
				rightBarButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	/**
	 * With an existing post in the extras, the screen is in reply mode: the type comes from that
	 * post and the type toggle row is hidden. Otherwise it defaults to a standard question and the
	 * three toggle buttons are wired up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_post);
		hasCroppedSuccessfully = false;
		isPostInterrupted = false;
		relatedPostArrayList = new ArrayList<Object>();
		isRelatedPostFinalContents = false;
		textForHighlight = new HashMap<Object,Object>();
		requestsPerformed = new HashMap<String,PerformNetworkRequest>();
		
		Bundle b = getIntent().getExtras();
		
		if(b != null)
		{
			backTitle = b.getString("back_button_title");
			group	= b.getParcelable("selected_group");
			post = b.getParcelable("selected_post");
			isFromGuidelines = b.getBoolean("from_guidelines");
		}
				
		loadingView = findViewById(R.id.layout_loading);
		// Returning true consumes every touch, so views behind the loading overlay cannot be
		// tapped while a request or upload runs.
		loadingView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v,final MotionEvent event) {
                    return true;
            }
		});	
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView)findViewById(R.id.textView_loading);
		
		TextView titleText = (TextView)findViewById(R.id.textview_titlebar_post);
		titleText.setText(getString(R.string.new_post_title));
		
		Button backButton = (Button)findViewById(R.id.button_add_post_back);
		
		if(post != null)
		{
			// In reply mode only tips and surveys relabel the back button. Other post types keep
			// the label from the layout.
			typeOfPost = post.getType();
			
			if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP)
			{
				backButton.setText(R.string.tip_comment_text);
			}
			else if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION)
			{
				backButton.setText(R.string.survey_answer_text);
			}
			
			findViewById(R.id.layout_toggle_buttons).setVisibility(View.GONE);
		}
		else
		{
			if(backTitle != null)
			{
				// An explicit back title from the caller wins. Otherwise the group name is used.
				backButton.setText(backTitle);
			}
			else
			{
				backButton.setText(group.getName());
			}
			
			// New posts start as standard questions until a toggle button changes the type.
			typeOfPost = SocialPost.PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION;
			
			togglePostType();
			
			//
			//Getting the toggle buttons interaction
			//
			
			Button questionButton = (Button)findViewById(R.id.radioButton_question);
			Button surveyButton = (Button)findViewById(R.id.radioButton_survey);
			Button tipButton = (Button)findViewById(R.id.radioButton_tip);
			
			questionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addQuestion(v);
				
				}
			});
			
			surveyButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addSurvey(v);
					
				}
			});
			
			tipButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addTip(v);
					
				}
			});
			
		}
		
		relatedPostsLayout = (LinearLayout)findViewById(R.id.layout_related_posts);
		
		// Tapping the panel opens the related posts screen with whatever the last search returned.
		relatedPostsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadRelatedPostsPage(v);
				
			}
		});
		
		newPost = (EditText) findViewById(R.id.editText_add_post);
		// setSingleLine(false) lets the post text wrap over several lines.
		newPost.addTextChangedListener(tw);
		newPost.setSingleLine(false);
		
		previewImageView = (ImageView)findViewById(R.id.imageview_photo_preview);
		
		rightBarButton = (Button)findViewById(R.id.button_add_post_right_item);
		
		//
		//Listen for user state broadcasts
		//
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				  new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
		
		// Restores state after recreation. A saved photo path reopens the editor, and the saved
		// type redraws the toggle buttons.
		if(savedInstanceState != null)
		{
			photoPostedPath = savedInstanceState.getString("photoPostedPath");
			
			if(photoPostedPath != null)
			{
				loadImageEditor();
			}
			
			String newPostText = savedInstanceState.getString("newPost");
			if(newPostText != null)
			{
				// setText fires the text watcher, so restored text also schedules a related-posts
				// fetch.
				newPost.setText(newPostText);
			}
			
			typeOfPost = (SocialPost.PTPOST_TYPE) savedInstanceState.getSerializable("post_type");
			togglePostType();	
			
			isFromGuidelines = savedInstanceState.getBoolean("isFromGuidelines");
		}
	}
	
	/**
	 * Each resume hides the related panel until the next search result arrives, shows the keyboard
	 * after one second, and applies the editor outcome. The post button is shown only while the
	 * user status is active.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		applySkin();
		
		relatedPostsLayout.setVisibility(View.INVISIBLE);
		// A local Handler, separate from the delayHandler field, so cancelling the debounce does
		// not cancel the keyboard runnable.
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(showKeyboardDelayRunnable,1000);
		
		afterImageEditing();
		
		if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			rightBarButton.setVisibility(View.VISIBLE);
		}
		else
		{
			rightBarButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancels requests still in flight when the screen is no longer visible. Entries are not
	 * removed here; the callbacks remove them when they complete or fail.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		Log.d("ACTIVITYADDNEWPOST","onStop->removing requests");
		
		if(requestsPerformed.size() > 0)
		{
			Log.d("ACTIVITYADDNEWPOST","onStop->removing requests");
			
			Log.d("ACTIVITYADDNEWPOST","requestsPerformed"+requestsPerformed);
			
			// The map's values are copied into an ArrayList because cancelNetworkRequest takes a
			// list.
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Dropping the callback means the next call to getResponseCallback builds a new one.
		responseCallback = null;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newPost.getWindowToken(), 0);
		
	}
	
	@Override
	public void onDestroy()
	{
		// Unregisters the receiver that onCreate registered, before the activity is torn down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void applySkin()
	{
		// Reads the current skin each time so the title bar and both buttons follow a skin change
		// made elsewhere.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		
		setBackgroundById(R.id.layout_add_post_titlebar);
		setBackgroundById(R.id.button_add_post_back);
		setBackgroundById(R.id.button_add_post_right_item);
		
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The flag is set after super.onBackPressed, which finishes the activity. Any upload chain
		// still running then stops at addNewPostByType.
		isPostInterrupted = true;
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
	     super.onActivityResult(requestCode, resultCode, data); 
	     
	     // Result code 1003 is checked without looking at the request code. It carries a
	     // feed_linked parcelable, whose link string is appended to the current text after a
	     // space.
	     if(resultCode == 1003)
	     {
	    	 feedLinked = data.getExtras().getParcelable("feed_linked");

	    	 String newPostText = newPost.getText().toString();
	    	
	    	 newPostText += " "+UtilitiesHelper.getLinkStringFromFeed(feedLinked);
	    	 
	    	 newPost.setText(newPostText); 
	     }
	     
	     if (requestCode== CAMERA_REQUEST && resultCode == Activity.RESULT_OK)  
	     {
	    	 try
	    	 {
	    		 String path = null;
	    		 // If selectedNewImage.jpg exists in the app's files directory, its path is used
	    		 // and any returned URI is ignored.
	    		 File out = new File(getFilesDir(), "selectedNewImage.jpg");
	    		 
	    		 if(out.exists()==true)
	    		 {
	    			 path = out.getAbsolutePath();
	    		 }
	    		 else if(data!=null)
	    		 {
	    			 // Otherwise the returned URI is resolved to a file path through the
	    			 // MediaStore DATA column of the first row.
	    			 Uri chosenImageUri = data.getData();
		        	 ContentResolver cr =  ApplicationPeriodTrackerLite.getInstance().getBaseContext().getContentResolver();
	    			 String[] projection = { MediaColumns.DATA }; 
	    			 Cursor cursor =  cr.query(chosenImageUri, projection, null, null, null); 
	    			 int column_index =  cursor.getColumnIndexOrThrow(MediaColumns.DATA);
	    		     cursor.moveToFirst();
	    		      path = cursor.getString(column_index); 
	    		      cursor.close();
	    		 }
	    		 // If neither source gave a path, this stays null and loadImageEditor does
	    		 // nothing.
	    		 photoPostedPath = path;
	    		 
	    		 loadImageEditor();
	    		
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 e.printStackTrace();
		     }    
	     }
	     
	     if (requestCode== PHOTOLIBRARY_REQUEST && resultCode == Activity.RESULT_OK && (data != null))   
	     {  
	    	 
	    	 try
	    	 {
	    		 // A null URI or any exception leaves the current photo state unchanged, because
	    		 // the catch block is empty.
	    		 Uri chosenImageUri = data.getData();
	    		 
	    		 if(chosenImageUri != null)
	    		 {
	    			 ContentResolver cr =  ApplicationPeriodTrackerLite.getInstance().getBaseContext().getContentResolver();
	    			 
	    			 String[] projection = { MediaColumns.DATA }; 
	    			 Cursor cursor =  cr.query(chosenImageUri, projection, null, null, null); 
	    			 int column_index =  cursor.getColumnIndexOrThrow(MediaColumns.DATA);
	    			 cursor.moveToFirst();
	    			 
	    			 String path = cursor.getString(column_index); 
	    			 cursor.close();
	    			 photoPostedPath = path;
	    			 
	    			 loadImageEditor();
	    		 }
	    		 
	    	 }
	    	 catch(Exception e)
	    	 {
		    	 
		     }    
	     }  
	     
	     // Only OK and CANCELED change the flag. The preview is then updated by afterImageEditing
	     // when the activity resumes.
	     if(requestCode== EDITIMAGE_REQUEST && resultCode == Activity.RESULT_OK)
	     {
	    	 hasCroppedSuccessfully = true;
	     }
	     else if(requestCode== EDITIMAGE_REQUEST && resultCode == Activity.RESULT_CANCELED)
	     {
	    	 hasCroppedSuccessfully = false;
	     }
	    
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		
		super.onSaveInstanceState(savedInstanceState);
		
		// The path and text are saved only when present, so onCreate's null checks skip restoring
		// them.
		if(photoPostedPath != null)
		{
			savedInstanceState.putString("photoPostedPath", photoPostedPath);
		}
		
		if(newPost.length() > 0)
		{
			savedInstanceState.putString("newPost", newPost.getText().toString());
		}
		
		savedInstanceState.putSerializable("post_type",typeOfPost);
		savedInstanceState.putBoolean("isFromGuidelines", isFromGuidelines);
	}
	
	public void backClick(View v) 
	{
		onBackPressed();
	}
	
	public void clickRightItem(View v)
	{
		// Refuses to post when there is neither text nor an image. For example, an empty survey
		// shows empty_survey_question_text, and tips and any other type fall to empty_tip_text.
		if(newPost.length() <= 0 && croppedBitmap == null)
		{
			String message  = null;
			
			if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION)
			{
				message  = getString(R.string.empty_question_text);
			}
			else if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION)
			{
				message  = getString(R.string.empty_survey_question_text);
			}
			else
			{
				message  = getString(R.string.empty_tip_text);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			try
			{
				dialog.show();
			}
			catch(Exception e)
			{
				
			}
		}
		else
		{
			Button postNavButton = (Button)findViewById(R.id.button_add_post_right_item);
			postButtonTextColors = postNavButton.getTextColors();
			// Disabling and greying the button blocks a second submission. Every failure path
			// calls enablePostButton to undo this.
			postNavButton.setEnabled(false);
			postNavButton.setTextColor(Color.GRAY);
			
			if(croppedBitmap != null)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(newPost.getWindowToken(), 0);
				
		    	loadingView.setVisibility(View.VISIBLE);
		    	// An image post starts the upload chain at type 0 with a fresh name. HandlerForS3
		    	// then continues the chain and finally submits the post.
		    	uniqueName = UUID.randomUUID().toString();
		    	imageType = 0;
		    	uploadToS3(imageType);	
			}
			else
			{
				addNewPostByType();
			}
		}
	}
	
	private void enablePostButton()
	{
		// Restores the colors saved in clickRightItem and accepts taps again.
		rightBarButton.setTextColor(postButtonTextColors);
		rightBarButton.setEnabled(true);
	}
	
	public void onClickLink(View v)
	{
		Intent i = new Intent(this, ActivityAddLinkToPost.class);
		// Opens the link picker with request code 1100. The chosen link comes back through result
		// code 1003 in onActivityResult.
		startActivityForResult(i, 1100);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	public void onAddPhotoFromCamera(View v)
	{
    	ContentValues values = new ContentValues();  
	    values.put(Media.TITLE, "captured_image.jpg");  
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Asks the camera app to write the photo to the URI of ImageFileContentProvider.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageFileContentProvider.CONTENT_URI); 
	    startActivityForResult(intent, CAMERA_REQUEST);
	}
	
	public void onAddPhotoFromLibrary(View v)
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
	    photoPickerIntent.setType("image/*");
	    startActivityForResult(photoPickerIntent, PHOTOLIBRARY_REQUEST);
	}
	
	public void onCloseClick(View v)
	{
		// Clears both the path and the bitmap, so the next post is sent without an image and the
		// picker buttons reappear.
		photoPostedPath = null;
		croppedBitmap = null;
		hideShowPhotoPreview(false);
	}
	
	
	//
	//AfterImageEditing
	//
	
	private void afterImageEditing()
	{
		// On success, takes the bitmap from the static UtilitiesHelper.croppedBitmap and nulls it
		// there so it is used only once. If that static is already null, as on a later resume, the
		// current bitmap is kept. A failed or cancelled edit clears the image and the path.
		if(hasCroppedSuccessfully)
		{
			if(UtilitiesHelper.croppedBitmap != null)
			{
				croppedBitmap = UtilitiesHelper.croppedBitmap;
				UtilitiesHelper.croppedBitmap = null;
			}
			
			hasCroppedSuccessfully = true;
			
			hideShowPhotoPreview(true);
		}
		else
		{
			croppedBitmap = null;
			photoPostedPath = null;
			hideShowPhotoPreview(false);
		}
	}
	
	//
	//Load Image editor
	//
	
	private void loadImageEditor()
	{
		// Opens the editor for the chosen file. Its result arrives under EDITIMAGE_REQUEST.
		if(photoPostedPath != null)
		{
			Intent i = new Intent(this, ActivityImageEditor.class);
			
			i.putExtra("image_path", photoPostedPath);
			
			startActivityForResult(i,EDITIMAGE_REQUEST);
			
		}
	}
	
	//
	 //AddnewPostByType
	 //
	
	 private void addNewPostByType()
	 {
		 
		 // In reply mode, a survey gets an answer and a tip gets a comment; any other post type
		 // sends nothing. Without a post, a new post of the selected type is created.
		 if(!isPostInterrupted)
		 {
			 if(post != null)
			 {
				 if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION)
				 {
					 requestToAddAnswer();
				 }
				 else if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP)
				 {
					 requestToAddComment();
				 }
			 }
			 else
			 {
				 requestToAddPost(typeOfPost);
			 }
		 }
	 }
	
	
	//
	//Logic to upload to s3
	//
	
	private void uploadToS3(int type)
	{
		// Builds the stream for this type code from croppedBitmap. If there is no stream or no
		// logged-in user info, the overlay is hidden and the button re-enabled; otherwise the
		// uploader reports to s3Handler.
		Log.d("uploadToS3","type->"+type);
			
		ByteArrayInputStream bIS = UtilitiesHelper.generateStreamToUpload(type, croppedBitmap);
			
		if((bIS != null) && (SocialEngine.userInfo != null))
		{
	
			S3ImageUploader uploader = new S3ImageUploader(s3Handler,null,type, SocialEngine.userInfo.getUniqueID(), uniqueName);
			uploader.execute(bIS);
		}
		else
		{
			loadingView.setVisibility(View.INVISIBLE);
			enablePostButton();
		}
	}
	
	//
	//Helper for S3 upload
	//
	private static boolean hasRequestedServerTime = false;
	/**
	 * Filled by the background thread started in HandlerForS3. Like the flag above, it is static,
	 * so it lasts as long as the process.
	 */
	static String serverTime;
	/**
	 * Runs on the UI thread through handler after the server time fetch. A non-null time retries
	 * the same upload type; a null one ends the attempt with an error dialog.
	 */
	Runnable runRequestTime = new Runnable() {
		  public void run() {

			  hasRequestedServerTime = true;
		      if(serverTime != null)
		      {
		    	  uploadToS3(imageType);
		      }
		      else
		      {
		    	  loadingView.setVisibility(View.INVISIBLE);
		    	  enablePostButton();
		    	  new CustomDialog(ActivityAddNewPost.this, getString(R.string.backup_error_title_text), getString(R.string.backup_error_message_text)).show(); 
		      }
		  }
	};
	
	/**
	 * A static nested class holding the activity only through a WeakReference, so the handler
	 * keeps no implicit strong reference to it.
	 */
	static class HandlerForS3 extends Handler 
	{
		private final WeakReference<ActivityAddNewPost> parentReference; 
		
		public HandlerForS3(ActivityAddNewPost parent)
		{
			parentReference = new WeakReference<ActivityAddNewPost>(parent);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) 
		{
			final ActivityAddNewPost parentActivity = parentReference.get();
			
			if(msg != null)
			{
				// The uploader's message object is a string map with keys such as s3_result, type,
				// name, file_size and errorMessage.
				Map<String,String> msgMap = (Map<String,String>)msg.obj;
				if(msgMap.get("s3_result").equals("true"))
				{
					// Chain example: success for type 0 stores the name and size and moves to type
					// 1. Type 1 moves to type 2. Type 2 gives imageType 3, which is above 2, so
					// the post is submitted.
					int type = Integer.valueOf(msgMap.get("type"));
					
					if(type == 0)
					{
						parentActivity.mediaInfo = new HashMap<String,String>();
						parentActivity.mediaInfo.put("name", msgMap.get("name"));
						parentActivity.mediaInfo.put("file_size", msgMap.get("file_size"));
					}
					
					parentActivity.imageType = type + 1;
					
					if(parentActivity.imageType <= 2)
					{
						parentActivity.uploadToS3(parentActivity.imageType);
					}
					else
					{
						parentActivity.addNewPostByType();
					}			
				}
				else
				{
					String errorMsg = msgMap.get("errorMessage");
					
					// The first error containing 408 or 403 fetches the server time and retries
					// the same type. Once a fetch has been made in this process, later such errors
					// go straight to the error dialog.
					if(errorMsg.contains("408 Error") || errorMsg.contains("403 Error"))
					{
						if(hasRequestedServerTime)
						{
							parentActivity.loadingView.setVisibility(View.INVISIBLE);
							parentActivity.enablePostButton();
							new CustomDialog(parentActivity, parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
						}
						else
						{
							// Fetch the server time off the main thread, then retry on the UI handler
							Thread t = new Thread() {
							    public void run() {
							    	
							      // The fetch runs on this thread, and runRequestTime is posted
							      // back to the activity's handler so UI work stays on the main
							      // thread.
							      serverTime =  HttpClient.getServerTime();   
							      parentActivity.handler.post(parentActivity.runRequestTime);
							    }
							  };
							  t.start();
						}
					}
					else
					{
						parentActivity.loadingView.setVisibility(View.INVISIBLE);
						parentActivity.enablePostButton();
						new CustomDialog(parentActivity,parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
					}
				}
			}
			else
			{
				// A null message is handled like an upload failure: the overlay is hidden, the
				// button re-enabled and the error dialog shown.
				parentActivity.loadingView.setVisibility(View.INVISIBLE);
				parentActivity.enablePostButton();
				new CustomDialog(parentActivity,parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
			}
			
		}  
	}
	
	/**
	 * Created during field initialisation, so the handler is bound to the thread that builds the
	 * activity.
	 */
	private final HandlerForS3 s3Handler = new HandlerForS3(this);
	
	private void hideShowPhotoPreview(boolean showImageView)
	{
		View photoView = findViewById(R.id.layout_load_photo);
		View cameraView = findViewById(R.id.layout_load_camera);
		View previewView = findViewById(R.id.relative_image_preview);
		
		// The preview is shown only when requested and a bitmap exists, as a 100 by 100 scaled
		// copy. Otherwise the camera and library buttons come back and the image is cleared.
		if(showImageView && (croppedBitmap != null))
		{
			Bitmap finalBitmap = Bitmap.createScaledBitmap(croppedBitmap, 100, 100,false);
			previewImageView.setImageBitmap(finalBitmap);
			previewView.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.INVISIBLE);
			cameraView.setVisibility(View.INVISIBLE);	
		}
		else
		{
			previewView.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
			cameraView.setVisibility(View.VISIBLE);	
			previewImageView.setImageDrawable(null);
		}
	}
	
	
	private Runnable showKeyboardDelayRunnable = new Runnable() {
	    public void run() {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	// SHOW_IMPLICIT asks for the keyboard on the post field without forcing it.
	    	imm.showSoftInput(newPost, InputMethodManager.SHOW_IMPLICIT);
	    }
	};
	
	private void loadRelatedPostsPage(View v)
	{
		Intent i = new Intent(this, ActivityRelatedPosts.class);
		// The screen receives the current text and the state gathered by the last related-posts
		// response.
		i.putExtra("com.solberix.tracker.search_text", newPost.getText().toString());
		i.putExtra("com.solberix.tracker.highlight_text", textForHighlight);
		i.putExtra("com.solberix.tracker.final_page", isRelatedPostFinalContents);
		i.putExtra("com.solberix.tracker.related_posts", relatedPostArrayList);
		i.putExtra("com.solberix.tracker.social_group", group);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	/**
	 * Draws the three buttons as a segmented control, giving the pressed background to the
	 * selected type. A type outside these three leaves the backgrounds unchanged.
	 */
	private void togglePostType()
	{
		Button questionButton = (Button)findViewById(R.id.radioButton_question);
		Button surveyButton = (Button)findViewById(R.id.radioButton_survey);
		Button tipButton = (Button)findViewById(R.id.radioButton_tip);
		
		if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION)
		{
			questionButton.setBackgroundResource(R.drawable.bg_rounded_left_pressed);
			surveyButton.setBackgroundResource(R.drawable.bg_no_rounded);
			tipButton.setBackgroundResource(R.drawable.bg_rounded_right);
		}
		else if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION)
		{
			questionButton.setBackgroundResource(R.drawable.bg_rounded_left);
			surveyButton.setBackgroundResource(R.drawable.bg_no_rounded_pressed);
			tipButton.setBackgroundResource(R.drawable.bg_rounded_right);
		}
		else if(typeOfPost == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP)
		{
			questionButton.setBackgroundResource(R.drawable.bg_rounded_left);
			surveyButton.setBackgroundResource(R.drawable.bg_no_rounded);
			tipButton.setBackgroundResource(R.drawable.bg_rounded_right_pressed);
		}
	}
	
	private void addQuestion(View v)
	{
		
		Log.d("ACTIVITYADDNEWPOST","addQuestion");
		
		// The chosen type is read by requestToAddPost when the post is submitted.
		typeOfPost = SocialPost.PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION;
		togglePostType();
	}
	
	private void addSurvey(View v)
	{
		Log.d("ACTIVITYADDNEWPOST","addSurvey");
		typeOfPost = SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION;
		togglePostType();
	}
	
	private void addTip(View v)
	{
		Log.d("ACTIVITYADDNEWPOST","addTip");
		typeOfPost = SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP;
		togglePostType();
	}
	
	private Runnable delayerRunnable = new Runnable() {
        public void run() {
            // Runs one second after the last edit, as scheduled by the text watcher.
            fetchRelatedPosts();
        }
	};
	
	private void fetchRelatedPosts()
	{
		Log.d("ACTIVITYADDNEWPOST","fetchRelatedPosts");
		
		ProgressBar loadingBar = (ProgressBar)findViewById(R.id.progressBar_loading);
		
		// The spinner is shown only when the panel is already visible. The first search for a
		// draft shows no spinner.
		if((relatedPostsLayout.getVisibility() == View.VISIBLE) && (loadingBar != null))
		{
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			String groupID = null;
			
			// The group ID comes from the group, or from the replied-to post's group. Without
			// either, no search is sent.
			if(group != null)
			{
				groupID = group.getUniqueID();
			}
			else if(post != null)
			{
				groupID = post.getGroupID();
			}
			
			if(groupID != null)
			{
				// Always asks for page 1. The stored key must match the reqType that the callback
				// checks.
				PerformNetworkRequest request = SocialWebServiceManager.getRelatedPostsWithText(newPost.getText().toString(), groupID, 1, getResponseCallback());
			
				requestsPerformed.put("getRelatedPostsWithText", request);
			}
		}
		else
		{
			// When offline, this dialog appears after each pause in typing.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			try
			{
				builder.show();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	//
	//Requests
	//
	
	private void requestToAddPost(SocialPost.PTPOST_TYPE type)
	{ 
		Log.d("ACTIVITYADDNEWPOST","requestToAddPost");
		
		// Hides the keyboard before the overlay appears.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(newPost.getWindowToken(), 0);
		
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);
			
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			try
			{
				String s  = "";
				if(newPost.getText().toString() != null)
				{
					s = newPost.getText().toString();
				}
				
				// The post type is turned into the server's integer content type. mediaInfo is
				// null for text-only posts.
				PerformNetworkRequest request = SocialWebServiceManager.addPostsForGroupID(group.getUniqueID(), s, UtilitiesHelper.getIntOfContentType(type), mediaInfo, getResponseCallback());
				requestsPerformed.put("addPostsForGroupID", request);
				
			}
			catch(UnsupportedEncodingException e)
			{
				// An encoding failure ends the attempt silently: the overlay is hidden and the
				// button re-enabled, but no dialog is shown.
				loadingView.setVisibility(View.INVISIBLE);
				enablePostButton();
			}
		}
		else
		{
			enablePostButton();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			try
			{
				dialog.show();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private void requestToAddAnswer()
	{
		Log.d("ACTIVITYADDNEWPOST","requestToAddAnswer");
		
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);
			
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			try
			{
				String s  = "";
				if(newPost.getText().toString() != null)
				{
					s = newPost.getText().toString();
				}
				
				// Answers are sent against the replied-to post's ID rather than a group.
				PerformNetworkRequest request = SocialWebServiceManager.addAnswerForPostWithID(post.getUniqueID(), s, mediaInfo, getResponseCallback());
				requestsPerformed.put("addAnswerForPostWithID", request);
			}
			catch(UnsupportedEncodingException e)
			{
				// Unlike the other submit paths, an encoding failure here also shows an error
				// dialog.
				loadingView.setVisibility(View.INVISIBLE);
				enablePostButton();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				String text = getString(R.string.activity_backup_custom_dialog_there_was);
				builder.setMessage(text);
				builder.setPositiveButton(R.string.dialog_delete_OK, null);
				
				AlertDialog dialog = builder.create();
				try
				{
					dialog.show();
				}
				catch(Exception e1)
				{
					
				}
			}
			
		}
		else
		{
			enablePostButton();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			try
			{
				dialog.show();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private void requestToAddComment()
	{
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			loadingView.setVisibility(View.VISIBLE);
			
			// Comments show posting_text on the overlay instead of the generic please-wait text.
			loadingTextView.setText(getString(R.string.posting_text));
			
			try
			{
				Log.d("ACTIVITYADDNEWPOST","addCommentForPostWithID");
				
				String s  = "";
				if(newPost.getText().toString() != null)
				{
					s = newPost.getText().toString();
				}
				
				// Comments are stored under addCommentForPostWithID, the key that the callback
				// branches on.
				PerformNetworkRequest request = SocialWebServiceManager.addCommentForPostWithID(post.getUniqueID(), s, mediaInfo, getResponseCallback());
				
				requestsPerformed.put("addCommentForPostWithID", request);
			}
			catch(UnsupportedEncodingException e)
			{
				loadingView.setVisibility(View.INVISIBLE);
				enablePostButton();
			}
		}
		else
		{
			enablePostButton();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			try
			{
				dialog.show();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private SocialWebServiceManagerCallback getResponseCallback()
	{
		// Built lazily and shared by every request until onPause clears it. Each result first
		// removes its request entry, then branches on the request type, compared
		// case-insensitively.
		if(responseCallback == null)
		{
			responseCallback= new SocialWebServiceManagerCallback() {
				
				@Override
				public void requestComplete(Object obj,String reqType) {
					
					requestsPerformed.remove(reqType);
					
					if(reqType.equalsIgnoreCase("addAnswerForPostWithID"))
					{
						loadingView.setVisibility(View.INVISIBLE);
						
						// A non-null result counts as success and closes the screen. A null result
						// re-enables the button and shows an error.
						if(obj != null)
						{
							
							loadingView.setVisibility(View.INVISIBLE);
							relatedPostsLayout.setVisibility(View.INVISIBLE);
							finish();
							overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
						}
						else
						{
							enablePostButton();
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddNewPost.this);	
							
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							
							AlertDialog dialog = builder.create();
							try
							{
								dialog.show();
							}
							catch(Exception e)
							{
								
							}
						}
					}
					
					if(reqType.equalsIgnoreCase("addCommentForPostWithID"))
					{
						// A non-null result closes the screen. Failures for this request type
						// arrive through requestFailed.
						if(obj != null)
						{
							loadingView.setVisibility(View.INVISIBLE);
							finish();
							overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
						}
					}
					
					if(reqType.equalsIgnoreCase("addPostsForGroupID"))
					{
						if(obj != null)
						{
						
							loadingView.setVisibility(View.INVISIBLE);
							relatedPostsLayout.setVisibility(View.INVISIBLE);
							
							// When opened from the guidelines, RESULT_OK tells the caller that a
							// post was made.
							if(isFromGuidelines)
							{
								Log.d("ACTIVITYADDNEWPOST","addPostCallback");
								setResult(Activity.RESULT_OK);
								finish();
								overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
							}
							else
							{
								finish();
								overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
							}
						}
					}
					
					if(reqType.equalsIgnoreCase("getRelatedPostsWithText"))
					{
						Log.d("ACTIVITYADDNEWPOST","requestComplete->relatedResultHandler is not null");
						
						if(obj != null)
						{
							ProgressBar loadingBar = (ProgressBar)findViewById(R.id.progressBar_loading);
							
							if(loadingBar != null)
							{
								loadingBar.setVisibility(View.GONE);
							}
							
							// Example: totalResults "3" and finalContents "0" mark the results as
							// final, show 3 on the panel and replace the list with the new items.
							// totalResults "0" hides the panel, but the highlights are merged
							// either way.
							Map<Object,Object> data = (Map<Object,Object>)obj;
							ArrayList<Object> items = (ArrayList<Object>) data.get("items");
							
							int totalItems = Integer.valueOf(data.get("totalResults").toString());
							
							isRelatedPostFinalContents = Integer.valueOf(data.get("finalContents").toString()) < 1;							
							
							textForHighlight.putAll((Map<Object,Object>)data.get("highlights"));
					
							if(totalItems > 0)
							{
								relatedPostsLayout.setVisibility(View.VISIBLE);
								
								TextView relatedCount = (TextView)findViewById(R.id.textView_related_posts_count);
								
								if(relatedCount != null)
								{
									relatedCount.setText(Integer.toString(totalItems));
								}
								
								relatedPostArrayList.clear();
								relatedPostArrayList.addAll(items);
								
							}
							else
							{
								relatedPostsLayout.setVisibility(View.INVISIBLE);
							}
						}
					}
					
				}
				
				@Override
				public void requestFailed(Object obj,String reqType) {
					
					// Removes the failed request, then undoes the posting state for submit types.
					// A failed search just hides the panel.
					requestsPerformed.remove(reqType);
					
					if(reqType.equalsIgnoreCase("addAnswerForPostWithID"))
					{
						loadingView.setVisibility(View.INVISIBLE);
						enablePostButton();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddNewPost.this);	
						
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						try
						{
							dialog.show();
						}
						catch(Exception e)
						{
							
						}
					}
					
					if(reqType.equalsIgnoreCase("addCommentForPostWithID"))
					{
						loadingView.setVisibility(View.INVISIBLE);
						enablePostButton();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddNewPost.this);	
						
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						try
						{
							dialog.show();
						}
						catch(Exception e)
						{
							
						}
					}
					
					if(reqType.equalsIgnoreCase("addPostsForGroupID"))
					{
						loadingView.setVisibility(View.INVISIBLE);
						enablePostButton();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddNewPost.this);	
						
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						try
						{
							dialog.show();
						}
						catch(Exception e)
						{
							
						}
					}
					
					if(reqType.equalsIgnoreCase("getRelatedPostsWithText"))
					{
						relatedPostsLayout.setVisibility(View.INVISIBLE);
					}
				}
			};
		}
		
		return responseCallback;
	}
}
