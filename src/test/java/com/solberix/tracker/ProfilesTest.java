/*
 * Runs the community profile screens under Robolectric against a CommunityServer mounted on a
 * local JDK HttpServer, whose base URL reaches the app through the Servers.PROPERTY system
 * property. Before each test the static database handle and the social session are reset, and two
 * active members are created, BEA first and ANN last, so ANN stays logged in. Helpers wrap
 * SocialWebServiceManager calls in TestSupport.Result objects, and await polls until a call
 * finishes and fails the test on a server error. Each test builds a screen, takes the intent it
 * started from its shadow, builds the next screen from that intent, and passes child results back
 * with returnResult, as the system would.
 */
package com.solberix.tracker;

import com.solberix.tracker.TestSupport.Result;
import static com.solberix.tracker.TestSupport.waitFor;
import static com.solberix.tracker.TestSupport.dialogMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.tracker.social.activity.ActivityAboutSocial;
import com.solberix.tracker.social.activity.ActivityAgeFilter;
import com.solberix.tracker.social.activity.ActivityAgeOptions;
import com.solberix.tracker.social.activity.ActivityBlockedUsers;
import com.solberix.tracker.social.activity.ActivityChooseSkinIcon;
import com.solberix.tracker.social.activity.ActivityConversation;
import com.solberix.tracker.social.activity.ActivityEditName;
import com.solberix.tracker.social.activity.ActivityEditProfile;
import com.solberix.tracker.social.activity.ActivityFollower;
import com.solberix.tracker.social.activity.ActivityFollowing;
import com.solberix.tracker.social.activity.ActivityLocation;
import com.solberix.tracker.social.activity.ActivityManualLocation;
import com.solberix.tracker.social.activity.ActivityProfile;
import com.solberix.tracker.social.activity.ActivityProfileSocialNetworks;
import com.solberix.tracker.social.activity.ActivityPublicProfile;
import com.solberix.tracker.social.activity.ActivityTip;
import com.solberix.tracker.social.activity.ActivityUpdateProfileName;
import com.solberix.tracker.social.activity.ActivityUserConversations;
import com.solberix.tracker.social.activity.ActivityUserPost;
import com.solberix.tracker.social.activity.SocialEngine;
import com.solberix.tracker.social.activity.SocialPost;
import com.solberix.tracker.social.activity.SocialUserProfile;
import com.solberix.tracker.social.activity.SocialWebServiceManager;
import com.solberix.tracker.utils.Servers;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;

import stubs.community.CommunityServer;

