/*
 * Shows help text read from the raw resource android_help, applies the current skin on each
 * resume, and returns to the previous screen from the home button.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

public class ActivityNoAccountHelp extends SuperActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		setContentView(R.layout.activity_no_account_help);
		super.onCreate(savedInstanceState);

		final StringBuilder messageBuilder = new StringBuilder();
		final TextView messageTextView = (TextView) findViewById(R.id.textView_message);
		final InputStream inputStream = getResources().openRawResource(R.raw.android_help);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		try {
			String line = reader.readLine();
			Log.d("ActivityNoAccountHelp", "line->" + URLEncoder.encode(line, "UTF-8"));
			// Every line, empty or not, ends with "\n", so blank lines are kept. For example,
			// lines "A", "", "B" become "A\n\nB\n".
			while (line != null) {

				if (line.length() == 0) {
					messageBuilder.append("\n");
				}
				else {
					messageBuilder.append(line);
					messageBuilder.append("\n");
				}

				line = reader.readLine();
			}
			Log.d("ActivityNoAccountHelp", "messageBuilder.toString()->" + messageBuilder.toString());
			messageTextView.setText(messageBuilder.toString());
		}
		catch (final IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closing the reader in finally also closes the resource stream, even when reading
			// fails.
			try {
				reader.close();
			}
			catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_help_titlebar);
		setBackgroundById(R.id.button_help_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void homeClick(View v) {
		onBackPressed();
	}

}
