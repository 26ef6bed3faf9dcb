/*
 * Shows the charts menu inside a host screen and opens a chart screen for whichever of six entries
 * is tapped. Each entry's listener calls a public method that starts the matching chart activity.
 * Temperature and weight open the same activity and differ only in the "type" extra they pass.
 */
package com.solberix.tracker.social.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solberix.tracker.R;
import com.solberix.tracker.charts.activity.ActivityChartsDaysInPeriod;
import com.solberix.tracker.charts.activity.ActivityChartsMenstrualCycle;
import com.solberix.tracker.charts.activity.ActivityChartsMoods;
import com.solberix.tracker.charts.activity.ActivityChartsSymptoms;
import com.solberix.tracker.charts.activity.ActivityChartsTemperatureAndWeight;

public class FragmentChart extends Fragment {
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; the container here only supplies layout parameters.
		final View v = inflater.inflate(R.layout.activity_charts, container,
				false);

		final RelativeLayout appBar = (RelativeLayout) v
				.findViewById(R.id.layout_charts_titlebar);
		// The layout's own title bar is hidden, so only the chart entries show inside the host.
		appBar.setVisibility(View.GONE);

		final TextView chartMenstrualCycle = (TextView) v
				.findViewById(R.id.chart_menstrual_cycle);
		// Each listener passes the clicked view on, and every onClick method ignores it and only
		// starts an activity.
		chartMenstrualCycle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickMenstrualCycle(v);
			}
		});

		final TextView chartDaysInPeriod = (TextView) v
				.findViewById(R.id.chart_days_in_period);
		chartDaysInPeriod.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickDaysInPeriod(v);
			}
		});

		final TextView chartTemperature = (TextView) v
				.findViewById(R.id.chart_temperature);
		chartTemperature.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickTemperature(v);
			}
		});

		final TextView chartWeight = (TextView) v
				.findViewById(R.id.chart_weight);
		chartWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickWeight(v);
			}
		});

		final TextView chartMoods = (TextView) v.findViewById(R.id.chart_moods);
		chartMoods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickMoods(v);
			}
		});

		final TextView chartSymptoms = (TextView) v
				.findViewById(R.id.chart_symptoms);
		chartSymptoms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickSymptoms(v);
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void applyFragmentSkin() {
	}

	public void onClickMenstrualCycle(View v) {
		Intent intent = new Intent(getActivity(),
				ActivityChartsMenstrualCycle.class);
		startActivity(intent);
	}

	public void onClickDaysInPeriod(View v) {
		Intent intent = new Intent(getActivity(),
				ActivityChartsDaysInPeriod.class);
		startActivity(intent);
	}

	public void onClickTemperature(View v) {
		Intent intent = new Intent(getActivity(),
				ActivityChartsTemperatureAndWeight.class);
		// ActivityChartsTemperatureAndWeight receives "temperature" here and "weight" from
		// onClickWeight, so both charts share one screen.
		intent.putExtra("type", "temperature");
		startActivity(intent);
	}

	public void onClickWeight(View v) {
		Intent intent = new Intent(getActivity(),
				ActivityChartsTemperatureAndWeight.class);
		intent.putExtra("type", "weight");
		startActivity(intent);
	}

	public void onClickMoods(View v) {
		Intent intent = new Intent(getActivity(), ActivityChartsMoods.class);
		startActivity(intent);
	}

	public void onClickSymptoms(View v) {
		Intent intent = new Intent(getActivity(), ActivityChartsSymptoms.class);
		startActivity(intent);
	}

	/**
	 * The metrics are filled in from the host activity's default display, so this works only while
	 * the fragment is attached and getActivity returns an activity.
	 */
	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

}
