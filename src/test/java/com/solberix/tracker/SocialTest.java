/*
 * Drives the app's community screens, SocialEngine and SocialWebServiceManager under Robolectric
 * against a CommunityServer mounted on a JDK HttpServer that listens on a free loopback port. Each
 * test starts with a new server and a logged-out engine. It seeds categories, groups, posts and
 * FAQs through the CommunityServer, then acts through static manager calls whose callbacks fill a
 * TestSupport Result, or through activities built with Robolectric. Asynchronous outcomes are
 * polled with waitFor on engine status, view state or the latest dialog message. The helpers
 * chain: activeMember calls signUp, then activates the account, then calls logIn, which leaves
 * that member as the engine's current user.
 */
package com.solberix.tracker;

import com.solberix.tracker.TestSupport.Result;
import static com.solberix.tracker.TestSupport.waitFor;
import static com.solberix.tracker.TestSupport.dialogMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.tracker.activity.ActivityFAQ;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityFAQAnswer;
import com.solberix.tracker.activity.ActivitySettings;
import com.solberix.tracker.social.activity.ActivityAgeOptions;
import com.solberix.tracker.social.activity.ActivityCategoryGroups;
import com.solberix.tracker.social.activity.ActivityClosedPostsFAQ;
import com.solberix.tracker.social.activity.ActivityCommunityGuidelines;
import com.solberix.tracker.social.activity.ActivityConfirmation;
import com.solberix.tracker.social.activity.ActivityCongrats;
import com.solberix.tracker.social.activity.ActivityConversation;
import com.solberix.tracker.social.activity.ActivitySignup;
import com.solberix.tracker.social.activity.ActivitySocial;
import com.solberix.tracker.social.activity.ActivitySocialLogin;
import com.solberix.tracker.social.activity.ActivityTip;
import com.solberix.tracker.social.activity.ActivityWelcome;
import com.solberix.tracker.social.activity.SocialEngine;
import com.solberix.tracker.social.activity.SocialFeed;
import com.solberix.tracker.social.activity.SocialHttpResponse;
import com.solberix.tracker.social.activity.SocialWebServiceManager;
import com.solberix.tracker.utils.Servers;
import com.pusher.client.connection.ConnectionState;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;

import kankan.wheel.widget.WheelView;

import stubs.community.CommunityServer;
import stubs.community.PusherServer;

