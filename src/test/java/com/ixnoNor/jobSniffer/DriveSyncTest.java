/*
 * Tests syncing the followings with a text file in a Drive folder, served by a local Drive server
 * that each test starts through Host and stops afterwards. The device holds one Google account,
 * and the "Settings" preferences keep the chosen account name and the Drive file id, which is
 * empty until the first sync. FollowUpJobsFragment.driveService is static, so it outlives a single
 * screen and is cleared around every test. The helpers work in layers: grantToken lets
 * authorisation pass without asking the user, connect goes through the account chooser, and
 * connectedTo starts from an already linked file. Each test then waits with Host.runUntil for the
 * outcome on Drive, in the database or as a toast.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;
import com.ixnoNor.jobSniffer.utils.JobDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import standins.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
	/**
	 * One following as one line of the file, with fields joined by "|#|" and ended by a newline;
	 * first-sync asserts it is how the following made by Host.follow("java developer", "", 0) is
	 * written.
	 */
	private static final String JAVA = "java developer|#||#|US|#|0|#|0|#|0\n";
	/**
	 * A following that exists only in the Drive file when a test seeds the file with it, so a
	 * merge has something to bring in.
	 */
	private static final String NURSE = "registered nurse|#||#|US|#|2|#|3|#|0\n";
	private static final Account ACCOUNT = new Account("me@example.com", "com.google");
	private Application app;
	private DriveServer drive;
	private SharedPreferences settings;
	private JobSnifferMain main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Static field: cleared so a service built in an earlier test cannot make this main screen
		// start out connected.
		FollowUpJobsFragment.driveService = null;
		drive = Host.useDriveServer();
		Host.useFeedServer();
		shadowOf(AccountManager.get(app)).addAccount(ACCOUNT);
		// The same preferences the sync writes its "account" and "jobSnifferFiltersFileId" keys
		// to, read here to check them or written to fake an earlier connection.
		settings = app.getSharedPreferences("Settings", 0);
	}

	@After
	public void stop() {
		FollowUpJobsFragment.driveService = null;
		drive.stop();
	}

	private void grantToken() {
		// The scope comes from the same GoogleAccountCredential call with the DRIVE_FILE scope, so
		// the token is stored under the key the sync looks up; without this token, authorisation
		// must be asked for, as the authorisation test shows.
		String scope = GoogleAccountCredential.usingOAuth2(app, List.of(DriveScopes.DRIVE_FILE)).getScope();
		AccountManager.get(app).setAuthToken(ACCOUNT, scope, "token-1");
	}

	/** Connects from the follow-ups menu, choosing the account; returns the chooser's request. */
	private Intent connect() throws Exception {
		// Answers the chooser as the account picker would, with RESULT_OK and the account name;
		// the chooser is returned so the network test can compare a later request with it.
		main = Host.openMain().get();
		shadowOf(main).clickMenuItem(R.id.action_connect);
		Intent chooser = Host.lastStarted(main);
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT.name));
		return chooser;
	}

	/**
	 * Follows Java developers here, puts a Drive file holding the given followings, and opens the
	 * main screen as already connected to it; returns the file's id.
	 */
	private String connectedTo(String content) throws Exception {
		// The token and the committed preferences must be in place before the main screen opens,
		// because opening it reconnects from the saved account and file id, which the driveService
		// assertion checks.
		grantToken();
		Host.follow("java developer", "", 0);
		// The folder gets no parent and no content; the file is then put inside it, giving the
		// layout that a first sync creates.
		String folder = drive.put("JobSniffer", "application/vnd.google-apps.folder", null, null);
		String fileId = drive.put("jobSnifferFilters.txt", "text/plain", folder, content);
		settings.edit().putString("account", ACCOUNT.name).putString("jobSnifferFiltersFileId", fileId).commit();
		main = Host.openMain().get();
		assertNotNull(FollowUpJobsFragment.driveService);
		return fileId;
	}

	private int followings() {
		// Opens and closes its own database on each call, since it is polled repeatedly inside
		// runUntil.
		JobDatabase database = new JobDatabase(app);
		database.openDatabase();
		Cursor cursor = database.queryFilterIds();
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	@Test
	public void firstSyncCreatesTheFolderAndFileAndASavedAccountReconnects() throws Exception {
		grantToken();
		Host.follow("java developer", "", 0);
		connect();
		Host.runUntil(() -> !"".equals(settings.getString("jobSnifferFiltersFileId", "")));
		List<String> folders = drive.find("title='JobSniffer' and mimeType='application/vnd.google-apps.folder'");
		assertEquals(1, folders.size());
		// The file must be the only one of its title in the new folder, and its id must equal the
		// saved one.
		List<String> files = drive.find("title='jobSnifferFilters.txt' and '" + folders.get(0) + "' in parents");
		assertEquals(List.of(settings.getString("jobSnifferFiltersFileId", "")), files);
		assertEquals(JAVA, drive.content(files.get(0)));
		assertEquals(ACCOUNT.name, settings.getString("account", null));

		// Clears the service and reopens: no activity is started, so the saved account reconnects
		// without the chooser, and still one file exists, so no second file is created.
		FollowUpJobsFragment.driveService = null;
		main = Host.openMain().get();
		assertNull(Host.lastStarted(main));
		assertNotNull(FollowUpJobsFragment.driveService);
		assertEquals(1, drive.find("title='jobSnifferFilters.txt'").size());
	}

	@Test
	public void uploadMergesTheFileWithTheFollowingsHere() throws Exception {
		String fileId = connectedTo(NURSE);
		shadowOf(main).clickMenuItem(R.id.action_upload);
		// Merging pulls the Drive-only nurse following into the database (2 followings), and the
		// file is written back as the file's line followed by the local one.
		Host.runUntil(() -> followings() == 2);
		Host.runUntil(() -> (NURSE + JAVA).equals(drive.content(fileId)));
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		assertEquals(1, alarms.size());
		// One repeating alarm, every 6 × 60 × 60 × 1000 = 21,600,000 ms.
		assertEquals(6 * 60 * 60 * 1000L, alarms.get(0).getIntervalMs());
	}

	@Test
	public void aFileThatCannotBeReadIsNotSentBackOverwritten() throws Exception {
		String fileId = connectedTo(NURSE);
		// With the file's content dropped, the upload fails with the error toast, the file stays
		// empty rather than overwritten, and the database keeps its single following.
		drive.dropContent(fileId);
		shadowOf(main).clickMenuItem(R.id.action_upload);
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.errorSynchroDrive)));
		assertNull(drive.content(fileId));
		assertEquals(1, followings());
	}

	@Test
	public void addingAndDeletingAFollowingAreSynced() throws Exception {
		String fileId = connectedTo(JAVA);

		AddFollowing add = Robolectric.buildActivity(AddFollowing.class).setup().get();
		((EditText) add.findViewById(R.id.followWordId)).setText("registered nurse");
		add.findViewById(R.id.createFilterButton).performClick();
		// Adding a following in AddFollowing appends its line to the file and reports success with
		// a toast.
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.okSynchroDrive)));
		assertEquals(JAVA + "registered nurse|#||#|US|#|0|#|2|#|0\n", drive.content(fileId));

		((ViewPager) main.findViewById(R.id.jobSnifferPager)).setCurrentItem(1, false);
		Host.settle();
		ListView list = (ListView) Host.page(main, R.id.jobSnifferPager, 1).getView().findViewById(R.id.followingsListId);
		Host.runUntil(() -> list.getAdapter().getCount() == 2);
		// Selects the second row, the nurse, then deletes it through the menu and the confirmation
		// dialog; idling the main looper lets the dialog's click take effect before the file is
		// checked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.clickItemColor).performClick();
		shadowOf(main).clickMenuItem(R.id.deleteFollowing);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.runUntil(() -> JAVA.equals(drive.content(fileId)));
		assertEquals(1, followings());
	}

	@Test
	public void authorisationIsAskedForAndTheSyncRunsAgain() throws Exception {
		// No token was granted, so after the account is chosen the sync starts an activity asking
		// for authorisation, carrying the account name; until then no file id is saved and no file
		// exists.
		connect();
		Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent grant = Host.lastStarted(main);
		assertEquals(ACCOUNT.name, grant.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals("", settings.getString("jobSnifferFiltersFileId", ""));
		assertTrue(drive.find("title='jobSnifferFilters.txt'").isEmpty());

		grantToken();
		// Once a token exists, returning RESULT_OK from the request runs the sync again and
		// creates exactly one file.
		shadowOf(main).receiveResult(grant, Activity.RESULT_OK, null);
		Host.runUntil(() -> !"".equals(settings.getString("jobSnifferFiltersFileId", "")));
		assertEquals(1, drive.find("title='jobSnifferFilters.txt'").size());
	}

	@Test
	public void aNetworkErrorIsShown() throws Exception {
		grantToken();
		// Port 0 takes a free port; closing the socket at once leaves a port nothing listens on,
		// so Drive calls to it fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("standins.drive.port", String.valueOf(closed.getLocalPort()));
		Intent chooser = connect();
		Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.errorSynchroDrive)));
		assertEquals("", settings.getString("jobSnifferFiltersFileId", ""));

		main = Host.openMain().get(); // a new screen, while the Drive service stays
		shadowOf(main).clickMenuItem(R.id.action_connect);
		// filterEquals ignores extras, so this checks that connecting again starts the same kind
		// of account chooser as the first time.
		assertTrue(chooser.filterEquals(Host.lastStarted(main)));
	}
}
