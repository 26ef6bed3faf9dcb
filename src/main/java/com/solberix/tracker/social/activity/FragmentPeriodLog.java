/*
 * Shows the logged period starts, including pregnancy entries, or up to ten predicted future
 * starts, with an extra "add a period" row on top in the past view. onCreate builds the progress
 * dialog and adapter, and onCreateView inflates the layout and marks the view as new. Each
 * onResume reloads the list; on the first resume after a view is made, a delayed message on the
 * main thread attaches the adapter and closes the progress dialog. Rows open the edit or pregnancy
 * screen on click and reveal a delete button on long press. Deleting a row or saving a date from
 * the picker writes to the database, rebuilds the shared list and refreshes alarms, the widget and
 * the average-days text.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.ActivityAlert;
import com.solberix.tracker.activity.ActivityEditPeriod;
import com.solberix.tracker.activity.ActivityPregnancyMode;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.SimpleGestureFilter;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentPeriodLog extends Fragment {

	/**
	 * Chooses between the logged list and the predicted list; the adapter's row count, index
	 * mapping and row layout all read it, and clickPast and clickFuture keep it in step with the
	 * button text.
	 */
	private boolean isFutureView;
	/**
	 * True from onCreate or onCreateView until the next changeViewPastOrFuture call, meaning the
	 * list view has no adapter yet, so the delayed refresh path must run instead of a plain
	 * notify.
	 */
	private boolean isFromCreate;
	private View periodLogView;
	/**
	 * Stays null until the handler attaches the adapter; a null value is what tells the handler to
	 * look it up.
	 */
	private ListView listVew;
	/**
	 * Rows shown below the add row; changeViewPastOrFuture and dateSaveClick replace it, and
	 * deleteClick removes from it in place.
	 */
	protected ArrayList<Periods> list;
	/**
	 * The row view last touched, clicked or long pressed; click, delete and double-tap handlers
	 * read it, and the handler makes it visible for any message that is not a refresh.
	 */
	private View global;
	private DatePickerFragment datePickerFragment;
	private periodAdapter adapter;
	private ProgressDialog progress;
	/**
	 * Static, so it outlives this fragment instance; it holds the list index of the pregnancy row
	 * whose cycle text was last filled, and deleting a pregnancy sets it back to its starting
	 * value.
	 */
	private static int PREGNANCY_POSITION = -1406;
	/**
	 * True until the first pregnancy row is bound after a notify, letting only that row fill its
	 * cycle text.
	 */
	private boolean onlyOnePregnancy = true;
	/**
	 * Created with the fragment, so its runnables run on the thread that built the fragment even
	 * when posted from a worker thread.
	 */
	private final Handler runnableHandler = new Handler();

	private Runnable updateAfterDataRefresh = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.obj = "refresh_listview";
			handler.sendMessage(msg);
		}
	};

	/**
	 * Holds the fragment only weakly, so a message still queued after the fragment is gone is
	 * dropped by the null check.
	 */
	private final MyHandler handler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private final WeakReference<com.solberix.tracker.social.activity.FragmentPeriodLog> weakReference;

		public MyHandler(FragmentPeriodLog periodLog) {
			weakReference = new WeakReference<com.solberix.tracker.social.activity.FragmentPeriodLog>(periodLog);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentPeriodLog periodLog = weakReference.get();
			if (periodLog == null)
				return;
			// Messages carrying "refresh_listview" attach or refresh the list; any other message,
			// such as the empty ones sent after a swipe or long press, shows the last touched row
			// again.
			if (msg != null && msg.obj != null && msg.obj.toString().contains("refresh_listview")) {
				// The list view is looked up and the adapter attached only on the first refresh
				// after the view is made. Later refreshes just notify.
				if (periodLog.listVew == null) {
					periodLog.listVew = (ListView) periodLog.periodLogView.findViewById(R.id.listview_period_log);
					periodLog.listVew.setAdapter(periodLog.adapter);
				} else {
					periodLog.adapter.notifyDataSetChanged();
				}
				if (periodLog.progress.isShowing()) {
					periodLog.progress.dismiss();
				}
			} else
				periodLog.global.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Passes each touch to the gesture filter, records the touched row in global and hides its
	 * delete button; returning false leaves the event to the row's own listeners.
	 */
	protected class MyTouchListener implements View.OnTouchListener, SimpleGestureFilter.SimpleGestureListener {
		private SimpleGestureFilter detector;

		public MyTouchListener() {
			detector = new SimpleGestureFilter(getActivity(), this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			this.detector.onTouchEvent(event);
			global = v;
			View deleteButton = v.findViewById(R.id.button_delete);
			if (deleteButton.getVisibility() == View.VISIBLE) {
				deleteButton.setVisibility(View.GONE);
			}
			return false;
		}

		@Override
		public void onSwipe(int direction) {
			// After 300 ms an empty message goes to the handler, which makes the last touched row
			// visible.
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(300);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
					}
				}
			};
			t.start();

			switch (direction) {
			}
		}

		@Override
		public void onDoubleTap() {
			// Reads the Periods tag that getView set on the row recorded by onTouch.
			Periods periods = (Periods) global.getTag();
			int yyyymmdd = periods.getYyyymmdd();
			Intent intent = new Intent(getActivity(), ActivityEditPeriod.class);
			intent.putExtra("yyyymmdd", yyyymmdd);
			intent.putExtra("id", periods.getId());
			startActivity(intent);
		}

		@Override
		public void onLongPress() {
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(300);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
					}
				}
			};
			t.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_period_log, container, false);
		RelativeLayout titleBar = (RelativeLayout) v.findViewById(R.id.dummy_period_log_titlebar);
		// The title bar is hidden and the future button shown in this fragment.
		titleBar.setVisibility(View.GONE);
		Button viewFutureButton = (Button) v.findViewById(R.id.button_view_future);
		viewFutureButton.setVisibility(View.VISIBLE);
		viewFutureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickViewFuture(v);
			}
		});

		periodLogView = v;
		// A new view holds a new list, so the next resume attaches the adapter to it again.
		listVew = null;
		isFromCreate = true;

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progress = new ProgressDialog(getActivity());
		progress.setMessage(getString(R.string.progress_bar_please_wait));
		adapter = new periodAdapter();
		isFutureView = false;
		isFromCreate = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so entries changed in other screens appear here.
		changeViewPastOrFuture(isFutureView);
		updateAverageDays();
	}

	/**
	 * For the future view each row adds the average cycle length to the previous one: with a
	 * 28-day average the rows fall 28, 56, up to 280 days after the last start. With no last start
	 * the future list is empty.
	 */
	private void changeViewPastOrFuture(boolean isFuture) {
		if (!isFuture) {
			list = ApplicationPeriodTrackerLite.getPeriodStartWithPregList();
		} else {
			int averageCycleLength = ApplicationPeriodTrackerLite.getAverageCycleLength();

			Periods lastStartPeriod = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod();

			ArrayList<Periods> futurePeriods = new ArrayList<Periods>();
			// go into the future several times
			if (lastStartPeriod != null) {
				Calendar cal = CalendarView.getCalendarFromYyyymmdd(lastStartPeriod.getYyyymmdd());
				final int futurePeriodCount = 10;
				for (int i = 0; i < futurePeriodCount; i++) {
					cal.add(Calendar.DAY_OF_YEAR, averageCycleLength);
					futurePeriods.add(new Periods(0, 0, 0.0, CalendarView.getYyyymmddFromCalendar(cal)));
				}
			}
			list = futurePeriods;
		}

		if (isFromCreate) {
			isFromCreate = false;
			// The dialog stays up until the handler's refresh closes it.
			progress.show();
			Thread t = new Thread() {
				public void run() {
					// The worker thread only posts to runnableHandler, so the refresh runs 250 ms
					// later on the fragment's own thread, where touching views is allowed.
					runnableHandler.postDelayed(updateAfterDataRefresh, 250);
				}
			};
			t.start();
		} else
			adapter.notifyDataSetChanged(); // updating of ListView done here
	}

	private void updateAverageDays() {
		TextView average = (TextView) periodLogView.findViewById(R.id.textview_day);
		if (ApplicationPeriodTrackerLite.isPregnancyMode()) {
			// In pregnancy mode the cycle length is shown as 0 days.
			average.setText("0" + " " + getString(R.string.days));
		} else
			average.setText(ApplicationPeriodTrackerLite.getAverageCycleLength() + " " + getString(R.string.days));
	}

	public void onClickViewFuture(View v) {

		if (isFutureView) {
			clickPast();
		} else {
			clickFuture();
		}
	}

	/**
	 * The list is swapped first and the flag set after, then the button label and swipe hint are
	 * updated to match.
	 */
	public void clickPast() {
		changeViewPastOrFuture(false);
		isFutureView = false;
		Button viewFuture = (Button) periodLogView.findViewById(R.id.button_view_future);
		viewFuture.setText(this.getString(R.string.view_future_text));
		TextView periodSwipe = (TextView) periodLogView.findViewById(R.id.textview_period_log_swipe);
		periodSwipe.setVisibility(View.VISIBLE);
	}

	public void clickFuture() {
		changeViewPastOrFuture(true);
		isFutureView = true;
		Button viewFuture = (Button) periodLogView.findViewById(R.id.button_view_future);
		viewFuture.setText(this.getString(R.string.view_past_text));
		TextView periodSwipe = (TextView) periodLogView.findViewById(R.id.textview_period_log_swipe);
		periodSwipe.setVisibility(View.GONE);
	}

	public void deleteClick(View v) {
		if (this.global.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE) {
			this.global.findViewById(R.id.button_delete).setVisibility(View.GONE);
		}

		// The delete button's tag is the list index written as a string by getView; the bounds
		// check skips a stale index.
		int position = Integer.parseInt((String) v.getTag());
		if (!list.isEmpty() && position < list.size()) {
			// A Periods built from the row's type and date identifies the entry for deletePeriod.
			Periods p = new Periods(0, list.get(position).getType(), list.get(position).getYyyymmdd(), list.get(position).getYyyymmdd());
			ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePeriod(p);
			ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
			ActivityAlert.refreshAlarms(getActivity());
			ApplicationPeriodTrackerLite.updateWidget(getActivity());

			// Type 3 marks a pregnancy row, as getView shows; deleting one also ends pregnancy
			// mode.
			if (p.getType() == 3) {
				ApplicationPeriodTrackerLite.endPregnancyMode();
				PREGNANCY_POSITION = -1406;
			}
			// The local row is removed after the shared list is rebuilt, then the average is
			// redrawn for the new data.
			list.remove(position);
			adapter.notifyDataSetChanged();

			TextView average = (TextView) periodLogView.findViewById(R.id.textview_day);
			average.setText(ApplicationPeriodTrackerLite.getAverageCycleLength() + " " + getString(R.string.days));
		}

	}

	void addPeriod() {
		Calendar calendar = Calendar.getInstance();

		// One picker is built and reused; later calls only reset its date.
		if (datePickerFragment == null) {
			// Set up custom dialog fragment.
			datePickerFragment = new DatePickerFragment();
			datePickerFragment.setParentActivity(this);
			// The target is restored with a picker that the system rebuilds after a rotation.
			datePickerFragment.setTargetFragment(this, 0);
			final Bundle args = new Bundle();
			args.putString("title", getString(R.string.time_picker_choose_start));
			datePickerFragment.setArguments(args);
		}

		// Each open starts at today's date.
		datePickerFragment.setYYYYMMDD(CalendarView.getYyyymmddFromCalendar(calendar));
		FragmentManager fm = this.getFragmentManager();
		datePickerFragment.show(fm, "datePicker");
	}

	/**
	 * Set by the picker's save handler just before it calls dateSaveClick; sel_month is zero-based
	 * as in Calendar.
	 */
	int sel_day, sel_month, sel_year;

	public void dateSaveClick() {
		// Month 0 is January, hence the + 1: month index 11 and day 31 give sel_year * 10000 +
		// 1231.
		int date = sel_year * 10000 + (sel_month + 1) * 100 + sel_day;
		// A date too far ahead is not saved; only an alert is shown.
		if (ApplicationPeriodTrackerLite.isDateFarFromFuture(date)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.too_far_from_future_period_alert));
			builder.setPositiveButton("OK", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			Periods _period = new Periods(0, 0, date, date);
			// A date that already has an entry shows a notice instead, but the list and other
			// views are still refreshed below.
			if (!ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(date, 0)) {
				ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(_period);
			} else {
				CustomDialog customDialog = new CustomDialog(getActivity(), "Info", "Period for current date, already exist!");
				customDialog.show();

			}

			ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
			list = ApplicationPeriodTrackerLite.getPeriodStartWithPregList();
			adapter.notifyDataSetChanged();
			TextView average = (TextView) periodLogView.findViewById(R.id.textview_day);
			average.setText(ApplicationPeriodTrackerLite.getAverageCycleLength() + " " + getString(R.string.days));
			ActivityAlert.refreshAlarms(getActivity());
			ApplicationPeriodTrackerLite.updateWidget(getActivity());
		}
	}

	// Custom date picking popup
	public static class DatePickerFragment extends DialogFragment {
		/**
		 * Set by setParentActivity; a picker rebuilt by the system lacks it, so the save handler
		 * falls back to the target fragment.
		 */
		WeakReference<com.solberix.tracker.social.activity.FragmentPeriodLog> periodLogWeakReference;
		/**
		 * Track the picker's current date so the save button can read it.
		 */
		int pickerYear, pickerMonth, pickerDay;

		public void setParentActivity(FragmentPeriodLog parentActivity) {
			periodLogWeakReference = new WeakReference<com.solberix.tracker.social.activity.FragmentPeriodLog>(parentActivity);
		}

		/**
		 * Needs the arguments bundle to exist already, which addPeriod sets before calling this.
		 */
		public void setYYYYMMDD(int ymd) {
			// Kept in the arguments, which a picker rebuilt after a rotation gets back.
			getArguments().putInt("yyyymmdd", ymd);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The stored date becomes the picker's starting value, split into day, zero-based
			// month and year.
			final Calendar calendar = CalendarView.getCalendarFromYyyymmdd(getArguments().getInt("yyyymmdd"));

			// Use the given date as the default date in the picker
			pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			pickerMonth = calendar.get(Calendar.MONTH);
			pickerYear = calendar.get(Calendar.YEAR);

			// Create a new instance of DatePickerDialog and return it
			final String title = getArguments().getString("title");
			// No date-set listener is given; the override of onDateChanged keeps the three picker
			// fields up to date.
			final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, pickerYear, pickerMonth, pickerDay) {
				@Override
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					Log.d("onClick", "onDateChanged->");
					pickerYear = year;
					pickerMonth = month;
					pickerDay = day;
				}
			};
			dialog.setTitle(title);

			// Saving copies the tracked date into the fragment's sel_ fields and then calls
			// dateSaveClick, which reads them.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_save), new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("onClick", "save");
					FragmentPeriodLog periodLog = periodLogWeakReference != null ? periodLogWeakReference.get() : null;
					if (periodLog == null) periodLog = (FragmentPeriodLog) getTargetFragment();
					periodLog.sel_day = pickerDay;
					periodLog.sel_month = pickerMonth;
					periodLog.sel_year = pickerYear;
					periodLog.dateSaveClick();
				}
			});
			// Cancel only logs; the dialog closes on any button.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_cancel), new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("onClick", "cancel");
				}
			});

			dialog.setTitle(title);

			return dialog;
		}
	}

	/**
	 * In the past view position 0 is the add row and position p shows list index p - 1; in the
	 * future view positions map straight to list indexes.
	 */
	public class periodAdapter extends BaseAdapter {

		/**
		 * A null list gives just the add row; five logged entries give six rows, and ten predicted
		 * ones give ten.
		 */
		public int getCount() {
			if (list == null) {
				return 1;
			} else if (!isFutureView) {
				return list.size() + 1;
			} else
				return list.size();
		}

		public Object getItem(int position) {
			// The add row, the future view and a null list have no item.
			if (list == null || isFutureView || position <= 0) {
				return null;
			} else
				// since list index is shifted in our implementation with first
				// or at the zeroth position we add a button for inserting a
				// period list
				return list.get(position - 1);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// A changed list may move the pregnancy row, so the next one bound is the first again.
			onlyOnePregnancy = true;
			super.notifyDataSetChanged();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity().getBaseContext());

			// Inflate the list item
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_date, null);
			}

			// Recycled rows can carry a visible delete button, another background or the disabled
			// state of a future row, so all three are reset.
			convertView.setBackgroundColor(Color.WHITE);
			convertView.setEnabled(true);
			if (convertView.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE) {
				convertView.findViewById(R.id.button_delete).setVisibility(View.GONE);
			}

			// The add row opens the date picker on click and ignores long press.
			if (!isFutureView && position == 0) {

				convertView.setBackgroundColor(Color.WHITE);

				// If you're inserting
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						addPeriod();
					}
				});

				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});

				// Set text values on the list_item_date object
				TextView date = (TextView) convertView.findViewById(R.id.textview_date);
				date.setText(getString(R.string.add_a_period_text));

				TextView cycle = (TextView) convertView.findViewById(R.id.textview_cycle);
				cycle.setText("");

			} // position zero

			else {

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// A click on a row whose delete button is showing only hides it; otherwise
						// pregnancy rows open the pregnancy screen and past rows open the editor,
						// while future rows do nothing.
						if (global == null) {
							global = v;
						}

						if (global.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE) {
							global.findViewById(R.id.button_delete).setVisibility(View.GONE);
						} else {
							global = v;
							Periods periods = (Periods) global.getTag();
							int yyyymmdd = periods.getYyyymmdd();
							if (periods.getType() == 3) {
								Intent i = new Intent(getActivity(), ActivityPregnancyMode.class);

								startActivity(i);
							} else {
								if (!isFutureView) {
									Intent intent = new Intent(getActivity(), ActivityEditPeriod.class);
									intent.putExtra("yyyymmdd", yyyymmdd);
									intent.putExtra("id", periods.getId());
									startActivity(intent);
								}
							}
						}
					}
				});

				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Long press shows the delete button only in the past view.
						if (!isFutureView) {
							global = v;
							View deleteBtn = v.findViewById(R.id.button_delete);
							deleteBtn.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});

				// Arrow image
				ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.imageview_generic_arrow);

				// Past position 3 maps to list index 2; future position 3 maps to index 3.
				int listIndex = position - 1;
				if (isFutureView) {
					listIndex = position;
				}
				// If there is a pregnancy happening
				if (list.get(listIndex).getType() == 3) {
					// Override setting text for all values if we have pregnancy
					// mode enabled
					TextView date = (TextView) convertView.findViewById(R.id.textview_date);
					date.setText(getString(R.string.pregnant));
					TextView cycle = (TextView) convertView.findViewById(R.id.textview_cycle);
					cycle.setText("");
					arrowImageView.setVisibility(View.VISIBLE);
					// The cycle text is filled only for the first pregnancy row bound since the
					// list last changed, and again each time that row is bound.
					if (onlyOnePregnancy || PREGNANCY_POSITION == listIndex) {
						if (ApplicationPeriodTrackerLite.isPregnancyMode()) {
							TextView span = (TextView) convertView.findViewById(R.id.textview_cycle);
							int weeks = ApplicationPeriodTrackerLite.getDaysToBaby();
							span.setText(weeks + "");
						} else {
							TextView span = (TextView) convertView.findViewById(R.id.textview_cycle);
							span.setText(ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan((list.get(listIndex).getYyyymmdd())));
						}
						// Records which index got the text, so rebinding that same row fills it
						// again.
						PREGNANCY_POSITION = listIndex;
					}
					onlyOnePregnancy = false;

				} else { // regular period, display normally

					// Setting text view for date
					TextView view = (TextView) convertView.findViewById(R.id.textview_date);
					view.setText(CalendarView.getDateString(list.get(listIndex).getYyyymmdd(), true));

					if (!isFutureView) {
						TextView cycle = (TextView) convertView.findViewById(R.id.textview_cycle);
						cycle.setText(ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan((list.get(listIndex).getYyyymmdd())));

						convertView.setClickable(true);
						convertView.setEnabled(true);
						arrowImageView.setVisibility(View.VISIBLE);

					} // not future

					else {

						// A predicted row's second text is its start plus the default period
						// length, for example 5 days later with a length of 5.
						Calendar cal = CalendarView.getCalendarFromYyyymmdd(list.get(listIndex).getYyyymmdd());
						if (cal != null) {
							cal.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getDefaultPeriodLength());

							TextView span = (TextView) convertView.findViewById(R.id.textview_cycle);
							span.setText(CalendarView.getDateString(cal, true));
						} // else show nothing

						// Predicted rows are disabled and show no arrow.
						convertView.setClickable(false);
						convertView.setEnabled(false);
						arrowImageView.setVisibility(View.INVISIBLE);

					} // else future

				}

				// The index is stored as a string because deleteClick parses it back with
				// Integer.parseInt.
				convertView.findViewById(R.id.button_delete).setTag("" + listIndex);
				convertView.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteClick(v);
					}
				});

				// The Periods tag is what the click and double-tap handlers read back.
				convertView.setTag(list.get(listIndex));
			} // position zero else not-zero

			return convertView;
		}
	}
}
// End of period adapter