/**
 * The community (deluxe) jobs against the community stand-in, started here and reached
 * through utils.Servers. Deluxe screens are started directly, behind the edition check.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Addresses of the two members the tests create; logIn always sends PASSWORD, so each member
	 * it logs in must have signed up with it.
	 */
	private static final String ANN = "ann@mail.example";
	private static final String BEA = "bea@mail.example";
	private static final String PASSWORD = "secret1";
	/**
	 * Created again in every startStandIn and stopped in stopStandIn, so no test reuses another's
	 * server or seeded data.
	 */
	private HttpServer server;
	private CommunityServer community;

	@Before
	public void startStandIn() throws Exception {
		// Clears the cached static database helper by reflection, so this test's application opens
		// its own database instead of one an earlier test left behind.
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default,
		// so parallel or repeated runs don't collide on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		community = new CommunityServer();
		community.mount(server);
		server.start();
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// SocialEngine keeps its member, status and group cache in statics, which outlive a single
		// test, so all three are reset to a logged-out start.
		SocialEngine.userInfo = null;
		SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
		SocialEngine.setMyGroups(null);
	}

	@After
	public void stopStandIn() {
		// A delay of 0 closes the server at once, without waiting for exchanges still in progress.
		server.stop(0);
		System.clearProperty(Servers.PROPERTY);
	}

	/**
	 * Blocks until the callback has set r.done, then returns the same Result so callers can chain
	 * .failed or .object; it does not check for success itself.
	 */
	private static Result await(Result r) throws InterruptedException {
		waitFor(() -> r.done);
		return r;
	}

	/**
	 * setText runs any text watchers on the field as typing would, which is what enables the
	 * log-in button in the sign-up test.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The info map always carries firstName and the age "30", which the log-in test later reads
	 * back as getAge() == 30.
	 */
	private static Result signUp(String email, String password, String confirmation, String firstName) throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		info.put("firstName", firstName);
		info.put("age", "30");
		return await(signUpRequest(email, password, confirmation, info));
	}

	/**
	 * Returns before the reply arrives; signUp awaits it, and other callers can await it
	 * themselves.
	 */
	private static Result signUpRequest(String email, String password, String confirmation, Map<String, String> info) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.signup(email, password, confirmation, info, r);
		return r;
	}

	/** A member whose activation mail was followed, logged in by the engine as the app does. */
	private void activeMember(String email, String firstName) throws Exception {
		// activate is required before logIn, whose wait ends only on ACTIVE status; an account
		// left inactive stays INACTIVE.
		assertFalse(signUp(email, PASSWORD, PASSWORD, firstName).failed);
		community.activate(email);
		logIn(email);
	}

	/**
	 * Logs in through the engine rather than the manager and returns once the status is ACTIVE;
	 * calling it again with another address is how tests switch the current member.
	 */
	private static void logIn(String email) throws Exception {
		SocialEngine.login(email, PASSWORD);
		waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE);
	}

	@Test
	public void engineStartLogsTheSavedMemberInAndConnectsToPusherThroughTheOneSetting() throws Exception {
		PusherServer pusher = new PusherServer();
		community.attach(pusher);
		// Replaces the address set in startStandIn with the one front returns, so the engine finds
		// both the community API and the Pusher connection through the single Servers.PROPERTY
		// value.
		System.setProperty(Servers.PROPERTY, pusher.front(server, 0));
		activeMember(ANN, "Ann");
		// Set only after activeMember has logged in, so it is start() that must notice the
		// version; the test expects PTSEGINE_VERSION_UPDATE_NEEDED from it.
		community.setServiceVersion(6);
		// Clearing userInfo means the first-name check below can pass only if start() reloads the
		// saved member.
		SocialEngine.userInfo = null;
		try {
			SocialEngine.start();
			// One wait covers both the ACTIVE status and a CONNECTED Pusher connection, since
			// either can arrive first.
			waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE
					&& SocialEngine.getPusherInstance().getConnection().getState() == ConnectionState.CONNECTED);
			assertEquals("Ann", SocialEngine.userInfo.getFirstName());
			waitFor(() -> SocialEngine.getVersionStatus() == SocialEngine.Version_Status.PTSEGINE_VERSION_UPDATE_NEEDED);
		} finally {
			// Stops the engine and the Pusher server even when an assertion fails, so no
			// connection carries over into the next test.
			SocialEngine.stop();
			pusher.stop();
		}
	}

	@Test
	public void signUpThenLogInRefusesWrongPasswordAndInactiveAccountWithTheirMessages() throws Exception {
		// the confirmation is sent as typed, so a mismatch is refused with its field named
		Result refused = signUp(ANN, PASSWORD, "other", "Ann");
		assertTrue(refused.failed);
		// The refusal's body carries an "error" value that names the password_confirmation field.
		assertTrue(((SocialHttpResponse) refused.object).getBody().get("error").toString().contains("password_confirmation"));
		// Signing up again with the same address succeeds, which shows the refused attempt created
		// no account.
		assertFalse(signUp(ANN, PASSWORD, PASSWORD, "Ann").failed);

		ActivitySocialLogin login = Robolectric.buildActivity(ActivitySocialLogin.class,
				new Intent().putExtra("from_signup_login", true)).setup().get();
		Button button = (Button) login.findViewById(R.id.button_log_in_login);
		// With both fields empty the button starts disabled; the typing below must enable it for
		// performClick to have any effect.
		assertFalse(button.isEnabled());
		type(login, R.id.edittext_email, ANN);
		type(login, R.id.edittext_password, "wrong1");
		button.performClick();
		waitFor(() -> login.getString(R.string.account_wrong_password_error).equals(dialogMessage()));

		type(login, R.id.edittext_password, PASSWORD);
		button.performClick();
		// The right password on an account that is not yet activated yields the inactive-account
		// dialog, not a success, and leaves the engine INACTIVE.
		waitFor(() -> login.getString(R.string.dialog_inactive_account_text).equals(dialogMessage()));
		assertEquals(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE, SocialEngine.getStatus());

		community.activate(ANN);
		// The same fields are sent again after activation; success finishes with result code 8000.
		button.performClick();
		waitFor(() -> shadowOf(login).getResultCode() == 8000);
		assertEquals(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE, SocialEngine.getStatus());
		assertEquals("Ann", SocialEngine.userInfo.getFirstName());
		assertEquals(30, SocialEngine.userInfo.getAge());
		// A successful log-in also stores the address as the backup email.
		assertEquals(ANN, ApplicationPeriodTrackerLite.getEmailForBackup());
	}

	@Test
	public void forgotPasswordSendsTheTypedAddress() throws Exception {
		assertFalse(signUp(ANN, PASSWORD, PASSWORD, "Ann").failed);
		ActivitySocialLogin login = Robolectric.buildActivity(ActivitySocialLogin.class).setup().get();
		// With an empty email field, the screen first asks for an address in a dialog.
		login.onClickForgotPass(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.edit_mail)).setText("nobody@mail.example");
		// This dialog sends the request from its negative button.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the manager reports an unknown address (status 404) as a failed reset
		waitFor(() -> login.getString(R.string.social_resetting_password_error).equals(dialogMessage()));

		// With the email field filled, the request goes to that address directly, and the
		// confirmation text is formatted with it.
		type(login, R.id.edittext_email, ANN);
		login.onClickForgotPass(null);
		waitFor(() -> String.format(login.getString(R.string.reset_password_text), ANN).equals(dialogMessage()));
		// Confirms the format placeholder really received the address, not just that the texts
		// matched.
		assertTrue(dialogMessage().contains(ANN));
	}

	@Test
	public void welcomeFollowsAndUnfollowsGroupsOfACategoryThenCongratulates() throws Exception {
		int health = community.addCategory("Health");
		int cycles = community.addGroup(health, "Cycles");
		community.addGroup(health, "Sleep");
		activeMember(ANN, "Ann");
		// The category list is fetched, and FETCHED awaited, before the welcome screen is built.
		SocialEngine.getMyGroupsCategoriesList();
		waitFor(() -> SocialEngine.getGroupCategoryStatus() == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED);

		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		ListView list = (ListView) welcome.findViewById(R.id.listview_welcome);
		ListAdapter adapter = list.getAdapter();
		// row 0 is the header, row 1 the category
		waitFor(() -> adapter.getView(1, null, list).getVisibility() == View.VISIBLE);
		// Each getView call with a null convert view builds a new row, so this row is separate
		// from the one polled above.
		View category = adapter.getView(1, null, list);
		assertEquals("Health", ((TextView) category.findViewById(R.id.textView_category_name)).getText().toString());
		// Group rows sit inside the first child of the inflate container, not directly in it.
		ViewGroup groups = (ViewGroup) ((ViewGroup) category.findViewById(R.id.layout_for_inflate_static_groups)).getChildAt(0);
		View first = groups.getChildAt(0);
		assertEquals("Cycles", ((TextView) first.findViewById(R.id.textview_welcome_groupname)).getText().toString());
		Button follow = (Button) first.findViewById(R.id.button_welcome_follow);

		// Three clicks toggle follow, unfollow, follow, and each is checked on both the button
		// label and the engine's joined state. The test leaves Cycles joined before moving on.
		follow.performClick();
		waitFor(() -> welcome.getString(R.string.unfollow_text).equals(follow.getText().toString()));
		waitFor(() -> SocialEngine.hasJoinedGroupWithID(Integer.toString(cycles)));
		follow.performClick();
		waitFor(() -> welcome.getString(R.string.follow_text).equals(follow.getText().toString()));
		waitFor(() -> !SocialEngine.hasJoinedGroupWithID(Integer.toString(cycles)));
		follow.performClick();
		waitFor(() -> SocialEngine.hasJoinedGroupWithID(Integer.toString(cycles)));

		// Moving on starts ActivityCongrats and finishes the welcome screen.
		welcome.clickRightItem(null);
		assertEquals(ActivityCongrats.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void followingFeedShowsAnotherMembersPostsInFollowedGroupsPagedByDate() throws Exception {
		int group = community.addGroup(community.addCategory("Health"), "Cycles");
		// Bea and Ann are both created; Ann follows, then logIn switches back to Bea, who follows
		// and posts.
		activeMember(BEA, "Bea");
		activeMember(ANN, "Ann");
		await(followGroup(group));
		logIn(BEA);
		await(followGroup(group));
		// Each of the 22 posts is awaited before the next is sent, so they are created in order,
		// "Tip 1" first.
		for (int i = 1; i <= 22; i++) {
			Result r = new Result();
			SocialWebServiceManager.addPostsForGroupID(Integer.toString(group), "Tip " + i, 2, null, r);
			assertFalse(await(r).failed);
		}

		logIn(ANN);
		// A null date asks for the first page: 20 of the 22 posts, newest first, with
		// shouldLoadMore true.
		Map<Object, Object> page = feedPage(null);
		ArrayList<SocialFeed> feeds = (ArrayList<SocialFeed>) page.get("feedsArray");
		assertEquals(20, feeds.size());
		assertEquals(Boolean.TRUE, page.get("shouldLoadMore"));
		assertEquals("Tip 22", feeds.get(0).getTitle());
		assertEquals("Bea", feeds.get(0).getUserInfo().getFirstName());
		assertEquals("Cycles", feeds.get(0).getGroupName());
		// The type 2 passed when posting comes back as PTFEED_CONTENT_TIP_TYPE.
		assertEquals(SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE, feeds.get(0).getContentType());
		// Passing the first page's lastDate gives the remaining 22 - 20 = 2 posts, "Tip 1" last,
		// and shouldLoadMore false.
		Map<Object, Object> next = feedPage(page.get("lastDate").toString());
		feeds = (ArrayList<SocialFeed>) next.get("feedsArray");
		assertEquals(2, feeds.size());
		assertEquals("Tip 1", feeds.get(1).getTitle());
		assertEquals(Boolean.FALSE, next.get("shouldLoadMore"));

		// her own posts are not in her feed
		logIn(BEA);
		assertEquals(0, ((ArrayList<?>) feedPage(null).get("feedsArray")).size());
	}

	/**
	 * Follows as whichever member the engine has logged in; the caller awaits the Result.
	 */
	private static Result followGroup(int group) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.followGroupWithID(Integer.toString(group), r);
		return r;
	}

	/**
	 * A null maxDate requests the first page. The reply's object is a map with feedsArray,
	 * shouldLoadMore and lastDate, which is why the unchecked cast is suppressed.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> feedPage(String maxDate) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.fetchFollowingFeedWithDate(maxDate, r);
		assertFalse(await(r).failed);
		return (Map<Object, Object>) r.object;
	}

	@Test
	public void closedPostsFaqShowsTheTextTheServiceWasGiven() throws Exception {
		community.setClosedPostsFaq("A post closes once its question is answered.");
		ActivityClosedPostsFAQ faq = Robolectric.buildActivity(ActivityClosedPostsFAQ.class).setup().get();
		TextView text = (TextView) faq.findViewById(R.id.textview_faq);
		// The text view becomes visible once the service's text has loaded, so visibility is the
		// signal to read it.
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertEquals("A post closes once its question is answered.", text.getText().toString());
	}

	@Test
	public void faqFromSettingsListsTheServiceQuestionsAndOpensAnAnswer() throws Exception {
		community.addFaq("en", "How do I log a period?", "Tap Period on the home screen.");
		community.addFaq("en", "Can I hide my age?", "Yes, in your profile.");
		// Only the two "en" entries are listed under the test's default locale; the "fr" entry is
		// there to show that filtering.
		community.addFaq("fr", "Comment ?", "Ainsi.");
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		settings.faqClick(null);
		Intent toFaq = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityFAQ.class.getName(), toFaq.getComponent().getClassName());

		ActivityFAQ faq = Robolectric.buildActivity(ActivityFAQ.class, toFaq).setup().get();
		ListView list = (ListView) faq.findViewById(R.id.listview_faq_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Index 1 is the second "en" question in the order it was added.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Can I hide my age?", ((TextView) row.findViewById(R.id.textview_date)).getText().toString());
		row.performClick();
		Intent toAnswer = shadowOf(faq).getNextStartedActivity();
		assertEquals(ActivityFAQAnswer.class.getName(), toAnswer.getComponent().getClassName());
		ActivityFAQAnswer answer = Robolectric.buildActivity(ActivityFAQAnswer.class, toAnswer).setup().get();
		// The answer screen shows the question upper-cased.
		assertEquals("CAN I HIDE MY AGE?", ((TextView) answer.findViewById(R.id.textview_question)).getText().toString());
		assertEquals("Yes, in your profile.", ((TextView) answer.findViewById(R.id.textview_answer)).getText().toString());
	}

	/** ActivitySocial as a member who has been here before opens it (no welcome screen). */
	private ActivitySocial community() throws Exception {
		ApplicationPeriodTrackerLite.sethasUserLoggedInMoreThanOnce();
		return Robolectric.buildActivity(ActivitySocial.class).setup().get();
	}

	/**
	 * Reads the adapter on each call, so a poll sees one that replaced an earlier one.
	 */
	private static ListAdapter listOf(View parent, int id) {
		return ((ListView) parent.findViewById(id)).getAdapter();
	}

	/** The text of each row that a screen inflated into the given container. */
	private static String rows(View container) {
		StringBuilder names = new StringBuilder();
		// Rows sit in the container's first child. Before anything is inflated that child is null,
		// and the method returns "" instead of throwing, so waitFor can keep polling.
		ViewGroup rows = (ViewGroup) ((ViewGroup) container).getChildAt(0);
		for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.textview_generic_name);
			// Children without a textview_generic_name are skipped, so only named rows count.
			if (name != null) {
				// Each name ends with ';', so "Cycles;Noise;" means exactly those two rows in that
				// order.
				names.append(name.getText()).append(';');
			}
		}
		return names.toString();
	}

	@Test
	public void homeShowsTheCommunityOnlyInTheDeluxeEdition() throws Exception {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// In this edition the community tab is hidden, and calling its click handler starts
		// nothing.
		assertEquals(View.GONE, home.findViewById(R.id.button_tab_social).getVisibility());
		home.socialClick(null);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void signUpFromTheCommunityWithBirthDateAndAgeThenConfirmation() throws Exception {
		// Bea is registered first so that signing up again with her address can be refused as an
		// existing account.
		assertFalse(signUp(BEA, PASSWORD, PASSWORD, "Bea").failed);
		ActivitySocial social = community();
		// The authentication panel appears for a logged-out member; its child at index 1 opens
		// sign-up.
		waitFor(() -> social.findViewById(R.id.include_authentication).getVisibility() == View.VISIBLE);
		((ViewGroup) social.findViewById(R.id.include_authentication)).getChildAt(1).performClick();
		// started activities are listed once for the whole application
		Intent toSignup = shadowOf(social).getNextStartedActivityForResult().intent;
		assertEquals(ActivitySignup.class.getName(), toSignup.getComponent().getClassName());

		ActivitySignup signup = Robolectric.buildActivity(ActivitySignup.class, toSignup).setup().get();
		type(signup, R.id.edittext_signup_email, BEA);
		type(signup, R.id.edittext_signup_password, "short");
		signup.findViewById(R.id.button_signup_next).performClick();
		// A short password is refused on the screen itself: the message is read without waiting,
		// so no request is involved.
		assertEquals(signup.getString(R.string.signup_message2_text), dialogMessage());
		type(signup, R.id.edittext_signup_password, PASSWORD);
		signup.findViewById(R.id.button_signup_next).performClick();
		// With a valid password, Bea's address is refused by the service as an existing account.
		waitFor(() -> signup.getString(R.string.activity_new_account_email_account).equals(dialogMessage()));
		type(signup, R.id.edittext_signup_email, ANN);
		type(signup, R.id.edittext_signup_first_name, "Ann");
		// A new address and a first name let Next move on to ActivityAgeOptions.
		signup.findViewById(R.id.button_signup_next).performClick();
		waitFor(() -> shadowOf(signup).peekNextStartedActivityForResult() != null);
		Intent toAge = shadowOf(signup).getNextStartedActivityForResult().intent;
		assertEquals(ActivityAgeOptions.class.getName(), toAge.getComponent().getClassName());

		ActivityController<ActivityAgeOptions> ageController = Robolectric.buildActivity(ActivityAgeOptions.class, toAge).setup();
		ActivityAgeOptions age = ageController.get();
		WheelView ages = (WheelView) age.findViewById(R.id.age);
		// Wheel item 2 triggers the under-13 alert. Item 3 is accepted and comes back later as age
		// 13, and month item 4 as birth month 5.
		ages.setCurrentItem(2);
		age.findViewById(R.id.button_ageoptions_right).performClick();
		assertEquals(age.getString(R.string.age_below_13_alert_text), dialogMessage());
		ages.setCurrentItem(3);
		((WheelView) age.findViewById(R.id.wheel_month)).setCurrentItem(4);
		// Toggling show/hide age is what makes showAge() false after log-in.
		age.findViewById(R.id.toggle_show_hide_age).performClick();
		age.findViewById(R.id.button_ageoptions_right).performClick();
		waitFor(() -> shadowOf(age).peekNextStartedActivityForResult() != null);
		Intent toConfirmation = shadowOf(age).getNextStartedActivityForResult().intent;
		assertEquals(ActivityConfirmation.class.getName(), toConfirmation.getComponent().getClassName());
		// The sign-up request is sent from the age screen; it leaves the engine INACTIVE until
		// activation.
		waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE);

		ActivityConfirmation confirmation = Robolectric.buildActivity(ActivityConfirmation.class, toConfirmation).setup().get();
		confirmation.resendActivation(null);
		waitFor(() -> String.format(confirmation.getString(R.string.resend_activation_alert_text), ANN).equals(dialogMessage()));
		confirmation.findViewById(R.id.button_confirmation_done).performClick();
		// Result codes travel back one screen at a time: confirmation returns 11000, the age
		// screen answers with 10000, and the sign-up screen finishes on 10000. Pausing and
		// resuming around receiveResult matches an activity returning to the foreground.
		assertEquals(11000, shadowOf(confirmation).getResultCode());
		ageController.pause();
		shadowOf(age).receiveResult(toConfirmation, 11000, null);
		ageController.resume();
		assertEquals(10000, shadowOf(age).getResultCode());
		shadowOf(signup).receiveResult(toAge, 10000, null);
		assertTrue(signup.isFinishing());

		community.activate(ANN);
		logIn(ANN);
		assertEquals("Ann", SocialEngine.userInfo.getFirstName());
		assertEquals(13, SocialEngine.userInfo.getAge());
		assertEquals(5, SocialEngine.userInfo.getBirthMonth());
		assertFalse(SocialEngine.userInfo.showAge());

		// her saved age of 13 is kept when she saves her age options unchanged
		ActivityAgeOptions edit = Robolectric.buildActivity(ActivityAgeOptions.class).setup().get();
		// Saving unchanged options finishes with result code 5000.
		edit.findViewById(R.id.button_ageoptions_right).performClick();
		waitFor(() -> shadowOf(edit).getResultCode() == 5000);
		assertEquals(13, SocialEngine.userInfo.getAge());
	}

	@Test
	public void followingTabListsAnotherMembersTipAndOpensIt() throws Exception {
		int group = community.addGroup(community.addCategory("Health"), "Cycles");
		activeMember(BEA, "Bea");
		Result post = new Result();
		// Bea posts a type-2 post before Ann exists; Ann then follows the group and should see it.
		SocialWebServiceManager.addPostsForGroupID(Integer.toString(group), "Drink water", 2, null, post);
		assertFalse(await(post).failed);
		activeMember(ANN, "Ann");
		await(followGroup(group));

		ActivitySocial social = community();
		View following = social.findViewById(R.id.include_following);
		// Waits for both the tab becoming visible and the list holding exactly one row, since the
		// list fills after the tab appears.
		waitFor(() -> following.getVisibility() == View.VISIBLE && listOf(following, R.id.listview_following_page).getCount() == 1);
		ListView list = (ListView) following.findViewById(R.id.listview_following_page);
		View row = list.getAdapter().getView(0, null, list);
		// Tip rows prefix their title with "Tip: ".
		assertEquals("Tip: Drink water", ((TextView) row.findViewById(R.id.textView_feed_message)).getText().toString());
		assertEquals("Bea", ((TextView) row.findViewById(R.id.textView_username)).getText().toString());
		row.performClick();
		Intent toTip = shadowOf(social).getNextStartedActivity();
		assertEquals(ActivityTip.class.getName(), toTip.getComponent().getClassName());
		// The tapped feed reaches ActivityTip as the parcelable extra "selected_tip_feed".
		assertEquals("Drink water", ((SocialFeed) toTip.getParcelableExtra("selected_tip_feed")).getTitle());
	}

	@Test
	public void groupsTabListsMyBlockedAndCategoryGroupsAndTheGuidelines() throws Exception {
		int health = community.addCategory("Health");
		int cycles = community.addGroup(health, "Cycles");
		int noise = community.addGroup(health, "Noise");
		community.setGuidelines("Be kind.");
		activeMember(ANN, "Ann");
		await(followGroup(cycles));
		Result block = new Result();
		// Blocking Noise as Ann moves it out of her groups and into the blocked list checked
		// below.
		SocialWebServiceManager.blockGroupWithID(Integer.toString(noise), block);
		await(block);
		logIn(ANN);
		SocialEngine.getMyGroupsCategoriesList();

		ActivitySocial social = community();
		social.findViewById(R.id.tab_social_groups).performClick();
		// The groups layout is inflated only after the tab click, so its presence is checked
		// before the rows are read. My groups must show only Cycles and browse only Health.
		waitFor(() -> social.findViewById(R.id.layout_my_groups) != null
				&& "Cycles;".equals(rows(social.findViewById(R.id.layout_for_inflate_static_mygroups)))
				&& "Health;".equals(rows(social.findViewById(R.id.layout_for_inflate_static_browse_category))));
		waitFor(() -> "Noise;".equals(rows(social.findViewById(R.id.layout_for_inflate_static_blocked_category))));

		((ViewGroup) ((ViewGroup) social.findViewById(R.id.layout_for_inflate_static_browse_category)).getChildAt(0)).getChildAt(0).performClick();
		Intent toCategory = shadowOf(social).getNextStartedActivity();
		assertEquals(ActivityCategoryGroups.class.getName(), toCategory.getComponent().getClassName());
		ActivityCategoryGroups category = Robolectric.buildActivity(ActivityCategoryGroups.class, toCategory).setup().get();
		// The category screen lists both of its groups, including the blocked Noise.
		waitFor(() -> "Cycles;Noise;".equals(rows(category.findViewById(R.id.layout_for_inflate_static_category_mygroups))));

		social.findViewById(R.id.textView_community).performClick();
		Intent toGuidelines = shadowOf(social).getNextStartedActivity();
		assertEquals(ActivityCommunityGuidelines.class.getName(), toGuidelines.getComponent().getClassName());
		ActivityCommunityGuidelines guidelines = Robolectric.buildActivity(ActivityCommunityGuidelines.class, toGuidelines).setup().get();
		waitFor(() -> "Be kind.".equals(((TextView) guidelines.findViewById(R.id.textview_guidelines)).getText().toString()));
	}

	@Test
	public void chatsTabListsTheChatsIFollowAndRemovesOne() throws Exception {
		int group = community.addGroup(community.addCategory("Health"), "Cycles");
		activeMember(BEA, "Bea");
		Result post = new Result();
		SocialWebServiceManager.addPostsForGroupID(Integer.toString(group), "Sleep and cycles?", 0, null, post);
		// The post reply's object is the created SocialPost, whose unique ID names it in the chat
		// calls.
		String postId = ((com.solberix.tracker.social.activity.SocialPost) await(post).object).getUniqueID();
		activeMember(ANN, "Ann");
		Result follow = new Result();
		// Ann follows the post's chats before Bea writes in it.
		SocialWebServiceManager.followChatsOfPostWithID(postId, follow);
		assertFalse(await(follow).failed);
		logIn(BEA);
		Result say = new Result();
		SocialWebServiceManager.addConversationForPostID(postId, "I sleep more before it starts.", null, say);
		assertFalse(await(say).failed);
		logIn(ANN);
		// opening the chat joins its room and leaving the screen leaves it: she still follows it
		Robolectric.buildActivity(ActivityConversation.class, new Intent().putExtra("selected_post_ID", postId)).setup().pause();

		ActivitySocial social = community();
		social.findViewById(R.id.tab_social_chats).performClick();
		// The chats tab reuses the include_following list.
		waitFor(() -> social.findViewById(R.id.include_following) != null
				&& listOf(social.findViewById(R.id.include_following), R.id.listview_following_page).getCount() == 1);
		ListView list = (ListView) social.findViewById(R.id.include_following).findViewById(R.id.listview_following_page);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("I sleep more before it starts.", ((TextView) row.findViewById(R.id.textView_feed_message)).getText().toString());
		// A long press asks whether to remove the chat, and the positive button confirms.
		row.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Asking the service again shows the removal reached the server, not just the list.
		Result chats = new Result();
		SocialWebServiceManager.fetchChatsFeedWithMaxDate(null, chats);
		assertEquals(0, ((ArrayList<?>) ((Map<?, ?>) await(chats).object).get("chatsArray")).size());
	}
}
