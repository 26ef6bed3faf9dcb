/*
 * Shows five social handles passed in the intent extras and hands them back to the caller when the
 * back button is tapped. onCreate copies the extras into fields and text views. backClick reads
 * the views again, puts the values on the launching intent under the same keys, and returns result
 * code 3000 before closing.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

public class ActivitySocialNetworks extends SuperActivity {
    private String blog, tumblr, twitter, instagram, pinterest;

    private TextView twitterTextView;
    private TextView pinterestTextView;
    private TextView instagramTextView;
    private TextView tumblrTextView;
    private TextView blogTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialnetworks);

        // Get the fields of content to display
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is read with getSerializable and cast to String. A missing key leaves its
            // field null, and so does an intent with no extras at all.
            twitter = (String) extras.getSerializable("twitter");
            instagram = (String) extras.getSerializable("instagram");
            blog = (String) extras.getSerializable("blog");
            pinterest = (String) extras.getSerializable("pinterest");
            tumblr = (String) extras.getSerializable("tumblr");
        }

        twitterTextView = (TextView) findViewById(R.id.textView_twitter_value);
        pinterestTextView = (TextView) findViewById(R.id.textView_pinterest_value);
        instagramTextView = (TextView) findViewById(R.id.textView_instagram_value);
        tumblrTextView = (TextView) findViewById(R.id.textView_tumblr_value);
        blogTextView = (TextView) findViewById(R.id.textView_blog_value);

        twitterTextView.setText(twitter);
        pinterestTextView.setText(pinterest);
        instagramTextView.setText(instagram);
        tumblrTextView.setText(tumblr);
        blogTextView.setText(blog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySkin();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the activity background, based on the current user-selected skin
     */
    @Override
    protected void applySkin() {
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_social_networks_titlebar);
        setBackgroundById(R.id.button_social_networks_back);
    }

    /**
     * Called when the user has pressed the android back-button.
     * We want to close the activity and transition using a slide animation
     */
    @Override
    public void onBackPressed() {
        // The transition is set after super.onBackPressed, which finishes the activity, so the pop
        // animation applies to this exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }

    /**
     * Returns the edited values to the calling activity and closes this activity
     *
     * @param v A reference to the current view
     */
    public void backClick(View v){
        // Values are taken from the views rather than the fields, so the caller receives whatever
        // text the views hold when the button is tapped.
        pinterest = pinterestTextView.getText().toString();
        blog = blogTextView.getText().toString();
        tumblr = tumblrTextView.getText().toString();
        twitter = twitterTextView.getText().toString();
        instagram = instagramTextView.getText().toString();


        // Reusing the launching intent also returns its original extras, with these five keys
        // overwritten.
        Intent intent = getIntent();
        intent.putExtra("pinterest", pinterest);
        intent.putExtra("blog", blog);
        intent.putExtra("tumblr", tumblr);
        intent.putExtra("twitter", twitter);
        intent.putExtra("instagram", instagram);
        // setResult must come before onBackPressed finishes the activity. The system back button
        // goes straight to onBackPressed and so sets no result here.
        setResult(3000, intent);
        onBackPressed();
    }

    public void loadTeenageOnlineSafetyGuidelines(View v){
        // Opens the safety guidelines page with ACTION_VIEW in whichever app handles web links.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/support/teenage-online-safety/"));
        startActivity(i);
    }

}
