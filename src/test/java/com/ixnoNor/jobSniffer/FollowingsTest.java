/*
 * Tests the followings page, the main pager's second page: adding a following through AddFollowing
 * and its advanced screen, the repeating alarm each following may get, editing, deleting behind a
 * confirmation dialog, background fetches with notifications, and setting alarms again after boot.
 * Every test opens the main screen at that page from a local feed server and keeps its own
 * JobDatabase for checks. Geocoding goes through Host.DeviceGeocoder, whose addresses a test sets
 * before adding a following without a place. addFollowing returns the fetch request that adding
 * starts, and Host.fetch runs it so the jobs are stored.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.services.JobSnifferDBService;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;
import com.ixnoNor.jobSniffer.utils.StartUpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceGeocoder.class)
public class FollowingsTest {
	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, computed in int and widened to long, which it fits.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	private Application app;
	private ActivityController<JobSnifferMain> controller;
	private JobSnifferMain main;
	private JobDatabase database;

	@Before
	public void openFollowingsPage() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.useFeedServer();
		controller = Host.openMainAt(1);
		main = controller.get();
		database = new JobDatabase(app);
		database.openDatabase();
	}

	@After
	public void closeDatabase() {
		database.close();
	}

	private FollowingsFragment page() {
		return Host.page(main, R.id.jobSnifferPager, 1);
	}

	private ListView list() {
		return (ListView) page().getView().findViewById(R.id.followingsListId);
	}

	/**
	 * The repeating alarms now set in the shadow AlarmManager; tests count them and read their
	 * intervals and saved intents.
	 */
	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Adds a following from the followings menu, with advanced choices, and returns its fetch request. */
	private Intent addFollowing(String word, String place, int frequency, int storage) throws Exception {
		// Goes through the menu and checks that it starts AddFollowing, then builds that screen
		// from the started intent.
		shadowOf(main).clickMenuItem(R.id.addFollowing);
		Intent addIntent = Host.lastStarted(main);
		assertEquals(AddFollowing.class.getName(), addIntent.getComponent().getClassName());
		AddFollowing add = Robolectric.buildActivity(AddFollowing.class, addIntent).setup().get();
		EditText placeField = (EditText) add.findViewById(R.id.followLocationId);
		// A null place means the field is left for the device location to fill, so the helper
		// waits until it has text; otherwise it settles pending work and then types the place.
		if (place == null) {
			Host.runUntil(() -> placeField.getText().length() > 0);
		} else {
			Host.settle();
			placeField.setText(place);
		}
		((EditText) add.findViewById(R.id.followWordId)).setText(word);
		chooseAdvanced(add, frequency, storage);
		add.findViewById(R.id.createFilterButton).performClick();
		// Creating must finish the add screen; pausing and resuming main then mimics returning to
		// it, and the returned request is the next service started, the new following's fetch.
		assertTrue(add.isFinishing());
		controller.pause().resume();
		return shadowOf(app).getNextStartedService();
	}

	private static void chooseAdvanced(AddFollowing add, int frequency, int storage) {
		// The advanced screen sends its choices back only as an activity result: its back press
		// sets that result, and receiveResult hands it to the add screen. Spinner positions are
		// used as given.
		add.findViewById(R.id.showAdvancedId).performClick();
		Intent advancedIntent = Host.lastStarted(add);
		AddFollowingAdvanced advanced = Robolectric.buildActivity(AddFollowingAdvanced.class, advancedIntent)
				.setup().get();
		((Spinner) advanced.findViewById(R.id.updateFreqId)).setSelection(frequency);
		((Spinner) advanced.findViewById(R.id.storageControlId)).setSelection(storage);
		advanced.onBackPressed();
		shadowOf(add).receiveResult(advancedIntent, shadowOf(advanced).getResultCode(),
				shadowOf(advanced).getResultIntent());
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView and read as "title | new jobs text",
			// for example "Java Developer in Anywhere | 2 new jobs".
			android.view.View row = list().getAdapter().getView(i, null, list());
			rows.add(((TextView) row.findViewById(R.id.filterItemTitle)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.filterItemNewJobs)).getText());
		}
		return rows;
	}

	private List<String> jobIds(String where) {
		List<String> ids = new ArrayList<String>();
		// The where text is joined into the SQL as given, and an empty string selects all jobs;
		// ordering by jobId keeps list comparisons stable.
		Cursor cursor = database.getReadableDatabase().rawQuery("select jobId from jobs " + where + " order by jobId", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	@Test
	public void addingListsTheFollowingFetchesItsJobsAndSetsItsAlarm() throws Exception {
		Intent fetch = addFollowing("java developer", "", 2, 0);
		long filterId = fetch.getLongExtra("filterId", -1);
		// The fetch started by adding runs in the foreground, while the alarm's saved intent
		// carries the same filterId with isBackground true; frequency position 2 gives 12 ×
		// 3,600,000 = 43,200,000 ms.
		assertFalse(fetch.getBooleanExtra("isBackground", true));
		assertEquals(1, alarms().size());
		assertEquals(12 * HOUR, alarms().get(0).getIntervalMs());
		Intent alarmIntent = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals(filterId, alarmIntent.getLongExtra("filterId", -1));
		assertTrue(alarmIntent.getBooleanExtra("isBackground", false));

		Host.fetch(fetch);
		assertEquals(List.of("us-1001", "us-1002"), jobIds(""));
		controller.pause().resume();
		// An empty place is shown as "Anywhere", and both stored jobs count as new.
		Host.runUntil(() -> rows().equals(List.of("Java Developer in Anywhere | 2 new jobs")));
	}

	@Test
	public void placeComesFromTheDeviceLocation() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The last known location comes from the network provider, and the geocoder turns it into
		// Denver, US, which becomes the stored place.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address denver = new Address(Locale.getDefault());
		denver.setLocality("Denver");
		denver.setCountryCode("US");
		Host.DeviceGeocoder.addresses = Collections.singletonList(denver);
		Intent fetch = addFollowing("delivery driver", null, 0, 0);
		assertEquals("Denver", database.getFilter(fetch.getLongExtra("filterId", -1)).getLocation());
		Host.fetch(fetch);
		assertEquals(24, jobIds("").size());
		// Frequency position 0 sets no alarm at all, even though the fetch stores 24 jobs.
		assertEquals(0, alarms().size());
	}

	@Test
	public void editingReplacesTheAlarmTrimsJobsAndKeepsFavourites() throws Exception {
		Intent fetch = addFollowing("delivery driver", "Denver", 1, 0);
		long filterId = fetch.getLongExtra("filterId", -1);
		Host.fetch(fetch);
		assertEquals(24, jobIds("").size());
		// us-2024 is made a favourite so the check after editing can show that favourites survive
		// trimming.
		Cursor oldest = database.getReadableDatabase().rawQuery("select _id from jobs where jobId='us-2024'", null);
		oldest.moveToFirst();
		database.toggleFavorite(oldest.getLong(0));
		oldest.close();
		Host.runUntil(() -> list().getAdapter().getCount() == 1);

		list().getAdapter().getView(0, null, list()).findViewById(R.id.clickItemColor).performClick();
		shadowOf(main).clickMenuItem(R.id.configFollowing);
		Intent editIntent = Host.lastStarted(main);
		assertTrue(editIntent.getBooleanExtra("update", false));
		AddFollowing edit = Robolectric.buildActivity(AddFollowing.class, editIntent).setup().get();
		// Opened with update true, the edit screen keeps the search word locked, while the color
		// wheel and advanced choices can be changed.
		assertFalse(edit.findViewById(R.id.followWordId).isEnabled());
		((kankan.wheel.widget.WheelView) edit.findViewById(R.id.color)).setCurrentItem(3);
		chooseAdvanced(edit, 4, 5);
		edit.findViewById(R.id.createFilterButton).performClick();

		// Saving the edit replaces the following's alarm rather than adding one: still one alarm,
		// now hourly, for the same filterId.
		assertEquals(1, alarms().size());
		assertEquals(HOUR, alarms().get(0).getIntervalMs());
		assertEquals(filterId, shadowOf(alarms().get(0).operation).getSavedIntent().getLongExtra("filterId", -1));
		List<String> kept = jobIds("");
		// 20 of the 24 jobs stay: the favourite us-2024 stays, while us-2023 and us-2020 go and
		// us-2019 stays.
		assertEquals(20, kept.size());
		assertTrue(kept.contains("us-2024"));
		assertFalse(kept.contains("us-2023"));
		assertFalse(kept.contains("us-2020"));
		assertTrue(kept.contains("us-2019"));
		// The statistics row is kept by the edit; its third column then reads 3.
		Cursor stats = database.queryStatistics();
		stats.moveToFirst();
		assertEquals(3, stats.getInt(2));
		stats.close();
	}

	@Test
	public void deletingAsksFirstAndCanBeCancelled() throws Exception {
		// With no following selected, delete only shows the selectOneFilter toast.
		shadowOf(main).clickMenuItem(R.id.deleteFollowing);
		assertEquals(main.getString(R.string.selectOneFilter), ShadowToast.getTextOfLatestToast());

		Host.fetch(addFollowing("java developer", "", 3, 0));
		Host.runUntil(() -> list().getAdapter().getCount() == 1);
		list().getAdapter().getView(0, null, list()).findViewById(R.id.clickItemColor).performClick();

		shadowOf(main).clickMenuItem(R.id.deleteFollowing);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the dialog and keeps both the selection and the alarm; asking again
		// shows the same dialog instance.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, page().getSelectedIds().size());
		assertEquals(1, alarms().size());

		shadowOf(main).clickMenuItem(R.id.deleteFollowing);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// After recreating, the new delete dialog must belong to the new main screen, not to the
		// destroyed one.
		controller.recreate(); // the screen turns; the page keeps its instance
		main = controller.get();
		Host.runUntil(() -> list().getAdapter().getCount() == 1);
		list().getAdapter().getView(0, null, list()).findViewById(R.id.clickItemColor).performClick();
		shadowOf(main).clickMenuItem(R.id.deleteFollowing);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
		// Confirming clears the selection and removes the following's alarm, jobs, filter and
		// statistics, leaving the list empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, page().getSelectedIds().size());
		assertEquals(0, alarms().size());
		assertEquals(0, jobIds("").size());
		Cursor filters = database.queryFilterIds();
		assertEquals(0, filters.getCount());
		filters.close();
		Cursor stats = database.queryStatistics();
		assertEquals(0, stats.getCount());
		stats.close();
		Host.runUntil(() -> list().getAdapter().getCount() == 0);
	}

	@Test
	public void backgroundFetchNotifiesAndAddsNoDuplicatesOrDeletedJobs() throws Exception {
		addFollowing("java developer", "", 2, 0);
		Intent alarmFetch = shadowOf(alarms().get(0).operation).getSavedIntent();
		// Runs the service as the alarm would, with start id 1, and takes the wake lock it
		// acquired; a second start with id 2 arrives while the first fetch runs.
		JobSnifferDBService service = Robolectric.buildService(JobSnifferDBService.class, alarmFetch).create()
				.startCommand(0, 1).get();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		service.onStartCommand(alarmFetch, 0, 2); // the alarm again while the fetch runs
		// The service stops itself and the wake lock is released once the fetch ends; jobs are
		// stored once, and us-1005 is in the deleted table.
		Host.runUntil(() -> shadowOf(service).isStoppedBySelf());
		assertFalse(wakeLock.isHeld());
		assertEquals(List.of("us-1001", "us-1002"), jobIds(""));
		Cursor deleted = database.getReadableDatabase().rawQuery("select job from deleted", null);
		assertTrue(deleted.moveToFirst());
		assertEquals("us-1005", deleted.getString(0));
		deleted.close();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		// One notification with the newJobsAvailable title, text ending in the following's name
		// and a content intent opening JobSnifferMain.
		assertEquals(1, posted.size());
		assertEquals(main.getString(R.string.newJobsAvailable),
				shadowOf(posted.get(0)).getContentTitle().toString());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().endsWith("Java Developer in Anywhere"));
		Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntents()[0];
		assertEquals(JobSnifferMain.class.getName(), opened.getComponent().getClassName());

		notifications.cancelAll();
		// Fetching the same feed again adds no duplicate jobs and posts no notification.
		Host.fetch(alarmFetch);
		assertEquals(List.of("us-1001", "us-1002"), jobIds(""));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void bootSetsTheAlarmsAgain() throws Exception {
		// Two followings are inserted straight through the content provider, one with frequency 3
		// and one with 0, so no alarm exists before the boot.
		ContentValues values = new ContentValues();
		values.put("word", "nurse");
		values.put("place", "");
		values.put("country", "US");
		values.put("color", 0);
		values.put("frequency", 3);
		values.put("maxjobs", 0);
		app.getContentResolver().insert(JobSnifferProvider.followingsUri, values);
		values.put("word", "driver");
		values.put("frequency", 0);
		app.getContentResolver().insert(JobSnifferProvider.followingsUri, values);

		// After the boot broadcast, StartUpService is run by hand; exactly one alarm results,
		// every 6 hours and marked as a background fetch, so only one of the two followings gets
		// an alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle();
		Host.runStartedService(StartUpService.class);
		Host.runUntil(() -> alarms().size() == 1);
		assertEquals(6 * HOUR, alarms().get(0).getIntervalMs());
		assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getBooleanExtra("isBackground", false));
	}
}
