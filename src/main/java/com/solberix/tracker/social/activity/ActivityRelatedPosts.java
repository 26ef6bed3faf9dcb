/*
 * Shows a paged list of posts, answers and comments that match a search text, each drawn with its
 * highlighted text, and loads further pages as the user scrolls to a trailing loading row. The
 * first items, their highlight texts and the paging flags come from the launching intent's extras
 * or from saved state. RelatedPostAdapter reads the activity's fields through a weak reference.
 * When the loading row is drawn, fetchRelatedPostsOfGroup raises the page counter and sends a
 * request, and the callbacks then either append the results or roll the counter back. Tapping a
 * row opens a detail screen chosen by the item's class.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.URLSpan;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActivityRelatedPosts extends SuperActivity implements SocialWebServiceManagerCallback {
    /**
     * True when the server has no page after the last one loaded; the adapter then drops its
     * trailing loading row.
     */
    private boolean finalPage;
    /**
     * Set while a page request is outstanding, so that redrawing the loading row does not send a
     * second request for the same page.
     */
    private boolean isFetching;
    private boolean allGroups;

    /**
     * Number of the last page requested. It starts at 1 for the items passed in, rises before each
     * request and falls again when that request fails, is cancelled or cannot be sent.
     */
    private int relatedPostPageNumber;
    private ListView listView;
    private String searchText;
    /**
     * Mixed list of SocialPost, SocialAnswer and SocialComment objects, shown in order;
     * requestComplete appends each new page to it.
     */
    private ArrayList<Object> relatedPosts;
    /**
     * Maps an item's unique ID to the message text displayed for it; getView casts each value to
     * String.
     */
    private HashMap<Object, Object> textForHighlight;
    private SocialGroup group;
    private RelatedPostAdapter adapter;
    /**
     * Outstanding requests keyed by request type, kept so onStop can cancel them; a new
     * related-posts fetch replaces the previous entry under the same key.
     */
    private Map<String, PerformNetworkRequest> requestsPerformed;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_related_posts);

        Log.d("ActivityRelatedPosts", "onCreate");
        if(savedInstanceState != null)
        {
            Log.d("ActivityRelatedPosts", "getting saved instance");

            this.relatedPostPageNumber = savedInstanceState.getInt("relatedPostPageNumber");
            this.finalPage = savedInstanceState.getBoolean("finalPage");
            // A request that was in flight when state was saved will not answer this new instance,
            // so the counter steps back to let the loading row ask for that page again; e.g. saved
            // page 3 with isFetching true restores as 2, and the next fetch requests 3.
            if (savedInstanceState.getBoolean("isFetching")) {
                this.relatedPostPageNumber--;
            }
            this.isFetching = false;
            this.allGroups = savedInstanceState.getBoolean("allGroups");
            this.searchText = savedInstanceState.getString("searchText");
            this.textForHighlight = (HashMap<Object, Object>) savedInstanceState.getSerializable("textForHighlight");
            this.relatedPosts = (ArrayList<Object>) savedInstanceState.getSerializable("relatedPosts");

            this.group = savedInstanceState.getParcelable("group");

        } else {
            Bundle b = getIntent().getExtras();

            if(b != null) {
                relatedPosts = (ArrayList<Object>) b.getSerializable("com.solberix.tracker.related_posts");
                textForHighlight = (HashMap<Object, Object>) b.getSerializable("com.solberix.tracker.highlight_text");
                searchText = b.getString("com.solberix.tracker.search_text");
                finalPage = b.getBoolean("com.solberix.tracker.final_page");
                group = b.getParcelable("com.solberix.tracker.social_group");
                allGroups = b.getBoolean("com.solberix.tracker.all_groups");
            }

            // Page 1 stands for the items handed in through the extras.
            this.relatedPostPageNumber = 1;
            this.isFetching = false;
        }
        // Requests are not saved with the instance state, so each creation starts with an empty
        // map.
        requestsPerformed = new HashMap<String, PerformNetworkRequest>();
        this.adapter = new RelatedPostAdapter(this);
        this.listView = (ListView)findViewById(R.id.listview_relatedpost_page);
        this.listView.setAdapter(adapter);

        // The back button shows the group's name instead of its layout text.
        if (group != null) {
	    Button backButton = (Button)findViewById(R.id.button_relatedposts_back);
	    backButton.setText(group.getName());
	}
    }
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // isFetching is saved as it was; onCreate uses it to undo the page increment of an
        // unfinished fetch.
        savedInstanceState.putInt("relatedPostPageNumber", this.relatedPostPageNumber);
        savedInstanceState.putBoolean("finalPage", this.finalPage);
        savedInstanceState.putBoolean("isFetching", this.isFetching);
        savedInstanceState.putBoolean("allGroups", this.allGroups);
        savedInstanceState.putString("searchText", this.searchText);
        savedInstanceState.putSerializable("textForHighlight", this.textForHighlight);
        savedInstanceState.putSerializable("relatedPosts", this.relatedPosts);

        savedInstanceState.putParcelable("group", this.group);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        applySkin();
        // Redraws the rows so they pick up the newly applied skin and any list changes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Every outstanding request is cancelled when the screen stops, so no callback lands on a
        // stopped activity.
        if(requestsPerformed.size() > 0){
            ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
            requests.addAll(requestsPerformed.values());
            SocialWebServiceManager.cancelNetworkRequest(requests);
            // If a page fetch was among the cancelled requests, undo its increment and clear the
            // flag, so the loading row requests the same page again when it is next drawn.
            if (requestsPerformed.remove("getRelatedPostsWithText") != null) {
                isFetching = false;
                relatedPostPageNumber--;
            }
        }
    }

    @Override
    protected void applySkin() {
        skinName = ApplicationPeriodTrackerLite.getSkin();

        setBackgroundById(R.id.layout_relatedposts_titlebar);
	setBackgroundById(R.id.button_relatedposts_back);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }

    @Override
    public void requestComplete(Object obj,String reqType) {

        Log.d("ActivityRelatedPosts","requestComplete");
        // The entry is removed whatever the result, so onStop will not try to cancel a request
        // that has already finished.
        requestsPerformed.remove(reqType);

        if(reqType.equalsIgnoreCase("getRelatedPostsWithText")){
            if(obj != null){
                isFetching = false;
                Map<Object, Object> data = (Map<Object, Object>)obj ;
                ArrayList<Object> items = (ArrayList<Object>)data.get("items");
                relatedPosts.addAll(items);
                // The "finalContents" value is read as the number of the next available page and
                // compared with the page just loaded; e.g. page 2 loaded with finalContents 3
                // keeps the loading row, while finalContents 2 marks the end.
                int nextPage = Integer.valueOf( data.get("finalContents").toString());

                if(nextPage > relatedPostPageNumber){
                    finalPage = false;
                } else {
                    finalPage = true;
                }

                // The new items' highlight texts must be merged before the redraw, because getView
                // looks each item's message up in this map.
                textForHighlight.putAll((Map<? extends Object, ? extends Object>) data.get("highlights"));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void requestFailed(Object obj,String reqType) {
        Log.d("ActivityRelatedPosts","requestFailed");
        requestsPerformed.remove(reqType);

        if(reqType.equalsIgnoreCase("getRelatedPostsWithText")){
            // Undo the increment made by fetchRelatedPostsOfGroup so the next loading row retries
            // the same page.
            relatedPostPageNumber--;
            isFetching = false;
        }
    }

    public void backClick(View v) {
        onBackPressed();
    }

    /**
     * Static and holding only a weak reference, so the adapter itself does not keep the activity
     * alive.
     */
    static public class RelatedPostAdapter extends BaseAdapter
    {
        private final WeakReference<ActivityRelatedPosts> parentWeakReference;

        public RelatedPostAdapter(ActivityRelatedPosts relatedPost)
        {
            this.parentWeakReference = new WeakReference<ActivityRelatedPosts>(relatedPost);
        }

        /**
         * The count is the number of items plus one loading row, unless the last page is loaded;
         * e.g. 10 items give 11 rows before the end and 10 after it.
         */
        @Override
        public int getCount()
        {
            ActivityRelatedPosts relatedPostActivity = parentWeakReference.get();

            int size = relatedPostActivity.relatedPosts.size();
            ++size;

            if(relatedPostActivity.finalPage){
                return size - 1;
            }
            else{
                return size;
            }
        }

        /**
         * The loading row has no item behind it, so it yields null.
         */
        @Override
        public Object getItem(int position)
        {
            ActivityRelatedPosts relatedPostActivity = parentWeakReference.get();

            if(position>= relatedPostActivity.relatedPosts.size()){
                return null;
            }

            return relatedPostActivity.relatedPosts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ActivityRelatedPosts relatedPostActivity = parentWeakReference.get();

            Log.d("ActivityRelatedPosts","getView");
            View currentRowView = convertView;

            // The row just past the last item is the loading row; it is shown only when at least
            // one item exists.
            if(relatedPostActivity.relatedPosts.size() > 0 && position==relatedPostActivity.relatedPosts.size()){

                LayoutInflater inflater = LayoutInflater.from(relatedPostActivity);
                // A fresh view is inflated with a null tag, so it is never reused as a post row.
                currentRowView = inflater.inflate(R.layout.list_item_loading, null);
                currentRowView.setTag(null);

                // Drawing the loading row is what starts the next page fetch, unless one is
                // already running.
                if(!relatedPostActivity.isFetching){
                    relatedPostActivity.fetchRelatedPostsOfGroup();
                }
            } else{

                // A recycled view is reused only if it is a post row, which carries a non-null
                // position tag; loading rows, and views tagged "add_post", get a new post layout.
                if ((currentRowView == null) || (currentRowView.getTag() == null) || (currentRowView.getTag().toString().contains("add_post"))) {

                    LayoutInflater inflater = LayoutInflater.from(relatedPostActivity);
                    currentRowView = inflater.inflate(R.layout.list_item_post, null);
                }

                final View selectedView = currentRowView;

                LinearLayout l = (LinearLayout) currentRowView.findViewById(R.id.layout_parent);

                // The last item gets the bottom background only once the final page is loaded;
                // while more pages may follow it keeps the middle one. A list of a single item
                // always uses the bottom background.
                if(relatedPostActivity.relatedPosts.size() > 1){

                    if(position == relatedPostActivity.relatedPosts.size() - 1 && relatedPostActivity.finalPage){
                        l.setBackgroundResource(R.drawable.bg_feed_bottom);
                    } else {
                        l.setBackgroundResource(R.drawable.bg_feed_middle);
                    }
                } else {
                    l.setBackgroundResource(R.drawable.bg_feed_bottom);
                }


                l.invalidate();

                Object object = relatedPostActivity.relatedPosts.get(position);

                SocialUserProfile object_user = null;
                Date postTime = null;
                String uniqueID = null;
                String tranType = "";

                // The exact class is compared, so a subclass of these types matches none of the
                // branches.
                if(object.getClass() == SocialPost.class){
                    // object is a post
                    SocialPost post = (SocialPost)object;
                    object_user = post.getUserInfo();
                    postTime = post.getCreatedDate();
                    uniqueID = post.getUniqueID();

                    // Surveys and tips get a title prefix before their text; other post types get
                    // none.
                    if (post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION){
                        tranType = relatedPostActivity.getString(R.string.survey_title) + ": ";
                    }
                    else if (post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP){
                        tranType =  relatedPostActivity.getString(R.string.tip_title) + ": ";
                    }
                }
                else if(object.getClass() == SocialAnswer.class){
                    // object is an Answer
                    SocialAnswer answer = (SocialAnswer)object;
                    object_user = answer.getUserInfo();
                    postTime = answer.getCreatedDate();
                    uniqueID = answer.getUniqueID();
                    tranType = relatedPostActivity.getString(R.string.survey_answer_prefix) + ": ";
                }
                else if(object.getClass() == SocialComment.class){
                    // object is an Comment
                    SocialComment comment = (SocialComment)object;

                    object_user = comment.getUserInfo();
                    postTime = comment.getCreatedDate();
                    tranType = relatedPostActivity.getString(R.string.tip_comment_prefix) + ": ";
                    uniqueID = comment.getUniqueID();
                }

                if(object != null)
                {
                    SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);

                    // The profile image carries the user as its tag so loadUserInfo can read it
                    // back when it is clicked.
                    imageV.setImageUrl(object_user.getPhotoURLString());
                    imageV.setBackgroundResource(R.drawable.bg_round_transparent);
                    imageV.setTag(object_user);

                    imageV.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            relatedPostActivity.loadUserInfo(v);
                        }
                    });

                   TextView textView_username = (TextView) currentRowView.findViewById(R.id.textView_username);
                    textView_username.setText(object_user.getDisplayName());

                    // The shown text is the highlight entry for the item's ID, after the type
                    // prefix; the same joined string is used below to detect taps on links.
                    final String postContent = (String)relatedPostActivity.textForHighlight.get(uniqueID);
                    final String prefix = tranType;
                    TextView textView_feedMessage = (TextView) currentRowView.findViewById(R.id.textView_feed_message);
                    textView_feedMessage.setText(UtilitiesHelper.changeForegroundColorForText(tranType+ postContent));

                    // A tap on the message outside any link opens the post
                    textView_feedMessage.setOnTouchListener(new View.OnTouchListener()
                    {

                        @Override
                        public boolean onTouch(View view, final MotionEvent event) {
                            // Press the whole row on touch down so the tap gives the same feedback
                            // as a row click.
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                selectedView.setPressed(true);
                            }
                            // On release, a touch over a web URL or a link is left to the text
                            // view by returning false; any other tap is passed on as a click on
                            // the row.
                            if(event.getAction() == MotionEvent.ACTION_UP)
                            {
                                TextView messageTV = (TextView) view;
                                boolean isClickingURL = false;
                                URLSpan[] links = messageTV.getUrls();
                                Layout layout = messageTV.getLayout();

                                if(links != null && links.length > 0)
                                {
                                    SpannableString messageString = (SpannableString) messageTV.getText();
                                    isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString, layout, links, event);
                                }

                                boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(layout, event, prefix + postContent);

                                if (isClickingURL == true || isClickingLink == true) {
                                    return false;
                                }
                                selectedView.performClick();
                                selectedView.setPressed(false);
                                return true;
                            }
                            return false;
                        }

                    });

                    TextView tv_created_time = (TextView) currentRowView.findViewById(R.id.textView_created_time);
                    tv_created_time.setText(UtilitiesHelper.shortened_displayTimeFromTime(postTime));
                }

                // The position tag marks this as a post row for reuse and tells loadPostDetails
                // which item was tapped.
                currentRowView.setTag(position);

                currentRowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        relatedPostActivity.loadPostDetails(v);
                    }
                });

                currentRowView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long presses are not consumed, so they fall through to any other
                        // handler.
                        return false;
                    }
                });
            }

            return currentRowView;
        }
    }

    final void loadUserInfo(View v) {
        // The tag is the SocialUserProfile that getView set on the profile image.
        SocialUserProfile user = (SocialUserProfile)v.getTag();

        Intent i = new Intent();
        i.putExtra("selected_user",user.getUniqueID());
        i.setClass(this, ActivityPublicProfile.class);
        this.startActivity(i);
        overridePendingTransition(R.anim.present_in, R.anim.present_out);
    }

    final void loadPostDetails(View v) {
        Log.d("ActivityRelatedPosts","loadPostDetails");

        // The row's tag holds its list position, which getView set as an Integer.
        int position = Integer.valueOf(v.getTag().toString());
        Object object = relatedPosts.get(position);

        Intent i = new Intent();
        Bundle b = new Bundle();

        // Posts open a tip, survey or conversation screen according to their type.
        if(object.getClass() == SocialPost.class){
            SocialPost post = (SocialPost)object;

            if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP){
                b.putParcelable("selected_tip_post", post);
                i.setClass(this, ActivityTip.class);
            }
            else if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION){
                b.putParcelable("selected_survey_post", post);
                i.setClass(this, ActivitySurvey.class);
            }
            else{
                b.putParcelable("selected_post", post);
                i.setClass(this, ActivityConversation.class);
            }
        }
        else if(object.getClass() == SocialAnswer.class){

            SocialAnswer answer = (SocialAnswer)object;

            // An answer is wrapped in a feed entry whose source is its post and whose target is
            // the answer itself, so the conversation screen can open it.
            SocialFeed feed = new SocialFeed();
            feed.setContentType(SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE);
            feed.setMessage(answer.getContent());
            feed.setCreatedDate(answer.getCreatedDate());
            feed.setUserInfo(answer.getUserInfo());
            feed.setSourceId(answer.getPostId());
            feed.setTargetId(answer.getUniqueID());

            b.putParcelable("selected_feed", feed);
            i.setClass(this,  ActivityConversation.class);

        }else if(object.getClass() == SocialComment.class){

            SocialComment comment = (SocialComment)object;

            // Comments are wrapped the same way as answers, but with the comment content type.
            SocialFeed feed = new SocialFeed();
            feed.setContentType(SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE);
            feed.setMessage(comment.getContent());
            feed.setCreatedDate(comment.getCreatedDate());
            feed.setUserInfo(comment.getUserInfo());
            feed.setSourceId(comment.getPostId());
            feed.setTargetId(comment.getUniqueID());

            b.putParcelable("selected_feed", feed);
            i.setClass(this,  ActivityConversation.class);

        }

        i.putExtras(b);
        this.startActivity(i);
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    private void fetchRelatedPostsOfGroup(){
        Log.d("ActivityRelatedPosts","fetchRelatedPostsOfGroup");
        // The flag is set before the request goes out, so redraws of the loading row during the
        // request send no duplicates.
        isFetching = true;
        // The counter is raised first; every failure path lowers it again, so it always names the
        // last page actually requested.
        relatedPostPageNumber++;
        loadMorePostsForPage(relatedPostPageNumber);
    }

    private void loadMorePostsForPage(int pageNum){
        Log.d("ActivityRelatedPosts","loadMorePostsForPage-searchText->"+searchText);
        Log.d("ActivityRelatedPosts","loadMorePostsForPage-group.getUniqueID()->"+group.getUniqueID());
        if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
            PerformNetworkRequest request = SocialWebServiceManager.getRelatedPostsWithText(searchText,
                    group.getUniqueID(), this.allGroups, pageNum, (SocialWebServiceManagerCallback) this);

            // The request is stored under the same key the callbacks remove and onStop checks for.
            requestsPerformed.put("getRelatedPostsWithText", request);

        } else {

            // With no connection nothing is sent, so the increment is undone at once and the user
            // is told why no more posts appeared.
            isFetching = false;
            relatedPostPageNumber--;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String text = this.getString(R.string.no_internet_text);
            builder.setMessage(text);
            builder.setPositiveButton(this.getString(R.string.button_ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
