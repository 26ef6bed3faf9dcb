/*
 * Drives the community posting screens end to end under Robolectric, against a local HttpServer
 * that carries the community and S3 handlers and is started on a free port for each test. Setup
 * signs up two members, creates a group, and puts the server's base URL in the Servers.PROPERTY
 * system property that the app reads. Helpers write posts through SocialWebServiceManager, read
 * what the server stored over plain HTTP with a member's session, and open each activity from the
 * intent the previous screen started. They also fake taps, typing, and camera and crop results.
 * Each test follows one flow (group feed with survey, related posts, survey, tip, live chat) and
 * checks both the screens and the stored data. Setup clears the static app and engine state, and
 * teardown stops the engine, the optional Pusher server and the HTTP server.
 */
package com.solberix.tracker;

import com.solberix.tracker.TestSupport.Result;
import static com.solberix.tracker.TestSupport.waitFor;
import static com.solberix.tracker.TestSupport.dialogMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.tracker.social.activity.ActivityAddLinkToPost;
import com.solberix.tracker.social.activity.ActivityAddNewPost;
import com.solberix.tracker.social.activity.ActivityCommunityGuidelines;
import com.solberix.tracker.social.activity.ActivityConversation;
import com.solberix.tracker.social.activity.ActivityEditor;
import com.solberix.tracker.social.activity.ActivityHelpfulPost;
import com.solberix.tracker.social.activity.ActivityImageEditor;
import com.solberix.tracker.social.activity.ActivityPost;
import com.solberix.tracker.social.activity.ActivityRelatedPosts;
import com.solberix.tracker.social.activity.ActivityReportAbuse;
import com.solberix.tracker.social.activity.ActivitySurvey;
import com.solberix.tracker.social.activity.ActivityTip;
import com.solberix.tracker.social.activity.SocialEngine;
import com.solberix.tracker.social.activity.SocialGroup;
import com.solberix.tracker.social.activity.SocialPost;
import com.solberix.tracker.social.activity.SocialWebServiceManager;
import com.solberix.tracker.social.activity.UtilitiesHelper;
import com.solberix.tracker.utils.Servers;
import com.pusher.client.connection.ConnectionState;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.community.CommunityServer;
import stubs.community.PusherServer;
import stubs.s3.S3Server;

