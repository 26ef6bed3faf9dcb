/*
 * Shows a bar chart of menstrual cycle lengths, one bar per recorded period start, with paging
 * when there are many periods. onCreate builds the view tree in code, loads the period starts,
 * picks a bars-per-page mode and then, through a delayed message to MyHandler, calls createChart
 * on the UI thread. createChart builds four parallel lists (date labels, bar heights, bar colors,
 * colors above bars) from the shared periods list and hands them to a ChartView, which renders
 * into two bitmaps shown in ImageViews. The prev and next buttons change pageNumber, refresh
 * button visibility and redraw.
 */
package com.solberix.tracker.charts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalvalin.ChartView;
import com.zalvalin.Dimensions;
import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.container.Periods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityChartsMenstrualCycle extends SuperActivity {

    private ProgressDialog progress;
    /**
     * Period starts shown by the chart, filled once in onCreate. Newest first in paged mode,
     * oldest first otherwise.
     */
    private ArrayList<Periods> periods;
    private ChartView chartView;
    private ImageView imageChart, imageCoord;
    private Button btnPrev, btnNext;
    ScrollView scroll;
    /**
     * One-based page index. In paged mode page 1 covers list indices 0 to 24, the newest periods.
     */
    private int pageNumber;
    /**
     * Also serves as the paging flag: only the paged mode can set 25, because the other modes set
     * 8 or a count from 9 to 24.
     */
    private int NUMBER_OF_BARS_PER_PAGE;
    /**
     * Built while the activity is constructed, so it is bound to the main looper and handleMessage
     * runs on the UI thread.
     */
    private final MyHandler handler = new MyHandler(this);

    // Applying the skin
    @Override
    protected void applySkin() {
        // skinName and setBackgroundById come from SuperActivity. Only the title bar and the three
        // chart buttons are reskinned here.
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_chart_menstrual_titlebar);
        setBackgroundById(R.id.button_chart_done);
        setBackgroundById(R.id.button_chart_left);
        setBackgroundById(R.id.button_chart_right);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before updateNextPrevBtn and any createChart call, since both derive the
        // visible window from it.
        pageNumber = 1;
        progress = new ProgressDialog(this);
        Log.d("mens cycle", "clean up pools onCreate");

        btnNext = new Button(this);
        btnPrev = new Button(this);

        LinearLayout.LayoutParams paramsButton = new
                LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        btnNext.setLayoutParams(paramsButton);
        btnNext.setGravity(Gravity.CENTER_HORIZONTAL);
        btnNext.setBackgroundColor(Color.BLACK);
        btnNext.setTextColor(Color.WHITE);

        btnPrev.setLayoutParams(paramsButton);
        btnPrev.setGravity(Gravity.CENTER_HORIZONTAL);
        btnPrev.setBackgroundColor(Color.BLACK);
        btnPrev.setTextColor(Color.WHITE);
        btnNext.setBackgroundResource(R.drawable.arrow_right);
        btnPrev.setBackgroundResource(R.drawable.arrow_left);

        // Next moves toward newer periods by lowering pageNumber. Its button is hidden on page 1,
        // so the page never drops below 1 through this path.
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                pageNumber--;
                updateNextPrevBtn();
                createChart();
                // Jumps to the bottom of the scroll area, where the chart's lower edge and the
                // next button sit.
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        // Prev moves toward older periods. updateNextPrevBtn hides it once the current page
        // reaches the end of the list.
        btnPrev.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                pageNumber++;
                updateNextPrevBtn();
                createChart();
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its layout params come only from the setLayoutParams call
        // below.
        View child = inflater.inflate(R.layout.layout_inflate_menstrual, null);


        LinearLayout linMAIN, linMain, linScroll;
        linMAIN = new LinearLayout(this);
        linMain = new LinearLayout(this);
        linScroll = new LinearLayout(this);

        imageChart = new ImageView(this);
        imageCoord = new ImageView(this);

        linMain.setOrientation(LinearLayout.VERTICAL);
        linMAIN.setOrientation(LinearLayout.HORIZONTAL);
        linScroll.setOrientation(LinearLayout.VERTICAL);


        // In the horizontal root, spare width is split 15 to 1 between the chart column and the
        // inflated side panel.
        LinearLayout.LayoutParams params1 = new
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 15);
        LinearLayout.LayoutParams params2 = new
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        linMain.setLayoutParams(params1);
        child.setLayoutParams(params2);
        scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(false);
        setContentView(linMAIN);
        linMAIN.addView(linMain);
        linMAIN.addView(child);
        // The coordinate image sits above the scroll view and stays fixed while the chart scrolls.
        linMain.addView(imageCoord);
        linMain.addView(scroll);

        scroll.addView(linScroll);
        // Prev above the chart, next below it, so both scroll with the chart.
        linScroll.addView(btnPrev);
        linScroll.addView(imageChart);
        linScroll.addView(btnNext);

        /* Add active periods for display */
        periods = new ArrayList<Periods>();
        // In paged mode this ascending list only supplies the count. The shown list is reloaded in
        // descending order.
        ArrayList<Periods> allPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsAsc();
        // Three modes. 25 or more periods are loaded newest first and shown 25 bars per page. 8
        // or fewer keep ascending order on an 8-bar chart. Otherwise every period gets one bar on
        // a single page. Only the first mode can ever show the prev button.
        if (allPeriods.size() >= 25) {
            periods.addAll(ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsDesc());
            NUMBER_OF_BARS_PER_PAGE = 25;

        } else if (allPeriods.size() <= 8) {
            periods.addAll(allPeriods);
            NUMBER_OF_BARS_PER_PAGE = 8;

        } else {
            periods.addAll(allPeriods);
            // Reached only for 9 to 24 periods, so all of them fit on one chart with one bar each.
            NUMBER_OF_BARS_PER_PAGE = periods.size();
        }
        // Runs after the mode is chosen because the prev test divides the list by
        // NUMBER_OF_BARS_PER_PAGE.
        updateNextPrevBtn();

        imageChart.setScaleType(ScaleType.FIT_XY);
        progress.show();

        // The worker thread only queues a message. The drawing happens at least 250 ms later on
        // the UI thread, after the progress dialog has been shown.
        Thread thread_draw = new Thread() {

            public void run() {
                Message msg = new Message();
                msg.obj = "draw";
                handler.sendMessageDelayed(msg, 250);
            }
        };
        thread_draw.start();
    }

    /**
     * Resets both buttons to visible, then hides each one according to its own rule, so the state
     * never depends on the previous page.
     */
    private void updateNextPrevBtn() {
        btnNext.setVisibility(View.VISIBLE);
        btnPrev.setVisibility(View.VISIBLE);

// hide next button on the first page
        if (pageNumber == 1) {
            Log.d("updateNextPrevBtn", "btnNext.setVisibility(View.GONE)");
            btnNext.setVisibility(View.GONE);
        }

// hide prev button when no older periods remain
        if (pageNumber * NUMBER_OF_BARS_PER_PAGE >= periods.size()) {
            Log.d("updateNextPrevBtn", "btnPrev.setVisibility(View.GONE)");
            btnPrev.setVisibility(View.GONE);
        }

        Log.d("updateNextPrevBtn", "pageNumber->" + pageNumber);
    }


    /*
     * Master method that calls the other methods that set the parameters for
     * the Menstrual Cycle chart
     */


    private void createChart() {

        // The full lists are always built first, even in paged mode, where the next block discards
        // them.
        ArrayList<String> dates = getDates();
        ArrayList<Integer> valuesY = getValueY();
        ArrayList<Integer> colors = getColors();
        ArrayList<Integer> aboveColors = getColorAboveBars();

        // In paged mode the page lists replace the full lists built above.
        if (NUMBER_OF_BARS_PER_PAGE == 25) {
            Log.d("create chart", "by pages");
            dates = getDatesByPage();
            valuesY = getValueYByPage();
            colors = getColorsByPage();
            aboveColors = getColorAboveBarsByPage();

        }


        // The ChartView is created once. The bar count and the default cycle length are passed
        // only here, and later redraws only swap the data lists.
        if (chartView == null) {
            chartView = new ChartView(this, dates, valuesY, colors, aboveColors,
                    getDisplayMetrics(), NUMBER_OF_BARS_PER_PAGE, ApplicationPeriodTrackerLite.getDefaultCycleLength());
        } else {
            chartView.setChartParameters(this, dates, valuesY, colors, aboveColors,
                    getDisplayMetrics());
        }

        /* Create surface for the chart to be drawn onto */
        Bitmap chartBitmap = chartView.getBitmap();
        imageChart.setImageBitmap(chartBitmap);

        Bitmap coordBitmap = chartView.getCoordBitmap();
        imageCoord.setImageBitmap(coordBitmap);
        // The coordinate bitmap is attached to its ImageView before it is drawn into.
        chartView.drawCoordView(coordBitmap);

        // Drawing objects are set up after the parameters change, before the bars are drawn.
        chartView.setupDrawingObjects();

        /* Draw chart */
        chartView.drawChart(chartBitmap);
    }

    /* Retrieves the horizontal date axis */
    private ArrayList<String> getDates() {
        // Labels come from every period except the first. The heights come from every period whose
        // span is non-empty.
        ArrayList<String> dates = new ArrayList<String>();
        for (Periods p : periods) {

            String ds = String.valueOf(p.getYyyymmdd());
            // Reads the number as yyyymmdd. For example, 20130415 becomes "04/15/13".
            String date = ds.substring(6, 8);
            String month = ds.substring(4, 6);
            String year = ds.substring(2, 4);

            dates.add(month + "/" + date + "/" + year);
        }
        if (!dates.isEmpty()) {
            dates.remove(0);
        }


        // A non-empty list shorter than the Dimensions count for this screen density is padded
        // with blank labels up to that count.
        Dimensions d = new Dimensions(getDisplayMetrics().densityDpi);
        if (dates.size() > 0 && dates.size() < d.getNumberOfEmptyBars()) {
            int border = d.getNumberOfEmptyBars() - dates.size();
            for (int i = 0; i < border; i++) {
                dates.add("");
            }
        }

        // With no labels at all, 12 blanks give the chart an empty axis.
        if (dates.isEmpty()) {
            for (int i = 0; i < 12; i++) {
                dates.add("");
            }

        }
        Log.d("getdatesByPage", "dates size->" + dates.size());
        return dates;
    }


    /* Retrieves the horizontal date axis */
    private ArrayList<String> getDatesByPage() {
        ArrayList<String> dates = new ArrayList<String>();

        // Walks the page window from its highest index down. Page 1 with 25 bars covers i from 24
        // down to 0, so the oldest period of the page comes first and the newest comes last.
        for (int i = pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; i >= ((pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE); i--) {
            // Each label is taken from the period one index past the one that gives that bar its
            // value. Example with 60 periods on page 3: i = 59 gets a blank label, while its value
            // still comes from period 59.
            if (i + 1 < periods.size()) {
                Periods p = periods.get(i + 1);

                String ds = String.valueOf(p.getYyyymmdd());
                String date = ds.substring(6, 8);
                String month = ds.substring(4, 6);
                String year = ds.substring(2, 4);

                dates.add(month + "/" + date + "/" + year);
            } else {
                dates.add("");
            }

            Log.d("LOG", "Dates: " + dates);
        }


        Dimensions d = new Dimensions(getDisplayMetrics().densityDpi);
        if (dates.size() > 0 && dates.size() < d.getNumberOfEmptyBars()) {
            int border = d.getNumberOfEmptyBars() - dates.size();
            for (int i = 0; i < border; i++) {
                dates.add("");
            }
        }

        if (dates.isEmpty()) {
            for (int i = 0; i < 12; i++) {
                dates.add("");
            }

        }
        return dates;
    }

    /* Retrieves the vertical axis values */
    private ArrayList<Integer> getValueY() {

        ArrayList<Integer> values = new ArrayList<Integer>();
        for (Periods p : periods) {

            // getNextPeriodSpan returns the span as text. An empty string means no span, and that
            // period then adds no bar.
            String number = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(p.getYyyymmdd());
            if (number.length() > 0) {
                // Integer.valueOf throws NumberFormatException if the span text is not a plain
                // integer.
                values.add(Integer.valueOf(number));
            }

        }


        Dimensions d = new Dimensions(getDisplayMetrics().densityDpi);
        if (values.size() > 0 && values.size() < d.getNumberOfEmptyBars()) {
            int border = d.getNumberOfEmptyBars() - values.size();
            for (int i = 0; i < border; i++) {
                // Padding bars get height 1, and getColors pads with color 0 to match them.
                values.add(1);
            }

        }

        if (values.isEmpty()) {
            for (int i = 0; i < 12; i++) {
                // With no spans, 12 bars of height 10 are drawn. getColors pairs them with color
                // 0.
                values.add(10);
            }

        }

        return values;
    }

    /* Retrieves the vertical axis values */
    private ArrayList<Integer> getValueYByPage() {

        ArrayList<Integer> values = new ArrayList<Integer>();
        // Uses the same window as getDatesByPage without the one-index shift. Slots past the list
        // end or without a span get height 0, so the list always has exactly one value per bar.
        for (int i = pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; i >= ((pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE); i--) {
            if (i < periods.size()) {
                Periods p = periods.get(i);

                String number = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(p.getYyyymmdd());
                if (number.length() > 0) {
                    values.add(Integer.valueOf(number));
                } else {
                    values.add(0);
                }

            } else {
                values.add(0);
            }

            Log.d("LOG", "values: " + values);
        }
        Log.d("getValueYByPage", "values size->" + values.size());
        return values;
    }


    /**
     * Green for each period with a span. It uses the same skip rule as getValueY, so colors and
     * heights stay index-aligned.
     */
    private ArrayList<Integer> getColors() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (Periods p : periods) {

            String number = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(p.getYyyymmdd());
            if (number.length() > 0) {
                colors.add(Color.GREEN);
            }

        }

        Dimensions d = new Dimensions(getDisplayMetrics().densityDpi);
        if (colors.size() > 0 && colors.size() < d.getNumberOfEmptyBars()) {
            int border = d.getNumberOfEmptyBars() - colors.size();
            for (int i = 0; i < border; i++) {
                // Color 0 equals Color.TRANSPARENT, so padded bars are not visibly filled.
                colors.add(0);
            }

        }
        if (colors.isEmpty()) {
            for (int i = 0; i < 12; i++) {
                colors.add(0);
            }

        }


        return colors;
    }

    /* Retrieves the colors of the bars for different periods */
    private ArrayList<Integer> getColorsByPage() {

        // Green where a span exists, 0 for gaps and slots past the list end, in the same window
        // order as getValueYByPage.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int i = pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; i >= ((pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE); i--) {
            if (i < periods.size()) {
                Periods p = periods.get(i);

                String number = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(p.getYyyymmdd());
                if (number.length() > 0) {
                    colors.add(Color.GREEN);
                } else {
                    colors.add(0);
                }

            } else {
                colors.add(0);
            }
        }

        return colors;
    }

    /**
     * Yellow marker color above each bar with a span. It is padded the same way as getColors.
     */
    private ArrayList<Integer> getColorAboveBars() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (Periods p : periods) {

            String number = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(p.getYyyymmdd());
            if (number.length() > 0) {
                colors.add(Color.YELLOW);
            }

        }

        Dimensions d = new Dimensions(getDisplayMetrics().densityDpi);
        if (colors.size() > 0 && colors.size() < d.getNumberOfEmptyBars()) {
            int border = d.getNumberOfEmptyBars() - colors.size();
            for (int i = 0; i < border; i++) {
                colors.add(0);
            }

        }
        if (colors.isEmpty()) {
            for (int i = 0; i < 12; i++) {
                colors.add(0);
            }

        }


        return colors;
    }

    private ArrayList<Integer> getColorAboveBarsByPage() {
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Mirrors getColorsByPage but uses yellow for the marker above each bar.
        for (int i = pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; i >= ((pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE); i--) {
            if (i < periods.size()) {
                Periods p = periods.get(i);

                String number = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(p.getYyyymmdd());
                if (number.length() > 0) {
                    colors.add(Color.YELLOW);
                } else {
                    colors.add(0);
                }

            } else {
                colors.add(0);
            }
        }

        return colors;
    }

    /* Closes the chart screen */
    public void onClickDone(View v) {
        // Leaves the chart through the normal back handling.
        onBackPressed();
    }

    public void onClickBack(View v) {
        // Switches to the symptoms chart and finishes this one, so it does not stay on the back
        // stack.
        Intent intent = new Intent(this, ActivityChartsSymptoms.class);
        startActivity(intent);
        finish();
    }

    public void onClickNext(View v) {
        // Switches to the days-in-period chart, also finishing this screen.
        Intent intent = new Intent(this, ActivityChartsDaysInPeriod.class);
        startActivity(intent);
        finish();
    }

    private DisplayMetrics getDisplayMetrics() {
        // Reads the current display metrics on each call. The list builders use densityDpi to size
        // the padding.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The skin is reapplied on every resume, so a skin change made elsewhere shows when the
        // user returns.
        applySkin();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are paired with onStop for analytics activity tracking.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // this below is a Handler implementation to avoid memory leaks
    static class MyHandler extends Handler {
        /**
         * A delayed message holds this handler, so a weak reference lets a finished activity be
         * collected before the draw message runs.
         */
        private final WeakReference<ActivityChartsMenstrualCycle> weakReference;

        public MyHandler(ActivityChartsMenstrualCycle menChart) {
            weakReference = new WeakReference<ActivityChartsMenstrualCycle>(menChart);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActivityChartsMenstrualCycle menChart = weakReference.get();
            // If the activity is already gone, the message is dropped and nothing is drawn or
            // dismissed.
            if (menChart == null) {
                return;
            }
            if (msg != null) {
                // Calls toString on obj, so any message sent here must carry a non-null obj. The
                // one from onCreate carries "draw".
                if (msg.obj.toString().contains("draw")) {
                    menChart.createChart();

                    // Posted so the scroll runs after the new chart image has been laid out.
                    menChart.scroll.post(new Runnable() {
                        public void run() {
                            menChart.scroll
                                    .fullScroll(ScrollView.FOCUS_DOWN);

                        }
                    });
                }
            }

            // Dismissed after any message that reaches this point, whether or not a chart was
            // drawn.
            if (menChart.progress.isShowing()) {
                menChart.progress.dismiss();
            }
        }
    }
}
