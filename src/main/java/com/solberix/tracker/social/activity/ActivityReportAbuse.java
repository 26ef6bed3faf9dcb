/*
 * Sends an abuse report for one item taken from the extras, with the kind chosen in a radio group
 * and a free-text explanation, and shows the outcome in a dialog. clickRightItem reports the first
 * item present, in the order post, answer, comment, chat message. This activity is its own
 * callback, and the dialog's close flag decides whether OK also leaves the screen. A loading
 * overlay covers the form from sending until either callback runs.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;

/**
 * Reports the post, answer, comment or chat message passed as "selected_post", "selected_answer",
 * "selected_comment" or "selected_conversation": the kind of abuse (its index in the list) and an
 * optional explanation go to the matching reportAbuseFor* call.
 */
public class ActivityReportAbuse extends SuperActivity implements SocialWebServiceManagerCallback {

	/**
	 * If several of these are set, the earliest in clickRightItem's order is reported.
	 */
	private SocialPost post;
	private SocialAnswer answer;
	private SocialComment comment;
	private SocialConversation conversation;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_abuse);

		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			post = b.getParcelable("selected_post");
			answer = b.getParcelable("selected_answer");
			comment = b.getParcelable("selected_comment");
			conversation = b.getParcelable("selected_conversation");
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
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_report_titlebar);
		setBackgroundById(R.id.button_report_back);
		setBackgroundById(R.id.button_report_right_item);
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
		if(!ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			// When offline the form stays open, so the report can be sent later.
			showMessage(getString(R.string.no_internet_text), false);
			return;
		}
		RadioGroup types = (RadioGroup)findViewById(R.id.radioGroup_abuse_type);
		// The kind is the checked button's index among the group's children, so the third button
		// gives 2. With nothing checked the id is -1, no view is found, and the index is -1.
		int abuseType = types.indexOfChild(findViewById(types.getCheckedRadioButtonId()));
		// An empty explanation is sent as an empty string.
		String message = ((EditText)findViewById(R.id.editText_abuse_message)).getText().toString();
		loadingView.setVisibility(View.VISIBLE);
		try
		{
			// No request handle is kept, so nothing cancels a report when the screen stops.
			if(post != null)
			{
				SocialWebServiceManager.reportAbuseForPostWithID(post.getUniqueID(), abuseType, message, this);
			}
			else if(answer != null)
			{
				SocialWebServiceManager.reportAbuseForAnswerWithID(answer.getUniqueID(), abuseType, message, this);
			}
			else if(comment != null)
			{
				SocialWebServiceManager.reportAbuseForCommentWithID(comment.getUniqueID(), abuseType, message, this);
			}
			else if(conversation != null)
			{
				SocialWebServiceManager.reportAbuseForConversationWithID(conversation.getUniqueID(), abuseType, message, this);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			// An encoding failure hides the overlay without any message.
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void requestComplete(Object obj, String reqType)
	{
		loadingView.setVisibility(View.INVISIBLE);
		// A successful report closes the screen once the user taps OK.
		showMessage(getString(R.string.thank_you_reporting_text), true);
	}

	/** An item this user has already reported is refused with 422. */
	@Override
	public void requestFailed(Object obj, String reqType)
	{
		loadingView.setVisibility(View.INVISIBLE);
		// A repeat report also closes the screen on OK. Other failures, including a null response,
		// keep the form open for another try.
		if(obj != null && ((SocialHttpResponse)obj).getStatusCode() == 422)
		{
			showMessage(getString(R.string.report_abuse_redundant_message), true);
		}
		else
		{
			showMessage(getString(R.string.report_abuse_error_message), false);
		}
	}

	private void showMessage(String text, final boolean close)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only through the OK button; dismissing the dialog any other way leaves the
				// screen open.
				if(close)
				{
					onBackPressed();
				}
			}
		});
		builder.create().show();
	}
}
