/*
 * Lists questions and answers fetched from a web service and opens a detail screen for the tapped
 * question. fetchFAQ starts the request either through SocialWebServiceManager with this activity
 * as callback, or on a plain thread that posts to FAQHandler. A successful result on either route
 * reaches refreshDisplayWithData, which copies faqInfo into the parallel questions and answers
 * lists that faqAdapter reads. Requests still pending in onStop are cancelled and fetched again in
 * the next onStart. When launched with from_support, a support layout is used, with a footer that
 * starts an email to support once data has loaded.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.social.activity.PerformNetworkRequest;
import com.solberix.tracker.social.activity.SocialWebServiceManager;
import com.solberix.tracker.social.activity.SocialWebServiceManagerCallback;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ActivityFAQ extends SuperActivity implements
		SocialWebServiceManagerCallback {
	private ListView listView;
	private faqAdapter adapter;
	/**
	 * questions and answers are filled in the same loop, so index i in one matches index i in the
	 * other, and clickAnswer relies on this.
	 */
	private ArrayList<String> questions;
	private ArrayList<String> answers;
	/**
	 * Raw rows from the service, each a map with question and answer keys; it is null until a
	 * result arrives.
	 */
	private ArrayList<Map<String, String>> faqInfo;
	private TextView loadingTextView;
	private View footerView;

	// async
	private final FAQHandler faqHandler = new FAQHandler(this);
	/**
	 * Pending requests keyed by request type, so completion or failure can drop its own entry and
	 * onStop can cancel whatever is still open.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Set when onStop cancelled a pending request; onStart then clears it and fetches again.
	 */
	private boolean requestsCancelled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();

		questions = new ArrayList<String>();
		answers = new ArrayList<String>();
		Bundle b = getIntent().getExtras();
		// With no extras, or with from_support false or absent, the plain FAQ layout is used.
		boolean fromSupport = false;
		if (b != null) {
			fromSupport = b.getBoolean("from_support");
			if (fromSupport) {
				setContentView(R.layout.activity_email_support);
			} else {

				setContentView(R.layout.activity_faq);
			}
		} else {

			setContentView(R.layout.activity_faq);
		}

		adapter = new faqAdapter(this);
		listView = (ListView) findViewById(R.id.listview_faq_list);

		if (fromSupport) {

			Log.d("ActivityFAQ", "fromSupport");
			LayoutInflater inflater = getLayoutInflater();
			footerView = inflater.inflate(R.layout.layout_footer, null, true);

			// The footer stays hidden until refreshDisplayWithData has data, so the contact link
			// appears only under a filled list.
			footerView.setVisibility(View.GONE);
			// The footer is added before setAdapter, which older Android versions require.
			listView.addFooterView(footerView);
			listView.setFooterDividersEnabled(false);

			TextView contactTextView = (TextView) footerView
					.findViewById(R.id.textview_footer);
			contactTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onClickEmailSupport();			
				}
			});

		}

		listView.setAdapter(adapter);

		loadingTextView = (TextView) findViewById(R.id.textview_loading);
		loadingTextView.setVisibility(View.VISIBLE);

		fetchFAQ();

	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);

		if (requestsCancelled) {
			requestsCancelled = false;
			loadingTextView.setVisibility(View.VISIBLE);
			fetchFAQ();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);

		// Only the manager path registers requests here, so on the thread path nothing is
		// cancelled and no refetch happens on restart.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
			requestsPerformed.clear();
			requestsCancelled = true;
		}

	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_faq_titlebar);
		setBackgroundById(R.id.button_faq_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	public void requestComplete(Object object, String requestType) {
		requestsPerformed.remove(requestType);
		loadingTextView.setVisibility(View.INVISIBLE);

		faqInfo = (ArrayList<Map<String, String>>) object;
		refreshDisplayWithData();
	}

	@Override
	public void requestFailed(Object object, String requestType) {

		Log.d("ActivityEditor", "requestFailed");

		requestsPerformed.remove(requestType);
		loadingTextView.setVisibility(View.INVISIBLE);

		// Failure clears the loading text and shows a one-button alert, with no retry.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
		builder.setMessage(text);

		builder.setPositiveButton(R.string.dialog_delete_OK, null);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void backClick(View v) {
		onBackPressed();
	}

	/**
	 * pos comes from the adapter's click handler, and both lists share that index, so the detail
	 * screen gets a matching pair.
	 */
	final void clickAnswer(int pos) {
		Intent i = new Intent(this, ActivityFAQAnswer.class);
		i.putExtra("answer", answers.get(pos));
		i.putExtra("question", questions.get(pos));
		startActivity(i);
	}

	private void fetchFAQ() {
		// API 14 and above go through SocialWebServiceManager with this activity as callback.
		// Older versions fetch on a plain thread and report back through faqHandler.
		if (Build.VERSION.SDK_INT >= 14) {
			PerformNetworkRequest request = SocialWebServiceManager
					.getFAQInformation(Locale.getDefault().getLanguage(), this);
			requestsPerformed.put("getFAQInformation", request);
		} else {
			// The thread assigns faqInfo off the main thread, then hands control back through
			// faqHandler, which touches the views on the thread it was created on.
			new Thread() {
				public void run() {
					faqInfo = HttpClient.getFAQInfo(Locale.getDefault()
							.getLanguage());

					Message msg = new Message();
					String str = "process_faq";
					msg.obj = str;
					// handleMessage checks for the text process_faq. It is sent whether or not the
					// fetch returned data, and a null faqInfo leaves the list as it was.
					faqHandler.sendMessage(msg);

				}
			}.start();
		}

	}

	private void refreshDisplayWithData() {
		if (faqInfo != null) {

			// Both lists are cleared and rebuilt from faqInfo, so three maps give three questions
			// and three answers at indices 0 to 2.
			questions.clear();
			answers.clear();
			for (Map<String, String> contents : faqInfo) {
				questions.add(contents.get("question"));
				answers.add(contents.get("answer"));
			}

			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}

			adapter.notifyDataSetChanged();
		}
	}

	private void onClickEmailSupport() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		if (ApplicationPeriodTrackerLite.isDeluxe()) {
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.activity_support_email_subject));
		} else {
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.activity_support_email_subject_lite));
		}
		// Stays empty if the package lookup fails, and the body then ends with an empty version
		// field.
		String versionName = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The body leaves blank lines for feedback, then gives the manufacturer and model, the
		// Android release and the app version.
		String bodyText = String
				.format("Feedback here:\n\n\nDevice: %s\nOS: %s\nPtracker: %s",
						Build.MANUFACTURER + " " + Build.MODEL,
						Build.VERSION.RELEASE, versionName);
		intent.putExtra(Intent.EXTRA_TEXT, bodyText);

		startActivity(Intent.createChooser(intent, ""));
	}

	// INNER CLASSES
	// ADAPTER
	public static class faqAdapter extends BaseAdapter {

		/**
		 * A weak reference, so the adapter does not keep the activity alive; getCount, getItem and
		 * getView read the activity's lists through it.
		 */
		private final WeakReference<ActivityFAQ> parentWeakReference;

		public faqAdapter(ActivityFAQ parent) {
			parentWeakReference = new WeakReference<ActivityFAQ>(parent);
		}

		@Override
		public int getCount() {
			ActivityFAQ parentActivity = parentWeakReference.get();

			return parentActivity.questions.size();
		}

		@Override
		public Object getItem(int position) {
			ActivityFAQ parentActivity = parentWeakReference.get();

			return parentActivity.questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ActivityFAQ parentActivity = parentWeakReference.get();

			Log.d("getView", "position->" + position);
			// Padding is set only when a row is first inflated, and recycled rows keep it.
			int leftPadding = 20;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(parentActivity);
				convertView = inflater.inflate(R.layout.list_item_date, null);
				RelativeLayout rootView = (RelativeLayout) convertView
						.findViewById(R.id.root);
				rootView.setPadding(leftPadding, 0, 0, 0);
			}

			// white background
			convertView.setBackgroundColor(Color.WHITE);

			// the position is kept in the tag and read back on click
			convertView.setTag(position);
			// A new listener is set on every bind. It reads the position from the tag at click
			// time, so a recycled row opens the question it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = Integer.valueOf(v.getTag().toString());
					Log.d("getView", "position->" + pos);

					parentActivity.clickAnswer(pos);
				}
			});

			String question = getItem(position).toString();

			if (question != null) {
				TextView genericTextView = (TextView) convertView
						.findViewById(R.id.textview_date);
				genericTextView.setText(question);
				genericTextView.setTextSize(16.0f);
				genericTextView.setTypeface(Typeface.DEFAULT);

				TextView cycleLabel = (TextView) convertView
						.findViewById(R.id.textview_cycle);
				cycleLabel.setText("");
			}

			// hide the separator only for the last one
			View separator = convertView.findViewById(R.id.line_separator);
			// With 5 questions, positions 0 to 3 show the separator and position 4 hides it.
			if (position < parentActivity.questions.size() - 1) {
				separator.setVisibility(View.VISIBLE);
			} else {
				separator.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	// HANDLER
	public static class FAQHandler extends Handler {
		/**
		 * Weak as in the adapter, so a message arriving after the activity is gone is dropped.
		 */
		private final WeakReference<ActivityFAQ> parentWeakReference;

		public FAQHandler(ActivityFAQ parent) {
			parentWeakReference = new WeakReference<ActivityFAQ>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityFAQ parentActivity = parentWeakReference.get();
			if (parentActivity == null) {
				return;
			}

			parentActivity.loadingTextView.setVisibility(View.INVISIBLE);

			// Any message whose text lacks process_faq shows an info dialog instead, and errors
			// while showing it are swallowed.
			if (msg != null && msg.obj.toString().contains("process_faq")) {
				parentActivity.refreshDisplayWithData(); 
			} else {
				try {
					CustomDialog customDialog = new CustomDialog(
							parentActivity, parentActivity
									.getString(R.string.info), parentActivity
									.getString(R.string.activity_backup_custom_dialog_there_was));
					customDialog.show();
				} catch (Exception e) {

				}

			}
		}

	}

}
