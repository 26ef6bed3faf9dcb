/*
 * Drives the app's account, backup, schedule and restore screens under Robolectric against one
 * local HTTP server that hosts both a BackupServer and an S3Server, whose base URL is published
 * through the Servers.PROPERTY system property. Before each test two static fields of
 * ApplicationPeriodTrackerLite are cleared by reflection, the server starts on a free port and the
 * property is set; after each test the server stops and the property is cleared. Helpers act as
 * the user: they type into fields, press dialog buttons and then drain the main looper, and they
 * open links the service recorded through lastLink. Asynchronous work is awaited with
 * TestSupport.waitFor on a condition such as a dialog's message, not with fixed sleeps.
 */
package com.solberix.tracker;

import static com.solberix.tracker.TestSupport.waitFor;
import static com.solberix.tracker.TestSupport.dialogMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberix.tracker.activity.ActivityBackup;
import com.solberix.tracker.activity.ActivityBackupAccountDeleteOrLogOut;
import com.solberix.tracker.activity.ActivityBackupAccountResend;
import com.solberix.tracker.activity.ActivityBackupAlmost;
import com.solberix.tracker.activity.ActivityBackupSchedule;
import com.solberix.tracker.activity.ActivityFirstLaunchSignup;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityLogIn;
import com.solberix.tracker.activity.ActivityNewAccount;
import com.solberix.tracker.activity.ActivityRestore;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.HttpClient;
import com.solberix.tracker.utils.Servers;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backup.BackupServer;
import stubs.s3.S3Server;