/**
 * The community profile jobs against the community stand-in, started here and reached
 * through utils.Servers. Deluxe screens are started directly, behind the edition check.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Email of the member who is logged in when setUp ends; the tests act as this member unless
	 * they call logIn(BEA).
	 */
	private static final String ANN = "ann@mail.example";
	private static final String BEA = "bea@mail.example";
	/**
	 * Used as both password and confirmation at signup, and again at every login, so both members
	 * share it.
	 */
	private static final String PASSWORD = "secret1";
	/**
	 * Bound to port 0 in setUp, so each test gets a free port; it is stopped in stopStandIn.
	 */
	private HttpServer server;
	private CommunityServer community;
	/**
	 * Unique IDs returned by the server, filled in by setUp and used as selected_user extras and
	 * relationship lookups.
	 */
	private String annId;
	private String beaId;

	@Before
	public void startStandIn() throws Exception {
		// Sets the static databaseUtilities field to null by reflection, so this test does not
		// reuse a handle left by an earlier test.
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		// Port 0 lets the OS pick a free port, and backlog 0 asks for the system default queue
		// length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		community = new CommunityServer();
		community.mount(server);
		server.start();
		// Must run after start, so getPort returns the bound port; app code builds its requests
		// from this property.
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// Drops any profile and status left by an earlier test, so the first signup starts logged
		// out.
		SocialEngine.userInfo = null;
		SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
		// The order matters: member logs each account in, so creating ANN last leaves ANN as the
		// active session.
		beaId = member(BEA, "Bea");
		annId = member(ANN, "Ann");
	}

	@After
	public void stopStandIn() {
		server.stop(0);
		System.clearProperty(Servers.PROPERTY);
	}

	/**
	 * Polls until r.done, then asserts !r.failed so a server error fails the test here, and
	 * returns r so callers can read r.object.
	 */
	private static Result await(Result r) throws InterruptedException {
		waitFor(() -> r.done);
		assertFalse(r.failed);
		return r;
	}

	/** An active member (signed up, activation link followed), left logged in; gives her id. */
	private String member(String email, String firstName) throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		info.put("firstName", firstName);
		info.put("age", "30");
		// Age 30 is why profile screens later show a location starting with "30".
		await(signUp(email, info));
		// Activates the account on the server side, as following the activation link would, so the
		// login below can reach ACTIVE.
		community.activate(email);
		logIn(email);
		// login fills SocialEngine.userInfo, so this ID belongs to the member just logged in.
		return SocialEngine.userInfo.getUniqueID();
	}

	/**
	 * Returns without waiting, so the caller decides whether to await.
	 */
	private static Result signUp(String email, Map<String, String> info) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.signup(email, PASSWORD, PASSWORD, info, r);
		return r;
	}

	private static void logIn(String email) throws Exception {
		// Resetting to LOGGED_OUT first keeps the wait below from passing at once on the previous
		// member's ACTIVE status.
		SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
		SocialEngine.login(email, PASSWORD);
		waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE);
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> relationshipWith(String id) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.getRelationshipWithID(id, r);
		return (Map<Object, Object>) await(r).object;
	}

	/**
	 * The cast throws if the view is not a TextView, and findViewById returning null gives a
	 * NullPointerException, so a missing id fails loudly.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so successive calls walk
	 * the starts in order; the class name check fails fast when navigation goes elsewhere.
	 */
	private static Intent nextStarted(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Hands a child screen's result back to the screen that started it, as the system does. */
	private static void returnResult(Activity parent, Intent started, Activity child) {
		// Delivers the child's result code and data to the parent's onActivityResult, which the
		// tests must do by hand because child screens are built separately.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Builds a fresh row view from the adapter with no recycled view, so it reflects current data;
	 * clicks reach the listeners the adapter sets on it.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void myProfileShowsCountsAndOpensMyPostsRepliesFollowersAndAboutThenLogsOut() throws Exception {
		// Gives ANN one post and one reply, then ANN follows BEA and BEA follows ANN, which
		// produces the counts of 1 asserted below.
		int group = community.addGroup(community.addCategory("Health"), "Cycles");
		Result post = new Result();
		SocialWebServiceManager.addPostsForGroupID(Integer.toString(group), "Rest well", 2, null, post);
		String postId = ((SocialPost) await(post).object).getUniqueID();
		await(reply(postId, "Thanks for the tip"));
		await(follow(beaId));
		logIn(BEA);
		await(follow(annId));
		logIn(ANN);

		ActivityController<ActivityProfile> controller = Robolectric.buildActivity(ActivityProfile.class).setup();
		ActivityProfile profile = controller.get();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.include_profile).getVisibility());
		assertEquals("Ann", text(profile, R.id.textView_username));
		// With no city saved the location line holds only the age.
		assertEquals("30", text(profile, R.id.textView_profile_location));
		assertEquals("1", text(profile, R.id.textView_post_count));
		assertEquals("1", text(profile, R.id.textView_replies_count));
		assertEquals("1", text(profile, R.id.textView_followers_count));
		// No age filter has been saved, so the screen shows the "all" label.
		assertEquals(profile.getString(R.string.age_filter_all_text), text(profile, R.id.textView_age_filter_value));

		profile.showPost(null);
		ActivityUserPost posts = Robolectric.buildActivity(ActivityUserPost.class, nextStarted(profile, ActivityUserPost.class)).setup().get();
		ListView postList = (ListView) posts.findViewById(R.id.listview_user_post_page);
		// The list loads asynchronously from the server, so the test polls for the row instead of
		// reading it at once.
		waitFor(() -> postList.getAdapter().getCount() == 1);
		View postRow = row(postList, 0);
		// Post rows prefix the message with "Tip: ".
		assertEquals("Tip: Rest well", text(postRow, R.id.textView_feed_message));
		postRow.performClick();
		nextStarted(posts, ActivityTip.class);

		profile.showReplies(null);
		ActivityUserConversations replies = Robolectric.buildActivity(ActivityUserConversations.class,
				nextStarted(profile, ActivityUserConversations.class)).setup().get();
		ListView replyList = (ListView) replies.findViewById(R.id.listview_user_conversations_page);
		waitFor(() -> replyList.getAdapter().getCount() == 1);
		View replyRow = row(replyList, 0);
		assertEquals("Thanks for the tip", text(replyRow, R.id.textView_feed_message));
		replyRow.performClick();
		// The conversation screen receives the replied post's ID, so a reply row leads back to its
		// post.
		assertEquals(postId, nextStarted(replies, ActivityConversation.class).getStringExtra("selected_post_ID"));

		profile.showFollowers(null);
		ActivityFollower followers = Robolectric.buildActivity(ActivityFollower.class, nextStarted(profile, ActivityFollower.class)).setup().get();
		ListView followerList = (ListView) followers.findViewById(R.id.listview_followers_page);
		waitFor(() -> followerList.getAdapter().getCount() == 1);
		assertEquals("Bea", text(row(followerList, 0), R.id.textView_username));
		// the followers screen covered the profile until it was closed
		controller.pause().stop().restart().resume();

		// the ones I follow can be unfollowed in edit mode
		profile.showFollowing(null);
		// Builds the following screen from the intent the profile started.
		ActivityFollowing following = Robolectric.buildActivity(ActivityFollowing.class, nextStarted(profile, ActivityFollowing.class)).setup().get();
		ListView followingList = (ListView) following.findViewById(R.id.listview_following_page);
		waitFor(() -> followingList.getAdapter().getCount() == 1);
		assertEquals("Bea", text(row(followingList, 0), R.id.textView_username));
		// rightClick switches the list to edit mode, which makes each row's unfollow button
		// usable.
		following.rightClick(null);
		row(followingList, 0).findViewById(R.id.button_unfollow).performClick();
		waitFor(() -> followingList.getAdapter().getCount() == 0);
		// The row vanishing is checked on screen, and this call confirms the unfollow also reached
		// the server.
		assertEquals(Boolean.FALSE, relationshipWith(beaId).get("following"));

		((ViewGroup) ((ViewGroup) profile.findViewById(R.id.layout_for_inflate_static)).getChildAt(0)).getChildAt(0).performClick();
		// The click on the first row of the inflated static layout opens the about screen.
		nextStarted(profile, ActivityAboutSocial.class);

		// logout first asks for confirmation, so the positive button must be clicked before
		// anything changes.
		profile.logout(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the authentication panel and the hidden loading layout, because logout
		// finishes asynchronously.
		waitFor(() -> profile.findViewById(R.id.include_profile_general_authentication).getVisibility() == View.VISIBLE
				&& profile.findViewById(R.id.layout_loading).getVisibility() == View.INVISIBLE);
		assertEquals(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT, SocialEngine.getStatus());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.include_profile).getVisibility());
	}

	private static Result reply(String postId, String text) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.addConversationForPostID(postId, text, null, r);
		return r;
	}

	private static Result follow(String id) {
		Result r = new Result();
		SocialWebServiceManager.followUserWithID(id, r);
		return r;
	}

	@Test
	public void editedNameCityBiographyGenderAndSkinIconAreSavedAndShownToMeAndOthers() throws Exception {
		// Opens as ANN, so the editor starts from ANN's saved profile.
		ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
		profile.editProfile(null);
		ActivityEditProfile edit = Robolectric.buildActivity(ActivityEditProfile.class, nextStarted(profile, ActivityEditProfile.class))
				.setup().get();

		edit.editName(null);
		Intent toName = nextStarted(edit, ActivityEditName.class);
		ActivityEditName name = Robolectric.buildActivity(ActivityEditName.class, toName).setup().get();
		assertEquals("Ann", text(name, R.id.textView_first_name_value));
		((EditText) name.findViewById(R.id.textView_last_name_value)).setText("Lee");
		// backClick sets the result that returnResult hands to the editor, which then holds the
		// new last name until update.
		name.backClick(null);
		returnResult(edit, toName, name);

		// the location screen offers GPS or typing it in
		edit.loadLocation(null);
		Intent toLocation = nextStarted(edit, ActivityLocation.class);
		ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class, toLocation).setup().get();
		// Takes the manual branch of the location screen, so no GPS fix is needed.
		location.loadManualLocation(null);
		Intent toManual = nextStarted(location, ActivityManualLocation.class);
		ActivityManualLocation manual = Robolectric.buildActivity(ActivityManualLocation.class, toManual).setup().get();
		((EditText) manual.findViewById(R.id.editText_city)).setText("Oslo");
		((EditText) manual.findViewById(R.id.editText_country)).setText("Norway");
		// Results bubble up in order: manual entry returns to the location screen, which then
		// returns to the editor.
		manual.backClick(null);
		returnResult(location, toManual, manual);
		location.backClick(null);
		returnResult(edit, toLocation, location);

		shadowOf(edit).clickMenuItem(R.id.item_choose_skin_icon);
		Intent toIcon = nextStarted(edit, ActivityChooseSkinIcon.class);
		ActivityChooseSkinIcon icon = Robolectric.buildActivity(ActivityChooseSkinIcon.class, toIcon).setup().get();
		// The done button stays disabled until an icon is picked.
		assertFalse(icon.findViewById(R.id.button_choose_skin_icon_right_item).isEnabled());
		icon.findViewById(R.id.imageview_icon_glamg).performClick();
		icon.doneClick(null);
		returnResult(edit, toIcon, icon);

		// Selecting F is saved as gender 1, as asserted after the update.
		edit.findViewById(R.id.radioButton_F).performClick();
		((EditText) edit.findViewById(R.id.textView_about_me_value)).setText("Runner and reader.");
		edit.update(null);
		// update saves through the server and closes the editor when it finishes, so finishing
		// marks the save as done.
		waitFor(() -> edit.isFinishing());

		SocialUserProfile me = SocialEngine.userInfo;
		assertEquals("Lee", me.getLastName());
		assertEquals(1, me.getGender());
		assertNotNull(me.getPhotoURLString());
		// A fresh profile screen reads the updated SocialEngine.userInfo, giving "30, Oslo,
		// Norway" as age, city and country.
		ActivityProfile again = Robolectric.buildActivity(ActivityProfile.class).setup().get();
		assertEquals("Ann Lee", text(again, R.id.textView_username));
		assertEquals("30, Oslo, Norway", text(again, R.id.textView_profile_location));
		assertEquals("Runner and reader.", text(again, R.id.textView_profile_description));
		// The avatar image loads asynchronously, so the test polls for a drawable.
		waitFor(() -> ((ImageView) again.findViewById(R.id.imageButton_profile)).getDrawable() != null);

		// Seen as BEA, ANN's public profile shows the same saved fields, which proves they reached
		// the server.
		logIn(BEA);
		ActivityPublicProfile seen = Robolectric.buildActivity(ActivityPublicProfile.class,
				new Intent().putExtra("selected_user", annId)).setup().get();
		waitFor(() -> "Ann Lee".equals(text(seen, R.id.textView_pp_username)));
		assertEquals("30, Oslo, Norway", text(seen, R.id.textView_pp_location));
		assertEquals("Runner and reader.", text(seen, R.id.textView_pp_description));
	}

	@Test
	public void currentLocationAsksForGpsAndReportsALocationThatCannotBeDecoded() throws Exception {
		ActivityLocation location = Robolectric.buildActivity(ActivityLocation.class).setup().get();
		LocationManager manager = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, getCurrentCity shows the gps_disabled dialog instead of asking for a fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.getCurrentCity(null);
		assertEquals(location.getString(R.string.gps_disabled_text), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted click work on the main looper so the settings intent has been started
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(location).getNextStartedActivity().getAction());

		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With no geocoder present the fix cannot be turned into an address, which leads to the
		// restart-device message.
		ShadowGeocoder.setIsPresent(false);
		location.getCurrentCity(null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(60.39);
		fix.setLongitude(5.32);
		// Delivers the fix to the listener getCurrentCity registered.
		shadowOf(manager).simulateLocation(fix);
		waitFor(() -> location.getString(R.string.location_restart_device_text).equals(dialogMessage()));
		// The progress bar is hidden once the lookup gives up.
		assertEquals(View.GONE, location.findViewById(R.id.progressBar_location).getVisibility());
	}

	@Test
	public void ageFilterRefusesClearingEveryRangeAndSavesTheRest() throws Exception {
		ActivityAgeFilter filter = Robolectric.buildActivity(ActivityAgeFilter.class).setup().get();
		// The ranges live in child 0 of the inflated static layout; the loop below clicks the rows
		// at even indices 0, 2, 4 and 6.
		ViewGroup rows = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.layout_for_inflate_static)).getChildAt(0);
		// rows and separators alternate; all four ranges start checked
		for (int i = 0; i < 4; i++) {
			// The first three clicks uncheck their ranges; the fourth would leave none, so it is
			// refused.
			rows.getChildAt(2 * i).performClick();
		}
		// The refused click shows the select-one dialog and leaves the fourth range checked.
		assertEquals(filter.getString(R.string.age_filter_select_one), dialogMessage());
		assertEquals(View.VISIBLE, rows.getChildAt(6).findViewById(R.id.selected_age_filter).getVisibility());
		// Rechecks the second range, so the rows at indices 2 and 6 stay checked.
		rows.getChildAt(2).performClick();

		filter.doneClick(null);
		waitFor(() -> filter.isFinishing());
		// The two checked rows are saved as ids "3" and "1" in that order, which the profile
		// renders as "35+, 18-24 " with a trailing space.
		assertEquals(Arrays.asList("3", "1"), SocialEngine.userInfo.getAgeFilter());
		ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
		assertEquals("35+, 18-24 ", text(profile, R.id.textView_age_filter_value));
	}

	@Test
	public void ageFilterSkipsANullEntryOfTheSavedFilter() throws Exception {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("id", annId);
		// The saved filter holds "2" and a JSON null; the screen must skip the null and still
		// check the "2" range.
		map.put("age_filter", new JSONArray("[\"2\", null]"));
		// Replaces the session profile with one built from this map, so the filter screen reads
		// only these two entries.
		SocialEngine.userInfo = new SocialUserProfile(map);
		ActivityAgeFilter filter = Robolectric.buildActivity(ActivityAgeFilter.class).setup().get();
		ViewGroup rows = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.layout_for_inflate_static)).getChildAt(0);
		// Row 0 is not in the filter, so its mark stays hidden, while row 4 (the third range) is
		// shown checked.
		assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.selected_age_filter).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(4).findViewById(R.id.selected_age_filter).getVisibility());
	}

	@Test
	public void publicProfileFollowsAndUnfollowsBlocksAndUnblocksAndOpensTheirLinks() throws Exception {
		logIn(BEA);
		Map<String, String> links = new HashMap<String, String>();
		links.put("twitter", "bea");
		// BEA saves a twitter handle, which the links screen later turns into a URL.
		await(update(links));
		logIn(ANN);

		ActivityPublicProfile bea = Robolectric.buildActivity(ActivityPublicProfile.class,
				new Intent().putExtra("selected_user", beaId)).setup().get();
		waitFor(() -> "Bea".equals(text(bea, R.id.textView_pp_username)));
		// The settings button is visible when viewing another member's profile.
		assertEquals(View.VISIBLE, bea.findViewById(R.id.button_setting).getVisibility());
		// textView_unfollow toggles following; once ANN follows BEA its label becomes the unfollow
		// text.
		bea.findViewById(R.id.textView_unfollow).performClick();
		waitFor(() -> bea.getString(R.string.unfollow_text).equals(text(bea, R.id.textView_unfollow)));
		assertEquals(View.VISIBLE, bea.findViewById(R.id.textView_following_status).getVisibility());

		// I appear among her followers
		bea.showFollowers(null);
		ActivityFollower followers = Robolectric.buildActivity(ActivityFollower.class, nextStarted(bea, ActivityFollower.class)).setup().get();
		ListView list = (ListView) followers.findViewById(R.id.listview_followers_page);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Ann", text(row(list, 0), R.id.textView_username));

		// A second click toggles back, and the relationship lookup below confirms it on the
		// server.
		bea.findViewById(R.id.textView_unfollow).performClick();
		waitFor(() -> bea.getString(R.string.follow_text).equals(text(bea, R.id.textView_unfollow)));
		assertEquals(Boolean.FALSE, relationshipWith(beaId).get("following"));

		View loading = bea.findViewById(R.id.layout_loading);
		// The block item shows the loading layout at once and hides it when the server replies; a
		// second click unblocks.
		shadowOf(bea).clickMenuItem(R.id.item_blockunblock_user);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);
		assertEquals(Boolean.TRUE, relationshipWith(beaId).get("blocking"));
		shadowOf(bea).clickMenuItem(R.id.item_blockunblock_user);
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);
		assertEquals(Boolean.FALSE, relationshipWith(beaId).get("blocking"));

		bea.showSocialNetworkLinks(null);
		ActivityProfileSocialNetworks networks = Robolectric.buildActivity(ActivityProfileSocialNetworks.class,
				nextStarted(bea, ActivityProfileSocialNetworks.class)).setup().get();
		ListView linkList = (ListView) networks.findViewById(R.id.listview_profile_social_networks_page);
		row(linkList, 0).performClick();
		assertEquals("http://twitter.com/bea", shadowOf(networks).getNextStartedActivity().getDataString());
	}

	private static Result update(Map<String, String> info) {
		Result r = new Result();
		SocialWebServiceManager.updateUserWithInfo(info, r);
		return r;
	}

	@Test
	public void socialLinkWithAnUnknownTitleOpensNothing() {
		// The links screen is built straight from these two parallel extras; the Facebook title
		// starts no activity when clicked.
		Intent intent = new Intent()
				.putExtra("social_network_titles", new ArrayList<String>(Arrays.asList("Facebook")))
				.putExtra("social_network_values", new ArrayList<String>(Arrays.asList("ann")));
		ActivityProfileSocialNetworks networks = Robolectric.buildActivity(ActivityProfileSocialNetworks.class, intent).setup().get();
		row((ListView) networks.findViewById(R.id.listview_profile_social_networks_page), 0).performClick();
		assertNull(shadowOf(networks).getNextStartedActivity());
	}

	@Test
	public void blockedUsersAreListedAndUnblockedInEditMode() throws Exception {
		Result block = new Result();
		// ANN blocks BEA before the screen opens, so the list starts with one row.
		SocialWebServiceManager.blockUserWithID(beaId, block);
		await(block);

		ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
		profile.loadBlockedUsers(null);
		ActivityBlockedUsers blocked = Robolectric.buildActivity(ActivityBlockedUsers.class,
				nextStarted(profile, ActivityBlockedUsers.class)).setup().get();
		ListView list = (ListView) blocked.findViewById(R.id.listview_blocked_users_page);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Outside edit mode the unblock button is hidden.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.button_block).getVisibility());

		blocked.rightClick(null);
		// The row is fetched again after rightClick, because edit mode changes how the adapter
		// draws it.
		View unblock = row(list, 0).findViewById(R.id.button_block);
		assertEquals(View.VISIBLE, unblock.getVisibility());
		unblock.performClick();
		// Unblocking removes the row; the lookup below confirms the server state.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(Boolean.FALSE, relationshipWith(beaId).get("blocking"));
	}

	@Test
	public void namePromptSavesTheNameWithTheSkinsAvatar() throws Exception {
		ActivityUpdateProfileName prompt = Robolectric.buildActivity(ActivityUpdateProfileName.class).setup().get();
		((EditText) prompt.findViewById(R.id.textView_first_name_value)).setText("Ann");
		((EditText) prompt.findViewById(R.id.textView_last_name_value)).setText("Lee");
		// nextClick starts the age options screen for a result, so the intent is read from the
		// for-result queue.
		prompt.nextClick(null);
		Intent toAge = shadowOf(prompt).getNextStartedActivityForResult().intent;
		ActivityAgeOptions age = Robolectric.buildActivity(ActivityAgeOptions.class, toAge).setup().get();
		age.findViewById(R.id.button_ageoptions_right).performClick();
		// The age screen sets result code 3000 once it has saved, so the test polls for that code.
		waitFor(() -> shadowOf(age).getResultCode() == 3000);
		assertEquals("Lee", SocialEngine.userInfo.getLastName());
		// No icon was picked here, yet a photo URL is stored along with the name.
		assertNotNull(SocialEngine.userInfo.getPhotoURLString());
	}
}