/**
 * The community post jobs (posts, surveys, tips, chats) against the community, Pusher
 * and S3 stand-ins, started here and reached through utils.Servers. Deluxe screens are started
 * directly, behind the edition check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp") // every chat row fits, so the screen's smooth scrolls end at once
public class PostsTest {
	/**
	 * Both members are signed up in setup, with Ann last, so Ann is the logged-in user when each
	 * test body starts and every post() is written as her.
	 */
	private static final String ANN = "ann@mail.example";
	private static final String BEA = "bea@mail.example";
	/**
	 * Used for signup (as both password and confirmation), for engine login and for the session
	 * that http() opens.
	 */
	private static final String PASSWORD = "secret1";
	/**
	 * A single server holds both the community and the S3 handlers, so one base URL reaches both.
	 */
	private HttpServer server;
	private CommunityServer community;
	/**
	 * Stays null unless the chat test creates it, which is why teardown checks it before stopping.
	 */
	private PusherServer pusher;
	private S3Server s3;
	private SocialGroup group;

	/**
	 * Nulls two static fields of the application class by reflection, so objects left by an
	 * earlier test in the same JVM do not carry over into this one.
	 */
	@Before
	public void startStandIns() throws Exception {
		for (String name : new String[] { "databaseUtilities", "awsClientManager" }) {
			Field f = ApplicationPeriodTrackerLite.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Port 0 lets the system pick a free port, and backlog 0 asks for the system default. The
		// real port is read back from getAddress below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		community = new CommunityServer();
		community.mount(server);
		s3 = new S3Server();
		s3.mount(server);
		server.start();
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// The engine's user and status are static, so they are reset here. Otherwise the login
		// waits in member() could pass on a user left over from the previous test.
		SocialEngine.userInfo = null;
		SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
		// Clears any crop result kept from a photo taken in an earlier test.
		UtilitiesHelper.croppedBitmap = null;
		// The group is built from a map whose id is the server's integer id as a string, matching
		// what SocialGroup reads elsewhere in these tests through getUniqueID.
		Map<Object, Object> g = new HashMap<Object, Object>();
		g.put("name", "Cycles");
		g.put("id", Integer.toString(community.addGroup(community.addCategory("Health"), "Cycles")));
		group = new SocialGroup(g);
		// Order matters: Bea is signed up first and Ann second, so Ann ends up logged in. Tests
		// that need Bea call logIn(BEA) themselves.
		member(BEA, "Bea");
		member(ANN, "Ann");
	}

	/**
	 * Stops the engine, then the Pusher server if this test created one, then the HTTP server with
	 * no delay. Clearing the property keeps the next test from using this port.
	 */
	@After
	public void stopStandIns() throws Exception {
		SocialEngine.stop();
		if (pusher != null) {
			pusher.stop();
		}
		server.stop(0);
		System.clearProperty(Servers.PROPERTY);
	}

	/**
	 * Polls until the newest dialog shows the given string resource, then dismisses that dialog so
	 * the screen can take the test's next click.
	 */
	private static void waitForDialog(Activity activity, int message) throws InterruptedException {
		waitFor(() -> activity.getString(message).equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/**
	 * Signs up with a first name and an age of 30, waits for the callback, and has the server
	 * activate the account before logging in with it.
	 */
	private void member(String email, String firstName) throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		info.put("firstName", firstName);
		info.put("age", "30");
		Result r = new Result();
		SocialWebServiceManager.signup(email, PASSWORD, PASSWORD, info, r);
		waitFor(() -> r.done);
		community.activate(email);
		logIn(email);
	}

	/**
	 * Waits for both the ACTIVE status and a loaded userInfo, so later calls made as this member
	 * see the user's details.
	 */
	private static void logIn(String email) throws Exception {
		SocialEngine.login(email, PASSWORD);
		waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE
				&& SocialEngine.userInfo != null);
	}

	/** A post written through the service, as another screen would. */
	private String post(String title, int type) throws Exception {
		// Writes through the service with null as the fourth argument, then reads the group's list
		// as Ann and takes the id of the first listed post as the one just written. The tests pass
		// 0 for plain posts, 1 for surveys and 2 for tips.
		Result r = new Result();
		SocialWebServiceManager.addPostsForGroupID(group.getUniqueID(), title, type, null, r);
		waitFor(() -> r.done);
		return new JSONObject(get("api/v2/groups/" + group.getUniqueID() + "/posts.json", ANN)).getJSONArray("posts")
				.getJSONObject(0).getJSONObject("post").getString("id");
	}

	/** Another member's own client: plain HTTP to the stand-in with that member's session. */
	private String http(String method, String path, String form, String email) throws Exception {
		// Opens a new session per call: logs in through sessions.json with a url-encoded form and
		// keeps only the name=value part of the Set-Cookie header, before the first ';'. It then
		// sends the request with that cookie. A null form always sends GET whatever method is
		// given.
		HttpClient client = HttpClient.newHttpClient();
		// API paths are appended after a fixed segment under the base URL held in the property.
		String base = System.getProperty(Servers.PROPERTY) + "/api.tracker-community.example/";
		HttpResponse<String> login = client.send(HttpRequest.newBuilder(URI.create(base + "sessions.json"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("email=" + email + "&password=" + PASSWORD)).build(), HttpResponse.BodyHandlers.ofString());
		// Optional.get throws when no cookie comes back, so a failed login fails the test here
		// instead of sending an unauthenticated request.
		String cookie = login.headers().firstValue("Set-Cookie").get().split(";")[0];
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).header("Cookie", cookie)
				.header("Content-Type", "application/x-www-form-urlencoded");
		b = form == null ? b.GET() : b.method(method, HttpRequest.BodyPublishers.ofString(form));
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private String get(String path, String email) throws Exception {
		return http("GET", path, null, email);
	}

	/**
	 * setup() runs the activity through create, start and resume, so screens that load in onResume
	 * have already begun loading when this returns.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so each started screen can be
	 * taken only once. The assertion fails if the screen started a different activity.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/**
	 * Builds a fresh row from the adapter with no view to recycle. The row is not attached to the
	 * list, so a click on it runs only the listeners the adapter set on it.
	 */
	private static View row(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * A down at time 0 and an up 10 ms later at the same point, 5 px from the top so it lands on
	 * the first text line. Idling the looper then runs the click work the view posts.
	 */
	private static void tap(View view, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Setting the text directly still fires any text watchers, which is what sets off the
	 * related-posts search in the tests.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The camera writes its photo where ImageFileContentProvider points it; the crop screen returns it. */
	private static void takeAndCropPhoto(Activity screen, ActivityController<? extends Activity> controller) throws Exception {
		// Checks that the screen asked the camera to write to ImageFileContentProvider's URI. It
		// then writes a 300x400 JPEG at quality 90 into the files directory itself, as no camera
		// app runs, and reports RESULT_OK with no data. The screen then starts the crop editor,
		// whose right button finishes it, and that result is fed back. Pause and resume follow, as
		// they would when returning from another screen.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(ImageFileContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (OutputStream out = new FileOutputStream(new File(screen.getFilesDir(), "selectedNewImage.jpg"))) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		ActivityImageEditor editor = open(ActivityImageEditor.class, crop);
		editor.findViewById(R.id.button_image_editor_right_item).performClick();
		// Confirms the editor accepted the crop and finished before its result intent is read.
		assertTrue(editor.isFinishing());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		controller.pause().resume();
	}

	@Test
	public void groupPostsWriteASurveyWithAPhotoAfterTheGuidelinesWithRelatedPostsWhileTyping() throws Exception {
		// The second post embeds a [Question_Link:id] tag pointing at the first, so the feed has
		// one row with a link in it.
		String linked = post("Which tea helps with cramps", 0);
		String linking = post("See [Question_Link:" + linked + "]", 0);
		ActivityPost posts = open(ActivityPost.class, new Intent().putExtra("selected_group", group));
		waitFor(() -> ((ListView) posts.findViewById(R.id.listview_posts)).getAdapter().getCount() == 2);
		// a link reads as the post it links to and a tap on it opens that post; a tap on the rest
		// of the text opens the post itself
		View first = row(posts, R.id.listview_posts, 0);
		// The row is measured at 480 px wide and laid out, so its TextView gets a Layout.
		// getLineRight below needs that Layout.
		first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		first.layout(0, 0, 480, first.getMeasuredHeight());
		TextView link = (TextView) first.findViewById(R.id.textView_feed_message);
		assertEquals("See Which tea helps with cramps", link.getText().toString());
		tap(link, link.getLayout().getLineRight(0) - 1);
		assertEquals(linked, shadowOf(posts).getNextStartedActivity().getStringExtra("selected_post_ID"));
		tap(link, 1);
		assertEquals(linking, ((SocialPost) shadowOf(posts).getNextStartedActivity().getParcelableExtra("selected_post")).getUniqueID());
		// The block item toggles: the first click blocks the group and the second unblocks it.
		// Each wait ends when the loading layout is hidden, and the server's blocked list is
		// checked after each.
		View loading = posts.findViewById(R.id.layout_loading);
		shadowOf(posts).clickMenuItem(R.id.item_block_group);
		waitFor(() -> loading.getVisibility() != View.VISIBLE);
		assertTrue(get("api/v2/groups/blocked.json", ANN).contains("Cycles"));
		shadowOf(posts).clickMenuItem(R.id.item_block_group);
		waitFor(() -> loading.getVisibility() != View.VISIBLE);
		assertFalse(get("api/v2/groups/blocked.json", ANN).contains("Cycles"));
		// Writing a new post goes through the guidelines screen, whose right button starts the
		// writer for a result. The controller is kept for the pause and resume in
		// takeAndCropPhoto.
		posts.findViewById(R.id.button_new_post).performClick();
		ActivityCommunityGuidelines guidelines = next(posts, ActivityCommunityGuidelines.class);
		guidelines.findViewById(R.id.button_community_right).performClick();
		Intent write = shadowOf(guidelines).getNextStartedActivityForResult().intent;
		ActivityController<ActivityAddNewPost> controller = Robolectric.buildActivity(ActivityAddNewPost.class, write).setup();
		ActivityAddNewPost add = controller.get();

		// A survey sent with no text is refused with a dialog and the screen stays open.
		add.findViewById(R.id.radioButton_survey).performClick();
		add.findViewById(R.id.button_add_post_right_item).performClick();
		waitForDialog(add, R.string.empty_survey_question_text);

		type(add, R.id.editText_add_post, "Does tea help you?");
		// Advances the main looper's clock by one second, so any delayed work posted by the text
		// change runs before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> add.findViewById(R.id.layout_related_posts).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) add.findViewById(R.id.textView_related_posts_count)).getText().toString());
		add.findViewById(R.id.layout_related_posts).performClick();
		ActivityRelatedPosts related = next(add, ActivityRelatedPosts.class);
		assertEquals(1, ((ListView) related.findViewById(R.id.listview_relatedpost_page)).getAdapter().getCount());

		add.findViewById(R.id.layout_load_camera).performClick();
		takeAndCropPhoto(add, controller);
		assertEquals(View.VISIBLE, add.findViewById(R.id.relative_image_preview).getVisibility());
		// With text and a cropped photo the send succeeds, and the screen finishes with RESULT_OK.
		add.findViewById(R.id.button_add_post_right_item).performClick();
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Read as Bea to check what another member sees. The new survey is listed first, with
		// post_type 1 and a media item.
		JSONObject survey = new JSONObject(get("api/v2/groups/" + group.getUniqueID() + "/posts.json", BEA)).getJSONArray("posts")
				.getJSONObject(0).getJSONObject("post");
		assertEquals("Does tea help you?", survey.getString("title"));
		assertEquals(1, survey.getInt("post_type"));
		String small = survey.getJSONObject("media_item").getString("small_url");
		// The S3 object key is the part of the small URL from the gpbackup segment onwards.
		byte[] stored = s3.object(small.substring(small.indexOf("gpbackup")));
		assertNotNull(stored);
		// the size sent with the post is the uploaded photo's, read before the upload used the stream up
		assertEquals(stored.length, survey.getJSONObject("media_item").getInt("file_size"));
	}

	/** Types the text in a new post of the group and opens the related posts found for it. */
	private ActivityRelatedPosts relatedTo(String typed) throws Exception {
		// Opens a fresh writer for the group, types the text, lets delayed work run, waits for the
		// related-posts bar and opens its list.
		ActivityAddNewPost add = open(ActivityAddNewPost.class, new Intent().putExtra("selected_group", group));
		type(add, R.id.editText_add_post, typed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> add.findViewById(R.id.layout_related_posts).getVisibility() == View.VISIBLE);
		add.findViewById(R.id.layout_related_posts).performClick();
		return next(add, ActivityRelatedPosts.class);
	}

	@Test
	public void aRelatedAnswerOpensItsOwnChat() throws Exception {
		// A survey (type 1) gets an answer through the service, so the related search for "green"
		// finds the answer instead of the survey.
		String id = post("Which tea?", 1);
		Result answered = new Result();
		SocialWebServiceManager.addAnswerForPostWithID(id, "Green tea works", null, answered);
		waitFor(() -> answered.done);
		ActivityRelatedPosts related = relatedTo("green");
		View answerRow = row(related, R.id.listview_relatedpost_page, 0);
		assertEquals("Survey answer: Green tea works", ((TextView) answerRow.findViewById(R.id.textView_feed_message)).getText().toString());
		answerRow.performClick();
		ActivityConversation chat = next(related, ActivityConversation.class);
		// the answer's chat is fetched by the answer's id, and its survey heads it
		waitFor(() -> "Survey: Which tea?".equals(((TextView) chat.findViewById(R.id.textView_post_text)).getText().toString()));
		assertEquals(2, ((ListView) chat.findViewById(R.id.listview_conversation_page)).getAdapter().getCount());

		// text typed up to an open bracket, as on the way to "(matcha)", finds and shows its match
		answered.done = false;
		SocialWebServiceManager.addAnswerForPostWithID(id, "Try (matcha) instead", null, answered);
		waitFor(() -> answered.done);
		// The search text ends in an open bracket with no close. The matching answer must still be
		// found and shown.
		View match = row(relatedTo("(matcha"), R.id.listview_relatedpost_page, 0);
		assertEquals("Survey answer: Try (matcha) instead", ((TextView) match.findViewById(R.id.textView_feed_message)).getText().toString());
	}

	@Test
	public void surveyAnswersVotesFollowReportThenTheAuthorMarksItAnsweredEditsAndDeletesIt() throws Exception {
		// Ann writes the survey, then Bea logs in so the votes, follow and report come from
		// someone other than the author.
		post("Best app for tracking?", 1);
		logIn(BEA);
		ActivityPost posts = open(ActivityPost.class, new Intent().putExtra("selected_group", group));
		waitFor(() -> ((ListView) posts.findViewById(R.id.listview_posts)).getAdapter().getCount() == 1);
		row(posts, R.id.listview_posts, 0).performClick();
		// A controller is kept so the survey can be paused and resumed after the answer screen
		// closes. The list then shows the survey row and the new answer.
		ActivityController<ActivitySurvey> controller = Robolectric.buildActivity(ActivitySurvey.class, shadowOf(posts).getNextStartedActivity()).setup();
		ActivitySurvey survey = controller.get();

		survey.findViewById(R.id.button_add_answer).performClick();
		ActivityAddNewPost answer = next(survey, ActivityAddNewPost.class);
		type(answer, R.id.editText_add_post, "This one");
		answer.findViewById(R.id.button_add_post_right_item).performClick();
		waitFor(answer::isFinishing);
		controller.pause().resume();
		waitFor(() -> ((ListView) survey.findViewById(R.id.listview_survey_page)).getAdapter().getCount() == 2);

		survey.findViewById(R.id.button_helpful).performClick();
		waitForDialog(survey, R.string.vote_posted_succesfully);
		shadowOf(survey).clickMenuItem(R.id.item_follow_answer);
		waitForDialog(survey, R.string.answers_follow_successful_text);
		survey.findViewById(R.id.button_more).performClick();
		shadowOf(survey).clickMenuItem(R.id.item_report_abuse);
		ActivityReportAbuse report = next(survey, ActivityReportAbuse.class);
		// Reporting twice: the first report is thanked, the second gets the already-reported
		// message, and the server holds only one report.
		report.findViewById(R.id.button_report_right_item).performClick();
		waitForDialog(report, R.string.thank_you_reporting_text);
		report.findViewById(R.id.button_report_right_item).performClick();
		waitForDialog(report, R.string.report_abuse_redundant_message);
		assertEquals(1, community.reports().size());

		// Back as Ann, the same feed row now opens the survey as its author, where the author's
		// menu items apply.
		logIn(ANN);
		row(posts, R.id.listview_posts, 0).performClick();
		ActivitySurvey mine = next(posts, ActivitySurvey.class);
		// Marking the survey answered shows the closed banner and hides the add-answer button.
		shadowOf(mine).clickMenuItem(R.id.item_mark_post);
		waitFor(() -> mine.findViewById(R.id.include_conversation_closed).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.button_add_answer).getVisibility());
		// For the author this button opens the editor. A saved edit finishes the editor with
		// result code 1100.
		mine.findViewById(R.id.button_helpful).performClick();
		ActivityEditor editor = next(mine, ActivityEditor.class);
		type(editor, R.id.editText_editor, "Best app for tracking cycles?");
		editor.findViewById(R.id.button_editor_right_item).performClick();
		waitFor(editor::isFinishing);
		assertEquals(1100, shadowOf(editor).getResultCode());
		// The vote button opens the menu that holds the delete item. After deleting, the screen
		// finishes and the group has no posts.
		mine.findViewById(R.id.button_vote).performClick();
		shadowOf(mine).clickMenuItem(R.id.item_delete_item);
		waitFor(mine::isFinishing);
		assertTrue(get("api/v2/groups/" + group.getUniqueID() + "/posts.json", BEA).contains("\"posts\":[]"));
	}

	@Test
	public void tipCommentsVotesFollowReportThenTheAuthorMarksItAnsweredAndEditsIt() throws Exception {
		// A tip (type 2) by Ann. Bea opens it by id and waits until its text is shown before
		// commenting.
		String id = post("Drink water", 2);
		logIn(BEA);
		ActivityController<ActivityTip> controller = Robolectric.buildActivity(ActivityTip.class, new Intent().putExtra("selected_tip_id", id)).setup();
		ActivityTip tip = controller.get();
		waitFor(() -> ((TextView) tip.findViewById(R.id.textView_feed_message)).getText().toString().equals("Drink water"));
		tip.findViewById(R.id.button_add_comment).performClick();
		ActivityAddNewPost comment = next(tip, ActivityAddNewPost.class);
		type(comment, R.id.editText_add_post, "Warm water works");
		comment.findViewById(R.id.button_add_post_right_item).performClick();
		waitFor(comment::isFinishing);
		// The pause and resume follows the comment screen closing. The list then shows the tip and
		// the comment.
		controller.pause().resume();
		waitFor(() -> ((ListView) tip.findViewById(R.id.listview_tip_page)).getAdapter().getCount() == 2);

		// The handlers are called directly with a null view, so they must not rely on the view
		// they are given.
		tip.helpfulYesTapped(null);
		waitForDialog(tip, R.string.vote_posted_succesfully);
		shadowOf(tip).clickMenuItem(R.id.item_follow_comments);
		waitForDialog(tip, R.string.comments_follow_successful_text);
		tip.reportTapped(null);
		next(tip, ActivityReportAbuse.class).findViewById(R.id.button_report_right_item).performClick();
		// Here the wait is on the server's report count instead of the thanks dialog.
		waitFor(() -> community.reports().size() == 1);

		logIn(ANN);
		ActivityTip mine = open(ActivityTip.class, new Intent().putExtra("selected_tip_id", id));
		// The right button becomes enabled once the tip has loaded. After Bea's vote the helpful
		// text then starts with "1 of 1".
		waitFor(() -> mine.findViewById(R.id.button_right_item).isEnabled());
		assertTrue(((TextView) mine.findViewById(R.id.textView_found_helpful_text)).getText().toString().startsWith("1 of 1"));
		shadowOf(mine).clickMenuItem(R.id.item_mark_post);
		waitFor(() -> mine.findViewById(R.id.include_conversation_closed).getVisibility() == View.VISIBLE);
		mine.editItem(null);
		ActivityEditor editor = next(mine, ActivityEditor.class);
		type(editor, R.id.editText_editor, "Drink warm water");
		editor.findViewById(R.id.button_editor_right_item).performClick();
		waitFor(editor::isFinishing);
		assertTrue(get("api/v2/posts/" + id + ".json", BEA).contains("Drink warm water"));
	}

	@Test
	public void chatSendsTextLinkAndPhotoAndAnotherMembersMessageArrivesLive() throws Exception {
		String id = post("Anyone else tired?", 0);
		// The Pusher server is attached to the community handlers, and the base URL returned by
		// front replaces the property, so requests made from here on use that address.
		pusher = new PusherServer();
		community.attach(pusher);
		System.setProperty(Servers.PROPERTY, pusher.front(server, 0));
		// Waits for both the active user and a connected Pusher link before opening the chat, so
		// the screen opens on a live connection.
		SocialEngine.start();
		waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE
				&& SocialEngine.getPusherInstance().getConnection().getState() == ConnectionState.CONNECTED);
		ActivityController<ActivityConversation> controller = Robolectric.buildActivity(ActivityConversation.class,
				new Intent().putExtra("selected_post_ID", id)).setup();
		ActivityConversation chat = controller.get();
		ListView list = (ListView) chat.findViewById(R.id.listview_conversation_page);
		// The input field becomes visible once the chat has loaded. The first send then adds a
		// second row after the post.
		waitFor(() -> chat.findViewById(R.id.layout_input_field).getVisibility() == View.VISIBLE);

		type(chat, R.id.editText_add_conversation, "Me too");
		chat.findViewById(R.id.button_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);

		// The add menu offers a helpful link, which goes through three screens for results: the
		// link list with one row, the helpful post list, then its add-link button. Each result is
		// fed back by hand, and the link list answers 1003. The chat then puts the link tag into
		// the input field.
		chat.onClickAdd(null);
		shadowOf(chat).clickMenuItem(R.id.item_add_helpful_link);
		Intent link = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityAddLinkToPost links = open(ActivityAddLinkToPost.class, link);
		waitFor(() -> ((ListView) links.findViewById(R.id.listview_add_link)).getAdapter().getCount() == 1);
		shadowOf((ListView) links.findViewById(R.id.listview_add_link)).performItemClick(0);
		Intent pick = shadowOf(links).getNextStartedActivityForResult().intent;
		ActivityHelpfulPost helpful = open(ActivityHelpfulPost.class, pick);
		row(helpful, R.id.listview_helpful_post, 0).findViewById(R.id.button_add_link).performClick();
		shadowOf(links).receiveResult(pick, shadowOf(helpful).getResultCode(), shadowOf(helpful).getResultIntent());
		assertEquals(1003, shadowOf(links).getResultCode());
		shadowOf(chat).receiveResult(link, 1003, shadowOf(links).getResultIntent());
		assertTrue(((TextView) chat.findViewById(R.id.editText_add_conversation)).getText().toString().contains("[Question_Link:" + id + "]"));

		chat.onClickAdd(null);
		shadowOf(chat).clickMenuItem(R.id.item_add_photo_cameradevice);
		// The photo goes through the same camera and crop path as in the feed test. Once sent, the
		// server stores its small URL and the third row's preview gets a drawable.
		takeAndCropPhoto(chat, controller);
		chat.findViewById(R.id.button_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(get("api/v2/posts/" + id + "/conversations.json", BEA).contains("small_url"));
		// getChildAt needs the rows to be laid out in the list. The tall screen in @Config makes
		// room for every row.
		waitFor(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.imageview_preview_for_feed)).getDrawable() != null);

		// Bea's own client writes; the message reaches this open screen over the Pusher stand-in
		http("POST", "api/v2/posts/" + id + "/conversations.json", "conversation[content]=Same+here", BEA);
		waitFor(() -> list.getAdapter().getCount() == 4);
		View beas = list.getAdapter().getView(3, null, list);
		assertEquals("Same here", ((TextView) beas.findViewById(R.id.textView_feed_message)).getText().toString());
		beas.findViewById(R.id.button_helpful).performClick();
		waitForDialog(chat, R.string.vote_posted_succesfully);
		beas.findViewById(R.id.button_more).performClick();
		shadowOf(chat).clickMenuItem(R.id.item_report_abuse);
		next(chat, ActivityReportAbuse.class).findViewById(R.id.button_report_right_item).performClick();
		waitFor(() -> community.reports().size() == 1);

		// Row 1 is Ann's own "Me too", where this button opens the editor. The intent is peeked
		// before next() removes it, because receiveResult needs it afterwards.
		list.getAdapter().getView(1, null, list).findViewById(R.id.button_helpful).performClick();
		Intent edit = shadowOf(chat).peekNextStartedActivityForResult().intent;
		ActivityEditor editor = next(chat, ActivityEditor.class);
		type(editor, R.id.editText_editor, "Me too, since Monday");
		editor.findViewById(R.id.button_editor_right_item).performClick();
		waitFor(editor::isFinishing);
		assertTrue(get("api/v2/posts/" + id + "/conversations.json", BEA).contains("Me too, since Monday"));
		// the screen shows the edit, though a photo was sent before it
		controller.pause();
		shadowOf(chat).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		controller.resume();
		waitFor(() -> "Me too, since Monday".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView_feed_message)).getText().toString()));
		// The vote button opens the menu with delete. The wait polls the server until no message
		// with "Me too" is left.
		list.getAdapter().getView(1, null, list).findViewById(R.id.button_vote).performClick();
		shadowOf(chat).clickMenuItem(R.id.item_delete_item);
		waitFor(() -> !get0("api/v2/posts/" + id + "/conversations.json", BEA).contains("Me too"));
	}

	/**
	 * Wraps checked exceptions as unchecked, so the waitFor condition above can call it.
	 */
	private String get0(String path, String email) {
		try {
			return get(path, email);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