/**
 * The backup account, backup, schedule and restore jobs against the backup-service and S3
 * stand-ins, started here on this machine and reached through utils.Servers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * Address used by most tests; the first test shows that a second sign-up with it is refused
	 * with 422.
	 */
	private static final String EMAIL = "ann@mail.example";
	private HttpServer server;
	private BackupServer service;
	private S3Server s3;

	/**
	 * The statics must be cleared and the property set before any activity is built, since the
	 * activities reach the database and the servers through them.
	 */
	@Before
	public void startStandIns() throws Exception {
		// Nulling these statics keeps each test from reusing the database utilities or AWS client
		// left in the same JVM by an earlier test; f.set(null, null) writes a static field because
		// the target object is ignored for statics.
		for (String name : new String[] { "databaseUtilities", "awsClientManager" }) {
			Field f = ApplicationPeriodTrackerLite.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Port 0 lets the operating system choose a free port, and a backlog of 0 takes the system
		// default, so parallel runs do not collide on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service = new BackupServer();
		// Both handler sets share one server, so one base URL serves both the account calls and
		// the S3 objects.
		service.mount(server);
		s3 = new S3Server();
		s3.mount(server);
		server.start();
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopStandIns() {
		// stop(0) returns without waiting for open exchanges, and clearing the property keeps
		// later tests from aiming at a closed port.
		server.stop(0);
		System.clearProperty(Servers.PROPERTY);
	}

	private static void waitForDialog(String message) throws InterruptedException {
		// Calling equals on the expected text makes a null current message count as not yet shown
		// instead of throwing.
		waitFor(() -> message.equals(dialogMessage()));
	}

	/** Presses a button of the dialog on top; its listener runs from the main looper. */
	private static void press(int which) {
		// Always acts on the most recently shown dialog; running the looper afterwards lets tasks
		// the listener posted finish before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		// The cast also covers EditText and Button views, both of which extend TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens a link from the service's mail, as the user would in a browser. */
	private String follow(String link, String query) throws Exception {
		// The query is appended verbatim, so callers pass either an empty string or one that
		// begins with "?".
		HttpURLConnection c = (HttpURLConnection) new URL(Servers.at(link) + query).openConnection();
		// An HTTP error status makes getInputStream throw, so a link the service rejects fails the
		// test at this point.
		try (InputStream in = c.getInputStream()) {
			// The body is decoded with the platform default charset.
			return new String(in.readAllBytes());
		}
	}

	/** An activated account, logged in as ActivityLogIn leaves it. */
	private User activeUser(String email) throws Exception {
		// Creation must answer "200", otherwise lastLink would not hold this account's activation
		// link.
		assertEquals("200", HttpClient.createUserAccount(email, "pass1"));
		follow(service.lastLink(email), "");
		User user = HttpClient.loginUser(email, "pass1");
		// The login reply is given the password explicitly before it becomes the app's logged-in
		// user.
		user.setPass("pass1");
		ApplicationPeriodTrackerLite.loginUser(user);
		return user;
	}

	/**
	 * Callers must have a logged-in user and at least one row in the database, since an empty
	 * database gets the no-data dialog instead of the success one.
	 */
	private ActivityBackup backUpNow() throws Exception {
		ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class,
				new Intent().putExtra("from", "login")).setup().get();
		backup.findViewById(R.id.button_backup_now).performClick();
		waitForDialog(backup.getString(R.string.backup_successful));
		return backup;
	}

	@Test
	public void signUpFromOnboardingResendActivationAndAccountBecomesActive() throws Exception {
		// Onboarding's sign-up button starts ActivityNewAccount for a result, and that intent is
		// replayed to build the next screen.
		ActivityFirstLaunchSignup onboarding = Robolectric.buildActivity(ActivityFirstLaunchSignup.class).setup().get();
		onboarding.findViewById(R.id.button_signup).performClick();
		Intent toSignUp = shadowOf(onboarding).getNextStartedActivityForResult().intent;

		ActivityNewAccount signUp = Robolectric.buildActivity(ActivityNewAccount.class, toSignUp).setup().get();
		type(signUp, R.id.edittext_email, EMAIL);
		type(signUp, R.id.edittext_password, "abc");
		type(signUp, R.id.edittext_confirm, "abc");
		signUp.findViewById(R.id.button_backup_sign_up_next).performClick();
		// The three-character password is refused synchronously, so the dialog is checked without
		// waiting, while the four-character retry is accepted.
		assertEquals(signUp.getString(R.string.activity_new_account_email_password_must), dialogMessage());
		type(signUp, R.id.edittext_password, "abcd");
		type(signUp, R.id.edittext_confirm, "abcd");
		signUp.findViewById(R.id.button_backup_sign_up_next).performClick();
		// Account creation answers asynchronously, so the test waits until the next screen has
		// been started.
		waitFor(() -> shadowOf(signUp).peekNextStartedActivityForResult() != null);
		Intent toAlmost = shadowOf(signUp).getNextStartedActivityForResult().intent;
		assertEquals(ActivityBackupAlmost.class.getName(), toAlmost.getComponent().getClassName());

		ActivityBackupAlmost almost = Robolectric.buildActivity(ActivityBackupAlmost.class, toAlmost).setup().get();
		almost.findViewById(R.id.button_backup_almost_done).performClick();
		// Pressing done on the almost screen sets result code 1500 and the Monthly schedule; that
		// code is then fed back through sign-up and onboarding, which passes it up and finally
		// starts Home.
		assertEquals(1500, shadowOf(almost).getResultCode());
		assertEquals("Monthly", ApplicationPeriodTrackerLite.getBackupSchedule());
		shadowOf(signUp).receiveResult(toAlmost, 1500, null);
		assertEquals(1500, shadowOf(signUp).getResultCode());
		shadowOf(onboarding).receiveResult(toSignUp, 1500, null);
		assertEquals(ActivityHome.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

		// the same address again is refused
		assertEquals("422", HttpClient.createUserAccount(EMAIL, "abcd"));

		// not active yet: Backup shows the waiting account, whose row leads to the resend screen
		ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class).setup().get();
		// The waiting title bar appears only once Backup has found the account not yet active.
		waitFor(() -> backup.findViewById(R.id.layout_backup_account_wait_titlebar) != null);
		assertEquals(EMAIL, text(backup, R.id.text_account));
		backup.findViewById(R.id.layout_account).performClick();
		Intent toResend = shadowOf(backup).getNextStartedActivityForResult().intent;
		// The first link is kept so the resend can be shown to have produced a different one.
		String firstLink = service.lastLink(EMAIL);
		ActivityBackupAccountResend resend = Robolectric.buildActivity(ActivityBackupAccountResend.class, toResend).setup().get();
		resend.findViewById(R.id.button_backup_account_resend).performClick();
		waitForDialog(String.format(resend.getString(R.string.resend_activation_alert_text), EMAIL));
		assertTrue(!service.lastLink(EMAIL).equals(firstLink));

		// Following the newest link activates the account, after which Backup shows its backup-now
		// button and the user holds a non-empty token.
		follow(service.lastLink(EMAIL), "");
		ActivityBackup active = Robolectric.buildActivity(ActivityBackup.class).setup().get();
		waitFor(() -> active.findViewById(R.id.button_backup_now) != null);
		assertTrue(ApplicationPeriodTrackerLite.getLogedUser().getToken().length() > 0);
	}

	@Test
	public void logInRefusesEachWrongEntryWithItsMessageAndResetsPassword() throws Exception {
		activeUser(EMAIL);
		ApplicationPeriodTrackerLite.logoutUser();
		ActivityLogIn login = Robolectric.buildActivity(ActivityLogIn.class,
				new Intent().putExtra("loaded_from_settings", true)).setup().get();
		// Each row holds an email, a password and the expected message, covering a wrong password,
		// an unknown address and a malformed address.
		String[][] tries = { { EMAIL, "wrong", login.getString(R.string.account_wrong_password_error) },
				{ "bob@mail.example", "pass1", login.getString(R.string.account_no_email_error) },
				{ "not-an-address", "pass1", login.getString(R.string.activity_log_in_invalid_email) } };
		for (String[] attempt : tries) {
			type(login, R.id.edittext_email, attempt[0]);
			type(login, R.id.edittext_password, attempt[1]);
			login.findViewById(R.id.layout_sign_in).performClick();
			waitForDialog(attempt[2]);
			// No refused attempt may leave a user logged in.
			assertNull(ApplicationPeriodTrackerLite.getLogedUser());
		}

		login.findViewById(R.id.textview_forgot_password).performClick();
		// The forgot-password dialog takes the address in its own field, and its negative button
		// sends the reset request.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.edit_mail)).setText(EMAIL);
		press(DialogInterface.BUTTON_NEGATIVE);
		waitForDialog(String.format(login.getString(R.string.activity_log_in_please_check), EMAIL));
		// The reset link carries the new password in its query, so the following login must use
		// newpass.
		follow(service.lastLink(EMAIL), "?password=newpass");

		type(login, R.id.edittext_email, EMAIL);
		type(login, R.id.edittext_password, "newpass");
		login.findViewById(R.id.layout_sign_in).performClick();
		// A successful login from settings opens the schedule screen and stores login status
		// "200".
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		assertEquals(ActivityBackupSchedule.class.getName(),
				shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("200", ApplicationPeriodTrackerLite.getLogedUser().getLoginStatsus());
	}

	@Test
	public void backUpNowSendsTheDataToS3AndRegistersIt() throws Exception {
		User user = activeUser(EMAIL);
		ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class,
				new Intent().putExtra("from", "login")).setup().get();
		backup.findViewById(R.id.button_backup_now).performClick();
		// With no data the refusal is immediate, so no waiting is needed.
		assertEquals(backup.getString(R.string.no_data_for_backup_text), dialogMessage());

		// The date is stored as an int in yyyymmdd form, the same form getYyyymmdd returns after a
		// restore.
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(new Periods(0, 0, 0, 20260103));
		backup.findViewById(R.id.button_backup_now).performClick();
		waitForDialog(backup.getString(R.string.backup_successful));

		assertEquals(1, HttpClient.listBackups(user.getToken()).size());
		String url = HttpClient.getBackupUrl(user.getToken(), HttpClient.listBackups(user.getToken()).get(0).getId());
		// Keeps the URL from the bucket name on, so a URL ending in
		// gpbackup-production/users/7/backups/a gives the key
		// gpbackup-production/users/7/backups/a.
		String key = url.substring(url.indexOf("gpbackup-production/"));
		assertTrue(key.startsWith("gpbackup-production/users/" + user.getUserId() + "/backups/"));
		// The uploaded object must contain the inserted date, which proves the database content
		// itself was sent.
		assertTrue(new String(s3.object(key)).contains("20260103"));
		assertTrue(text(backup, R.id.textview_text_backup).startsWith(backup.getString(R.string.last_backup) + " "));
		// After a backup the stored last-backup text no longer contains "never".
		assertTrue(!ApplicationPeriodTrackerLite.getLastBackup().contains("never"));
	}

	@Test
	public void scheduleIsMonthlyOrManualAndHomeRemindsMonthly() throws Exception {
		activeUser(EMAIL);
		ActivityBackupSchedule schedule = Robolectric.buildActivity(ActivityBackupSchedule.class,
				new Intent().putExtra("from", "backup")).setup().get();
		// Each row click stores its schedule at once, without any save step.
		schedule.findViewById(R.id.layout_manual).performClick();
		assertEquals("Manual", ApplicationPeriodTrackerLite.getBackupSchedule());
		schedule.findViewById(R.id.layout_monthly).performClick();
		assertEquals("Monthly", ApplicationPeriodTrackerLite.getBackupSchedule());

		// no backup for more than a month: Home asks, and OK opens Backup
		ApplicationPeriodTrackerLite.setFirstStartFalse();
		ApplicationPeriodTrackerLite.setMonthlyBackupTAGS(2025, 300);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		assertEquals(home.getString(R.string.activity_home_would_you), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ActivityBackup.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noAccountReminderSignsUpAndOffersRestore() throws Exception {
		// Without a logged-in account Home opens with the no-account reminder, whose neutral
		// button starts the login screen flagged as opened from that reminder.
		ApplicationPeriodTrackerLite.setFirstStartFalse();
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		assertEquals(home.getString(R.string.no_account_reminder_message), dialogMessage());
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent toLogIn = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ActivityLogIn.class.getName(), toLogIn.getComponent().getClassName());
		assertTrue(toLogIn.getBooleanExtra("loaded_from_no_backup_reminder", false));

		// Result code 8000 from the login screen makes Home show another dialog, whose positive
		// button starts the restore screen.
		shadowOf(home).receiveResult(toLogIn, 8000, null);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent toRestore = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ActivityRestore.class.getName(), toRestore.getComponent().getClassName());
	}

	@Test
	public void restoreListsMyBackupsAndReplacesTheDataWithThePickedOne() throws Exception {
		activeUser(EMAIL);
		// The backup holds one period and one note; the database is then emptied and given a
		// different period, so the restore must replace the data rather than merge it.
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(new Periods(0, 0, 0, 20260103));
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(new Ptnotes2(0, 20260104, 1, "cramps", 0, 0, "", "", "", 0, 0, 0, 0, 0));
		backUpNow();
		ApplicationPeriodTrackerLite.getDatabaseUtilities().emptyDatabase();
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(new Periods(0, 0, 0, 20260201));

		ActivityRestore restore = Robolectric.buildActivity(ActivityRestore.class).setup().get();
		LinearLayout rows = (LinearLayout) restore.findViewById(R.id.main_layout);
		// The backup list loads asynchronously, so the test waits for exactly one row.
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(text(restore, R.id.restore_size).endsWith(restore.getString(R.string.activity_restore_kb)));
		rows.getChildAt(0).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitForDialog(restore.getString(R.string.activity_restore_custom_dialog_data_has_been_imported));

		// Only the restored period remains, which shows the 20260201 row was removed.
		assertEquals(1, ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPeriods().size());
		assertEquals(20260103, ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPeriods().get(0).getYyyymmdd());
		assertEquals("cramps", ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPtnotes2().get(0).getRemark());
	}

	@Test
	public void changeEmailLogOutAndDeleteTheAccount() throws Exception {
		User user = activeUser(EMAIL);
		// The controller is kept so the test can drive the lifecycle while requests are still
		// open.
		ActivityController<ActivityBackupAccountDeleteOrLogOut> first = Robolectric.buildActivity(ActivityBackupAccountDeleteOrLogOut.class).setup();
		ActivityBackupAccountDeleteOrLogOut account = first.get();
		account.findViewById(R.id.button_change_email).performClick();
		waitForDialog(String.format(account.getString(R.string.account_change_email), EMAIL));
		// The change link carries the new address in its query, so the account is logged into
		// under it later with the same password.
		follow(service.lastLink(EMAIL), "?email=new@mail.example");

		account.findViewById(R.id.button_log_out).performClick();
		// the user leaves the app before the logout reports back
		first.pause().stop();
		waitFor(() -> shadowOf(account).getResultCode() == 1222);
		assertNull(ApplicationPeriodTrackerLite.getLogedUser());
		// The old token no longer lists backups and yields null.
		assertNull(HttpClient.listBackups(user.getToken()));

		activeUserLogIn("new@mail.example");
		// Set to Manual first so that the reset to Monthly after deletion can be seen.
		ApplicationPeriodTrackerLite.setBackupSchedule("Manual");
		ActivityController<ActivityBackupAccountDeleteOrLogOut> controller = Robolectric.buildActivity(ActivityBackupAccountDeleteOrLogOut.class).setup();
		ActivityBackupAccountDeleteOrLogOut again = controller.get();
		// a cancelled delete keeps the schedule
		again.findViewById(R.id.button_delete_account).performClick();
		// The neutral button cancels the deletion and leaves the schedule untouched.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Manual", ApplicationPeriodTrackerLite.getBackupSchedule());
		again.findViewById(R.id.button_delete_account).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// the screen is gone (a rotation) before the deletion reports back
		controller.pause().stop().destroy();
		waitFor(() -> shadowOf(again).getResultCode() == 1222);
		assertEquals("Monthly", ApplicationPeriodTrackerLite.getBackupSchedule());
		assertNull(ApplicationPeriodTrackerLite.getLogedUser());
		// Once the account is deleted, its login is answered with "401".
		assertEquals("401", HttpClient.loginUser("new@mail.example", "pass1").getLoginStatsus());
	}

	/**
	 * Unlike activeUser it neither signs up nor activates, so the account must already exist and
	 * be active.
	 */
	private void activeUserLogIn(String email) {
		User user = HttpClient.loginUser(email, "pass1");
		assertEquals("200", user.getLoginStatsus());
		user.setPass("pass1");
		ApplicationPeriodTrackerLite.loginUser(user);
	}

	@Test
	public void backupScreenClosesAfterARestoreEvenBeforeItResumes() {
		// Only create() runs, so the screen has not resumed when the restore result comes back.
		ActivityBackup backup = Robolectric.buildActivity(ActivityBackup.class).create().get();
		backup.restoreClick(null);
		// Result code 3000 from the restore screen is passed on as Backup's own result, and Backup
		// then finishes.
		shadowOf(backup).receiveResult(shadowOf(backup).getNextStartedActivityForResult().intent, 3000, null);
		assertEquals(3000, shadowOf(backup).getResultCode());
		assertTrue(backup.isFinishing());
	}
}
