/*
 * Drives the legacy import screens of ActivityGeneral under Robolectric and checks what ends up in
 * the app database. Each test writes an SQLite backup onto emulated external storage and sometimes
 * wraps it in a zip. It then walks the dialogs with press and clickOnItem and reads rows back
 * through the static database helper. setUp clears the cached helper, starts a local HTTP server
 * with BackupServer mounted and points Servers.PROPERTY at it, so the conversion path reaches this
 * process; stop undoes both. Dialog work is posted to the main looper, so every click is followed
 * by idle or waitFor.
 */
package com.solberix.tracker;

import static com.solberix.tracker.TestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.solberix.tracker.activity.ActivityGeneral;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.utils.Servers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.backup.BackupServer;

/**
 * Imports of older backups through Settings → General: an iPhone .backup file, a zip backup, and
 * a zip the app cannot read, which goes to the backup-service stand-in for conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * Serves the conversion calls on a port the OS picks; it is started in setUp and stopped after
	 * each test.
	 */
	private HttpServer server;
	private ActivityGeneral general;
	/**
	 * Root of the emulated external storage, under which the importer looks for backup folders.
	 */
	private File storage;

	@Before
	public void setUp() throws Exception {
		// The application keeps its database helper in a static field, which outlives each test's
		// application; nulling it keeps a test from reusing an earlier test's helper.
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		// Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new BackupServer().mount(server);
		server.start();
		// getAddress reports the port actually bound, so the URL is right even though 0 was
		// requested.
		System.setProperty(Servers.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		// Without a mounted state the importer would find no storage to scan.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		general = Robolectric.buildActivity(ActivityGeneral.class).setup().get();
		// A row dated 20250105 is present before any import, so a replacing import can be told
		// apart from an adding one.
		db().insertPeriod(new Periods(0, 0, 0, 20250105));
	}

	@After
	public void stop() {
		server.stop(0);
		// Cleared so later tests do not send requests to a server that is already stopped.
		System.clearProperty(Servers.PROPERTY);
	}

	private static NewDatabaseUtilities db() {
		return ApplicationPeriodTrackerLite.getDatabaseUtilities();
	}

	private static void idle() {
		// Runs everything posted to the main looper, where dialogs are shown and their callbacks
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Every helper acts on whichever alert opened last, so presses must follow the order the
		// screens show them.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		// Idling after the click lets the next dialog appear before dialog() is asked for it
		// again.
		idle();
	}

	private static String message() {
		// String.valueOf turns a missing message into "null", so the assertEquals fails instead of
		// throwing.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	private static SQLiteDatabase newDatabase(File file, String... statements) {
		// Callers close the returned handle before an import opens the file.
		file.getParentFile().mkdirs();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String sql : statements) {
			database.execSQL(sql);
		}
		return database;
	}

	/** A zip holding tmp/backup.db, as the importer expects it. */
	private File zip(File folder, File database) throws Exception {
		// The zip name is fixed, so a second call on the same folder overwrites the earlier zip.
		folder.mkdirs();
		File zip = new File(folder, "backup.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("tmp/backup.db"));
			out.write(Files.readAllBytes(database.toPath()));
		}
		return zip;
	}

	/** Picks the only zip backup found and confirms the import. */
	private void importZip() {
		// Confirms the opening dialog, picks item 0 from the list of zips found, then confirms the
		// import.
		general.legacyRestoreFromMyPeriodOvulationClick(null);
		press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void iPhoneBackupReplacesAllData() throws Exception {
		// The .backup file goes inside the iPhone backup folder named by the resource.
		File backup = new File(storage, general.getString(R.string.iphone_backup_directory) + "/mine.backup");
		// In ptnotes2, symptoms holds comma-separated pairs with the symptom id before the colon,
		// and moods holds mood ids. Ids 4, 5 and 2 point at the rows inserted here.
		SQLiteDatabase b = newDatabase(backup,
				"CREATE TABLE db_info (pk INTEGER PRIMARY KEY, key TEXT, value TEXT)",
				"INSERT INTO db_info VALUES (1, 'PeriodDaysKey', '4')",
				"CREATE TABLE symptoms (pk INTEGER PRIMARY KEY, name TEXT, value_map TEXT, image_name TEXT, hidden INTEGER, custom INTEGER)",
				"INSERT INTO symptoms VALUES (4, 'Cramps', '0,1,2,3', 'cramps', 0, 0)",
				"INSERT INTO symptoms VALUES (5, 'Headaches', '0,1,2,3', 'headaches', 0, 0)",
				"CREATE TABLE moods (pk INTEGER PRIMARY KEY, name TEXT, hidden INTEGER, custom INTEGER, image_name TEXT)",
				"INSERT INTO moods VALUES (2, 'Happy', 0, 0, 'happy')",
				"CREATE TABLE pills (pk INTEGER PRIMARY KEY, name TEXT, image_name TEXT, hidden INTEGER)",
				"CREATE TABLE periods (pk INTEGER PRIMARY KEY, type INTEGER, date REAL, yyyymmdd INTEGER)",
				"INSERT INTO periods VALUES (1, 0, 0, 20260102)", "INSERT INTO periods VALUES (2, 1, 0, 20260106)",
				"CREATE TABLE ptnotes2 (pk INTEGER PRIMARY KEY, yyyymmdd INTEGER, intimate INTEGER, remark TEXT, weight REAL, temp REAL,"
						+ " symptoms TEXT, moods TEXT, pills TEXT, cm INTEGER, co_position INTEGER, co_texture INTEGER, co_opening INTEGER, pill INTEGER)",
				"INSERT INTO ptnotes2 VALUES (1, 20260102, 0, 'first', 0, 0, '4:2', '2', '', 0, 0, 0, 0, 0)",
				"INSERT INTO ptnotes2 VALUES (2, 20260103, 1, '', 0, 0, '4:1,5:3', '', '', 0, 0, 0, 0, 0)",
				"INSERT INTO ptnotes2 VALUES (3, 20260104, 0, 'third', 0, 0, '', '2', '', 0, 0, 0, 0, 0)");
		// Closed so the file is complete on disk when the import opens it.
		b.close();

		// Open the iPhone restore, confirm, then pick the first backup listed.
		general.legacyRestoreiPhoneClick(null);
		press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		// the import runs behind a progress dialog, dismissed when it is done
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The earliest backup period comes first instead of the seeded 20250105 row, so the old
		// data was replaced, not merged.
		assertEquals(20260102, db().getAllPeriods().get(0).getYyyymmdd());
		ArrayList<Ptnotes2> notes = db().getAllPtnotes2();
		assertEquals(3, notes.size());
		// The second note's symptom string is copied as stored.
		assertEquals("4:1,5:3", notes.get(1).getSymptoms());
		// The mood id '2' of the third note resolves to the imported mood name.
		assertEquals("Happy", db().getMoodNameById(notes.get(2).getMoods()));
		assertEquals("Cramps", db().getSymptomNameById("4"));
	}

	@Test
	public void zipBackupFromTheOtherAppsFolderAddsPeriodsAndNotes() throws Exception {
		// The source database sits in the cache dir; only its zip goes onto external storage.
		File database = new File(general.getCacheDir(), "zip.db");
		// This schema differs from the iPhone one: notes with sex, comment, symptom and mood
		// columns instead of ptnotes2.
		newDatabase(database, "CREATE TABLE periods (yyyymmdd INTEGER, type INTEGER)",
				"INSERT INTO periods VALUES (20260110, 0)", "INSERT INTO periods VALUES (20260114, 1)",
				"CREATE TABLE notes (yyyymmdd INTEGER, sex INTEGER, comment TEXT, weight REAL, temperature REAL, symptom TEXT, mood TEXT)",
				"INSERT INTO notes VALUES (20260111, 1, 'tired', 0, 36.6, '4:2', '')").close();
		// The zip goes under the other app's backup folder plus the backup subdirectory, where the
		// importer scans.
		zip(new File(storage, general.getString(R.string.copycat_app_backup_directory) + "/"
				+ general.getString(R.string.backup_subdirectory)), database);

		importZip();

		assertEquals(general.getString(R.string.dialog_restore_successful_text), message());
		// Two rows match the zip's two periods, so the seeded row is not counted among them.
		assertEquals(2, db().getAllPeriods().size());
		assertEquals(20260110, db().getAllPeriods().get(0).getYyyymmdd());
		Ptnotes2 note = db().getAllPtnotes2().get(0);
		assertEquals(20260111, note.getYyyymmdd());
		// The comment column arrives as the note's remark.
		assertEquals("tired", note.getRemark());
		assertEquals("4:2", note.getSymptoms());

		// a zip added since is listed on the next import too
		zip(new File(storage, general.getString(R.string.new_backup_directory)), database);
		// Reopening the import rescans storage; the list now holds the first zip and this new one.
		general.legacyRestoreFromMyPeriodOvulationClick(null);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, dialog().getListView().getAdapter().getCount());
	}

	@Test
	public void unreadableZipIsConvertedByTheServiceAndADamagedOneOffersSupport() throws Exception {
		// a whole app database of an older version: no notes table the quick reader wants
		File database = new File(general.getCacheDir(), "full.db");
		newDatabase(database, "CREATE TABLE db_info (pk INTEGER PRIMARY KEY, key TEXT, value TEXT)",
				"INSERT INTO db_info VALUES (1, 'PeriodDaysKey', '5')",
				"CREATE TABLE symptoms (pk INTEGER PRIMARY KEY, name TEXT, value_map TEXT, image_name TEXT, hidden INTEGER, custom INTEGER)",
				"INSERT INTO symptoms VALUES (1, 'Backaches', '0,1,2,3', 'backaches', 0, 0)",
				"CREATE TABLE moods (pk INTEGER PRIMARY KEY, name TEXT, image_name TEXT, hidden INTEGER, custom INTEGER)",
				"INSERT INTO moods VALUES (1, 'Calm', 'calm', 0, 0)",
				"CREATE TABLE periods (yyyymmdd INTEGER, type INTEGER)", "INSERT INTO periods VALUES (20251201, 0)",
				"CREATE TABLE ptnotes2 (yyyymmdd INTEGER, intimate INTEGER, remark TEXT, weight REAL, temp REAL, symptoms TEXT, moods TEXT)",
				"INSERT INTO ptnotes2 VALUES (20251202, 0, 'old note', 0, 0, '1:2', '1')").close();
		// The zip is kept so the same file can be damaged later.
		File zip = zip(new File(storage, general.getString(R.string.new_backup_directory)), database);

		importZip();
		// The quick reader cannot use this database, so the app offers to send it for conversion.
		assertEquals(general.getString(R.string.dialog_database_corrupt_text), message());
		// Pressing positive hands the zip to the server; the reply comes back asynchronously,
		// hence waitFor.
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> general.getString(R.string.activity_backup_support_data_has_been_imported).equals(message()));
		// Only the single period from the converted database is present.
		assertEquals(1, db().getAllPeriods().size());
		assertEquals(20251201, db().getAllPeriods().get(0).getYyyymmdd());
		Ptnotes2 note = db().getAllPtnotes2().get(0);
		assertEquals("old note", note.getRemark());
		// The symptom id before the colon resolves to the name from the old symptoms table.
		assertEquals("Backaches", db().getSymptomNameById(note.getSymptoms().split(":")[0]));

		// a damaged zip: the failure dialog offers to mail it to support
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 1, 2 });
		// The same path as before, now on the damaged file.
		importZip();
		assertEquals(general.getString(R.string.dialog_restore_failed_text), message());
		// Positive on the failure dialog starts a chooser for sending mail.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(general).getNextStartedActivity();
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attached stream must point at the zip the user tried to import.
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("backup.zip"));
	}
}
