/*
 * Shows one question and its answer, both passed as intent extras. It re-applies the skin on
 * resume and reports start and stop to analytics.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.Locale;

public class ActivityFAQAnswer extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_answer);

		TextView questionTextView = (TextView) findViewById(R.id.textview_question);
		TextView answerTextView = (TextView) findViewById(R.id.textview_answer);

		Bundle b = getIntent().getExtras();

		// With no extras, both views keep the text from the layout.
		if (b != null) {
			String question = b.getString("question");
			String answer = b.getString("answer");

			// Upper-casing uses the default locale, so casing rules follow the device language.
			questionTextView.setText(question.toUpperCase(Locale.getDefault()));
			answerTextView.setText(answer);
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		// Only the title bar and the back button take the skin.
		setBackgroundById(R.id.layout_faq_answer_titlebar);
		setBackgroundById(R.id.button_faq_answer_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	public void backClick(View v) {
		onBackPressed();
	}

}
