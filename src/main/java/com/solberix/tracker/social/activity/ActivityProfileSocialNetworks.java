/*
 * Lists a user's social-network entries passed in by the calling screen and opens the matching web
 * page when a row is tapped. onCreate copies two parallel string lists from the intent extras, and
 * the adapter renders the title and value at each position. Each row's tag carries its position
 * back to openSocialNetworkLink, which builds the address from the title and value at that index.
 * When there are no titles, onResume shows an empty-state message instead of the list.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;

public class ActivityProfileSocialNetworks extends SuperActivity {
    private ListView listView;
    private SocialNetworksAdapter adapter;

    /**
     * Parallel lists: the title and value at one index describe one entry. The adapter counts
     * titles, so there must be at least as many entries as titles.
     */
    private ArrayList<String> socialNetworkTitles;
    private ArrayList<String> socialNetworkEntries;

    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_social_networks);

        socialNetworkTitles = new ArrayList<String>();
        socialNetworkEntries = new ArrayList<String>();

        // Either extra may be absent, leaving its list empty.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
        	ArrayList<String> tempSocialNetworkTitles = (ArrayList<String>) b.getSerializable("social_network_titles");
        	if(tempSocialNetworkTitles != null) {
        		socialNetworkTitles.addAll(tempSocialNetworkTitles);
        	}
            
        	ArrayList<String> tempSocialNetworkEntries = (ArrayList<String>) b.getSerializable("social_network_values");
        	if(tempSocialNetworkEntries != null) {
        		socialNetworkEntries.addAll(tempSocialNetworkEntries);
        	}
        }

        adapter = new SocialNetworksAdapter();
        listView = (ListView) findViewById(R.id.listview_profile_social_networks_page);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
		super.onResume();

		applySkin();
		
		TextView noSocialTextView = (TextView) findViewById(R.id.textview_no_social_info);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_listview);
		
		// Decides between the list and the empty message on each resume; the lists are filled only
		// in onCreate.
		if(socialNetworkTitles.size() > 0) {
			refreshListView();
			noSocialTextView.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.VISIBLE);
		}
		else {
			noSocialTextView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.INVISIBLE);
		}
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void applySkin() {
        this.skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_profile_social_networks_titlebar);
    }

    //overriding Android Button Back (to support animations)
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }
    
    //BUTTON BACK
    public void backClick(View v) {
        this.onBackPressed();
    }

    private void refreshListView() {
        adapter.notifyDataSetChanged();
    }

    //OPEN SOCIAL NETWORK LINK
    private void openSocialNetworkLink(View v) {

        // The position comes from the tag set in getView.
        int position = Integer.valueOf(v.getTag().toString());

        String link = socialNetworkEntries.get(position);
        String title = socialNetworkTitles.get(position);
        
        // The service is chosen by substring match on the title, checked in this order. The value
        // becomes the user name, path or, for Tumblr, the subdomain of that service's address.
        String urlString = null;
        if (title.contains("Twitter")) {
        	urlString = String.format("http://twitter.com/%s", link);
        } else if(title.contains("Instagram")) {
        	urlString = String.format("http://web.stagram.com/n/%s", link);
        } else if(title.contains("Pinterest")) {
        	urlString = String.format("http://pinterest.com/%s", link);
        } else if(title.contains("Tumblr")) {
        	urlString = String.format("http://%s.tumblr.com", link);
        } else if(title.contains("Blog url")) {
        	urlString = String.format("%s%s", link.toLowerCase().startsWith("http://") || link.toLowerCase().startsWith("https://") ? "" : "http://", link);
        }
        // An unrecognised title has no link to open.
        if (urlString == null) {
            return;
        }

        // ACTION_VIEW hands the address to whichever installed app handles web addresses.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(intent);
    }

    //SOCIAL NETWORK ADAPTER
    public class SocialNetworksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return socialNetworkTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return socialNetworkTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View currentRowView = convertView;
            // A recycled row is reused only if it carries a tag; getView always sets one, so rows
            // built here are reused.
            if (currentRowView == null || currentRowView.getTag() == null) {
                LayoutInflater inflater = LayoutInflater.from(ActivityProfileSocialNetworks.this);
                currentRowView = inflater.inflate(R.layout.list_item_title_value, null);
            }

            //set the title
            String tag = socialNetworkTitles.get(position);
            // A null title or value leaves the recycled row's previous text in place.
            if (tag != null) {
            	TextView textView = (TextView) currentRowView.findViewById(R.id.textview_generic_title);
            	textView.setText(tag);
            }

            //set the value
            String content = socialNetworkEntries.get(position);
            if (content != null) {
            	TextView textView = (TextView) currentRowView.findViewById(R.id.textview_generic_value);
            	textView.setText(content);
            }

            //save the tag for future references
            currentRowView.setTag(position);

            //register onTapGesture method
            currentRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSocialNetworkLink(v);
                }
            });

            // Returning false leaves long presses unconsumed.
            currentRowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            return currentRowView;
        }
    }
}
