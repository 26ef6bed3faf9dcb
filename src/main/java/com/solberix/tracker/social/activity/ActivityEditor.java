/*
 * Fills an editable field with the given text and, on the right-hand button, sends the edited text
 * to the SocialWebServiceManager edit call that matches the item type, with a loading overlay
 * shown meanwhile. The single pending request lives in request, and this activity is its own
 * callback. requestComplete hands the server's answer back to the caller and closes the screen,
 * while requestFailed leaves the screen open for another try. onStop cancels the pending request
 * and hides the overlay.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Edits the text of a post, answer, comment or chat message ("content", "item_id", "parent_id",
 * "item_type" as the callers pass them) and returns result 1100 with "item_type" and the edited
 * item under "result".
 */
public class ActivityEditor extends SuperActivity implements SocialWebServiceManagerCallback {

	private String itemID;
	private String parentID;
	/**
	 * Picks the edit call in clickRightItem and is sent back with the result, so the caller knows
	 * which kind of item came back.
	 */
	private String itemType;
	private EditText editText;
	private View loadingView;
	/**
	 * The one request in flight, or null; both callbacks and onStop clear it.
	 */
	private PerformNetworkRequest request;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		Bundle b = getIntent().getExtras();
		editText = (EditText)findViewById(R.id.editText_editor);
		// Without extras the field stays empty and the ids and type stay null.
		if(b != null)
		{
			itemID = b.getString("item_id");
			parentID = b.getString("parent_id");
			itemType = b.getString("item_type");
			editText.setText(b.getString("content"));
		}
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		applySkin();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(request != null)
		{
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.add(request);
			SocialWebServiceManager.cancelNetworkRequest(requests);
			// Cleared, and the overlay hidden, so that on return the user can edit and send again.
			request = null;
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_editor_titlebar);
		setBackgroundById(R.id.button_editor_back);
		setBackgroundById(R.id.button_editor_right_item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(0, R.anim.dismiss_out);
	}

	public void backClick(View v)
	{
		onBackPressed();
	}

	public void clickRightItem(View v)
	{
		// Checked before the overlay is shown, so an offline tap only shows the message.
		if(!ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			showMessage(getString(R.string.no_internet_text));
			return;
		}
		String content = editText.getText().toString();
		loadingView.setVisibility(View.VISIBLE);
		try
		{
			// The three post kinds share one edit call and differ only in the numeric type sent.
			// For "tip_type" the chain picks PTPOST_TYPE_TIP, which getIntOfContentType turns into
			// the number passed on. Matching ignores case throughout.
			if(itemType.equalsIgnoreCase("survey_type") || itemType.equalsIgnoreCase("tip_type") || itemType.equalsIgnoreCase("standard_type"))
			{
				SocialPost.PTPOST_TYPE type = itemType.equalsIgnoreCase("survey_type") ? SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION
						: itemType.equalsIgnoreCase("tip_type") ? SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP : SocialPost.PTPOST_TYPE.PTPOST_TYPE_STANDARD_QUESTION;
				request = SocialWebServiceManager.editPostsWithID(itemID, parentID, UtilitiesHelper.getIntOfContentType(type), content, this);
			}
			else if(itemType.equalsIgnoreCase("answer_type"))
			{
				// Answers, comments and the three chat-message kinds each have their own call,
				// taking the same id, parent id and text arguments.
				request = SocialWebServiceManager.editAnswerForPostWithID(itemID, parentID, content, this);
			}
			else if(itemType.equalsIgnoreCase("comment_type"))
			{
				request = SocialWebServiceManager.editCommentForPostWithID(itemID, parentID, content, this);
			}
			else if(itemType.equalsIgnoreCase("conversation_post"))
			{
				request = SocialWebServiceManager.editConversationForPostWithID(itemID, parentID, content, this);
			}
			else if(itemType.equalsIgnoreCase("conversation_answer"))
			{
				request = SocialWebServiceManager.editConversationForAnswerWithID(itemID, parentID, content, this);
			}
			else if(itemType.equalsIgnoreCase("conversation_comment"))
			{
				request = SocialWebServiceManager.editConversationForCommentWithID(itemID, parentID, content, this);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			// The overlay is hidden so the user can try again; no message is shown.
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void requestComplete(Object obj, String reqType)
	{
		request = null;
		loadingView.setVisibility(View.INVISIBLE);
		Intent i = getIntent();
		i.putExtra("item_type", itemType);
		// The server's object must be Parcelable to travel in the intent. It goes back on the
		// launching intent together with the item type.
		i.putExtra("result", (Parcelable)obj);
		setResult(1100, i);
		// The screen closes through finish rather than onBackPressed, but with the same closing
		// animation.
		finish();
		overridePendingTransition(0, R.anim.dismiss_out);
	}

	@Override
	public void requestFailed(Object obj, String reqType)
	{
		request = null;
		loadingView.setVisibility(View.INVISIBLE);
		// The edited text stays on screen after a failure, so the user can send it again.
		showMessage(getString(R.string.social_activity_backup_custom_dialog_there_was));
	}

	private void showMessage(String text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.dialog_delete_OK, null);
		builder.create().show();
	}
}
