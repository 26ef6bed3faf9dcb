/*
 * Lists the skins as rows with name, icon and check mark, and shows a full-screen preview of a
 * skin when its row is tapped. Deluxe builds get one extra skin, and a tap also saves the skin,
 * moves the check mark and re-skins the title bar; lite builds only preview. isPreview tracks the
 * preview overlay, and Back closes it before it leaves the screen.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.ArrayList;

public class ActivitySelectSkin extends SuperActivity
{

    /**
     * Check-mark view of the row for the current skin; it is set while rows are inflated and moved
     * on each deluxe tap.
     */
    private View lastCheck;
    private ArrayList<Skin> skinList;
    private boolean isPreview;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ApplicationPeriodTrackerLite.isDeluxe())
            setContentView(R.layout.activity_select_skin);
        else
            setContentView(R.layout.activity_select_skin_lite);

        skinList = new ArrayList<ActivitySelectSkin.Skin>();

        // Nature Girl is offered only in deluxe builds, and it comes first in the list.
        if (ApplicationPeriodTrackerLite.isDeluxe())
            skinList.add(new Skin("Nature Girl", "theme_natureg_"));

        // The prefix builds drawable names: prefix plus "icon" for the row image and prefix plus
        // "preview" for the preview, for example theme_girlyg_icon.
        skinList.add(new Skin("Girly Girl", "theme_girlyg_"));
        skinList.add(new Skin("Beachy Girl", "theme_beachyg_"));
        skinList.add(new Skin("Retro Girl", "theme_retrog_"));
        skinList.add(new Skin("Glam Girl", "theme_glamg_"));
        skinList.add(new Skin("Glow Girl", "theme_glowg_"));
        skinList.add(new Skin("Holiday Girl", "theme_holidayg_"));
        skinList.add(new Skin("Lux Girl", "theme_luxg_"));
        skinList.add(new Skin("Outdoorsy Girl", "theme_outdoorsyg_"));
        skinList.add(new Skin("Party Girl", "theme_partyg_"));
        skinList.add(new Skin("Stage Girl", "theme_stageg_"));
        skinList.add(new Skin("Fantasy Girl", "theme_fantasyg_"));

        isPreview = false;

        inflateSkinLayout();
        applySkin();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    private void inflateSkinLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.skin_list_layout);

        for (Skin skin : skinList)
        {
            View v = inflater.inflate(R.layout.item_skin_item, null);
            ((TextView) v.findViewById(R.id.textview_skin_name)).setText(skin.name);
            ((ImageView) v.findViewById(R.id.imageview_skin_image)).setImageResource(getResources().getIdentifier(skin.prefix + "icon", "drawable",
                    getPackageName()));
            // The row keeps its Skin as its tag so the click listener can read the prefix.
            v.setTag(skin);

            // The row whose prefix matches the saved skin shows its check mark and becomes
            // lastCheck.
            if (ApplicationPeriodTrackerLite.getSkin().equals(skin.prefix))
            {
                lastCheck = v.findViewById(R.id.imageview_check);
                lastCheck.setVisibility(View.VISIBLE);
            }

            v.setOnClickListener(new clickListener());
            layout.addView(v);
            // Inflating with the layout as parent attaches a separator after each row.
            inflater.inflate(R.layout.separator_line_lightgray, layout);
        }

        // Removes the separator after the last row; the list always has at least eleven skins.
        layout.removeViewAt(layout.getChildCount() - 1);
    }

    public void closeClick(View v)
    {
        // Only hides the preview; the argument is unused, so onBackPressed passes null.
        if (isPreview)
        {
            findViewById(R.id.skin_preview_image_layout).setVisibility(View.GONE);
            isPreview = false;
        }
    }

    public class Skin
    {
        public String name, prefix;

        public Skin(String name, String prefix)
        {
            this.name = name;
            this.prefix = prefix;
        }
    }

    /**
     * Handles a tap on a skin row: it first shows the preview, then in deluxe builds it makes that
     * skin the current one.
     */
    public class clickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Skin skin = (Skin) v.getTag();

            // preview
            View view = findViewById(R.id.skin_preview_image_layout);
            ImageView image = (ImageView) view.findViewById(R.id.skin_preview_image);
            // getIdentifier returns 0 when no drawable of that name exists.
            int previewId = getResources().getIdentifier(skin.prefix + "preview", "drawable", getPackageName());
            image.setImageResource(previewId);
            image.setAdjustViewBounds(true);
            view.setVisibility(View.VISIBLE);
            isPreview = true;

            // select
            if (ApplicationPeriodTrackerLite.isDeluxe())
            {
                // The skin is saved before applySkin runs, since applySkin reads it back through
                // getSkin.
                ApplicationPeriodTrackerLite.setSkin(skin.prefix);
                lastCheck.setVisibility(View.GONE);
                lastCheck = v.findViewById(R.id.imageview_check);
                lastCheck.setVisibility(View.VISIBLE);

                applySkin();
            }
        }
    }

    @Override
    protected void applySkin()
    {
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_appearance_titlebar);
        setBackgroundById(R.id.button_appearance_back);
    }

    /**
     * The first Back press closes an open preview; only when no preview is showing does it leave
     * the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (isPreview)
            closeClick(null);
        else
            super.onBackPressed();
    }

    public void backClick(View v)
    {
        onBackPressed();
    }
}
