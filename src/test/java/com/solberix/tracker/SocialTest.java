package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.tracker.activity.ActivityFAQ;
import com.solberix.tracker.activity.ActivityFAQAnswer;
import com.solberix.tracker.activity.ActivitySettings;
import com.solberix.tracker.social.activity.ActivityClosedPostsFAQ;
import com.solberix.tracker.social.activity.ActivityCongrats;
import com.solberix.tracker.social.activity.ActivitySocialLogin;
import com.solberix.tracker.social.activity.ActivityWelcome;
import com.solberix.tracker.social.activity.SocialEngine;
import com.solberix.tracker.social.activity.SocialFeed;
import com.solberix.tracker.social.activity.SocialHttpResponse;
import com.solberix.tracker.social.activity.SocialWebServiceManager;
import com.solberix.tracker.social.activity.SocialWebServiceManagerCallback;
import com.solberix.tracker.utils.Servers;
import com.pusher.client.connection.ConnectionState;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.community.CommunityServer;
import stubs.community.PusherServer;

/**
 * The community (deluxe) jobs of issue 10 against the community stand-in, started here and reached
 * through utils.Servers. Deluxe screens are started directly, behind the edition check.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private static final String ANN = "ann@mail.example";
	private static final String BEA = "bea@mail.example";
	private static final String PASSWORD = "secret1";
	private HttpServer server;
	private CommunityServer community;

	@Before
	public void startStandIn() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		community = new CommunityServer();
		community.mount(server);
		server.start();
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		SocialEngine.userInfo = null;
		SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
		SocialEngine.setMyGroups(null);
	}

	@After
	public void stopStandIn() {
		server.stop(0);
		System.clearProperty(Servers.PROPERTY);
	}

	/** Records what SocialWebServiceManager reports for one request. */
	private static class Result implements SocialWebServiceManagerCallback {
		Object object;
		boolean done;
		boolean failed;

		public void requestComplete(Object object, String type) {
			this.object = object;
			done = true;
		}

		public void requestFailed(Object object, String type) {
			this.object = object;
			failed = true;
			done = true;
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Result await(Result r) throws InterruptedException {
		waitFor(() -> r.done);
		return r;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Result signUp(String email, String password, String confirmation, String firstName) throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		info.put("firstName", firstName);
		info.put("age", "30");
		return await(signUpRequest(email, password, confirmation, info));
	}

	private static Result signUpRequest(String email, String password, String confirmation, Map<String, String> info) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.signup(email, password, confirmation, info, r);
		return r;
	}

	/** A member whose activation mail was followed, logged in by the engine as the app does. */
	private void activeMember(String email, String firstName) throws Exception {
		assertFalse(signUp(email, PASSWORD, PASSWORD, firstName).failed);
		community.activate(email);
		logIn(email);
	}

	private static void logIn(String email) throws Exception {
		SocialEngine.login(email, PASSWORD);
		waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE);
	}

	@Test
	public void engineStartLogsTheSavedMemberInAndConnectsToPusherThroughTheOneSetting() throws Exception {
		PusherServer pusher = new PusherServer();
		community.attach(pusher);
		System.setProperty(Servers.PROPERTY, pusher.front(server, 0));
		activeMember(ANN, "Ann");
		community.setServiceVersion(6);
		SocialEngine.userInfo = null;
		try {
			SocialEngine.start();
			waitFor(() -> SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE
					&& SocialEngine.getPusherInstance().getConnection().getState() == ConnectionState.CONNECTED);
			assertEquals("Ann", SocialEngine.userInfo.getFirstName());
			waitFor(() -> SocialEngine.getVersionStatus() == SocialEngine.Version_Status.PTSEGINE_VERSION_UPDATE_NEEDED);
		} finally {
			SocialEngine.stop();
			pusher.stop();
		}
	}

	@Test
	public void signUpThenLogInRefusesWrongPasswordAndInactiveAccountWithTheirMessages() throws Exception {
		// the confirmation is sent as typed, so a mismatch is refused with its field named
		Result refused = signUp(ANN, PASSWORD, "other", "Ann");
		assertTrue(refused.failed);
		assertTrue(((SocialHttpResponse) refused.object).getBody().get("error").toString().contains("password_confirmation"));
		assertFalse(signUp(ANN, PASSWORD, PASSWORD, "Ann").failed);

		ActivitySocialLogin login = Robolectric.buildActivity(ActivitySocialLogin.class,
				new Intent().putExtra("from_signup_login", true)).setup().get();
		Button button = (Button) login.findViewById(R.id.button_log_in_login);
		assertFalse(button.isEnabled());
		type(login, R.id.edittext_email, ANN);
		type(login, R.id.edittext_password, "wrong1");
		button.performClick();
		waitFor(() -> login.getString(R.string.account_wrong_password_error).equals(dialogMessage()));

		type(login, R.id.edittext_password, PASSWORD);
		button.performClick();
		waitFor(() -> login.getString(R.string.dialog_inactive_account_text).equals(dialogMessage()));
		assertEquals(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE, SocialEngine.getStatus());

		community.activate(ANN);
		button.performClick();
		waitFor(() -> shadowOf(login).getResultCode() == 8000);
		assertEquals(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE, SocialEngine.getStatus());
		assertEquals("Ann", SocialEngine.userInfo.getFirstName());
		assertEquals(30, SocialEngine.userInfo.getAge());
		assertEquals(ANN, ApplicationPeriodTrackerLite.getEmailForBackup());
	}

	@Test
	public void forgotPasswordSendsTheTypedAddress() throws Exception {
		assertFalse(signUp(ANN, PASSWORD, PASSWORD, "Ann").failed);
		ActivitySocialLogin login = Robolectric.buildActivity(ActivitySocialLogin.class).setup().get();
		login.onClickForgotPass(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.edit_mail)).setText("nobody@mail.example");
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// the manager reports an unknown address (status 404) as a failed reset
		waitFor(() -> login.getString(R.string.social_resetting_password_error).equals(dialogMessage()));

		type(login, R.id.edittext_email, ANN);
		login.onClickForgotPass(null);
		waitFor(() -> String.format(login.getString(R.string.reset_password_text), ANN).equals(dialogMessage()));
	}

	@Test
	public void welcomeFollowsAndUnfollowsGroupsOfACategoryThenCongratulates() throws Exception {
		int health = community.addCategory("Health");
		int cycles = community.addGroup(health, "Cycles");
		community.addGroup(health, "Sleep");
		activeMember(ANN, "Ann");
		SocialEngine.getMyGroupsCategoriesList();
		waitFor(() -> SocialEngine.getGroupCategoryStatus() == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED);

		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		ListView list = (ListView) welcome.findViewById(R.id.listview_welcome);
		ListAdapter adapter = list.getAdapter();
		// row 0 is the header, row 1 the category
		waitFor(() -> adapter.getView(1, null, list).getVisibility() == View.VISIBLE);
		View category = adapter.getView(1, null, list);
		assertEquals("Health", ((TextView) category.findViewById(R.id.textView_category_name)).getText().toString());
		ViewGroup groups = (ViewGroup) ((ViewGroup) category.findViewById(R.id.layout_for_inflate_static_groups)).getChildAt(0);
		View first = groups.getChildAt(0);
		assertEquals("Cycles", ((TextView) first.findViewById(R.id.textview_welcome_groupname)).getText().toString());
		Button follow = (Button) first.findViewById(R.id.button_welcome_follow);

		follow.performClick();
		waitFor(() -> welcome.getString(R.string.unfollow_text).equals(follow.getText().toString()));
		waitFor(() -> SocialEngine.hasJoinedGroupWithID(Integer.toString(cycles)));
		follow.performClick();
		waitFor(() -> welcome.getString(R.string.follow_text).equals(follow.getText().toString()));
		waitFor(() -> !SocialEngine.hasJoinedGroupWithID(Integer.toString(cycles)));
		follow.performClick();
		waitFor(() -> SocialEngine.hasJoinedGroupWithID(Integer.toString(cycles)));

		welcome.clickRightItem(null);
		assertEquals(ActivityCongrats.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void followingFeedShowsAnotherMembersPostsInFollowedGroupsPagedByDate() throws Exception {
		int group = community.addGroup(community.addCategory("Health"), "Cycles");
		activeMember(BEA, "Bea");
		activeMember(ANN, "Ann");
		await(followGroup(group));
		logIn(BEA);
		await(followGroup(group));
		for (int i = 1; i <= 22; i++) {
			Result r = new Result();
			SocialWebServiceManager.addPostsForGroupID(Integer.toString(group), "Tip " + i, 2, null, r);
			assertFalse(await(r).failed);
		}

		logIn(ANN);
		Map<Object, Object> page = feedPage(null);
		ArrayList<SocialFeed> feeds = (ArrayList<SocialFeed>) page.get("feedsArray");
		assertEquals(20, feeds.size());
		assertEquals(Boolean.TRUE, page.get("shouldLoadMore"));
		assertEquals("Tip 22", feeds.get(0).getTitle());
		assertEquals("Bea", feeds.get(0).getUserInfo().getFirstName());
		assertEquals("Cycles", feeds.get(0).getGroupName());
		assertEquals(SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE, feeds.get(0).getContentType());
		Map<Object, Object> next = feedPage(page.get("lastDate").toString());
		feeds = (ArrayList<SocialFeed>) next.get("feedsArray");
		assertEquals(2, feeds.size());
		assertEquals("Tip 1", feeds.get(1).getTitle());
		assertEquals(Boolean.FALSE, next.get("shouldLoadMore"));

		// her own posts are not in her feed
		logIn(BEA);
		assertEquals(0, ((ArrayList<?>) feedPage(null).get("feedsArray")).size());
	}

	private static Result followGroup(int group) throws Exception {
		Result r = new Result();
		SocialWebServiceManager.followGroupWithID(Integer.toString(group), r);
		return r;
	}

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
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertEquals("A post closes once its question is answered.", text.getText().toString());
	}

	@Test
	public void faqFromSettingsListsTheServiceQuestionsAndOpensAnAnswer() throws Exception {
		community.addFaq("en", "How do I log a period?", "Tap Period on the home screen.");
		community.addFaq("en", "Can I hide my age?", "Yes, in your profile.");
		community.addFaq("fr", "Comment ?", "Ainsi.");
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		settings.faqClick(null);
		Intent toFaq = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityFAQ.class.getName(), toFaq.getComponent().getClassName());

		ActivityFAQ faq = Robolectric.buildActivity(ActivityFAQ.class, toFaq).setup().get();
		ListView list = (ListView) faq.findViewById(R.id.listview_faq_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Can I hide my age?", ((TextView) row.findViewById(R.id.textview_date)).getText().toString());
		row.performClick();
		Intent toAnswer = shadowOf(faq).getNextStartedActivity();
		assertEquals(ActivityFAQAnswer.class.getName(), toAnswer.getComponent().getClassName());
		ActivityFAQAnswer answer = Robolectric.buildActivity(ActivityFAQAnswer.class, toAnswer).setup().get();
		assertEquals("CAN I HIDE MY AGE?", ((TextView) answer.findViewById(R.id.textview_question)).getText().toString());
		assertEquals("Yes, in your profile.", ((TextView) answer.findViewById(R.id.textview_answer)).getText().toString());
	}
}
