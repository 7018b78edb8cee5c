package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;

import com.ixnoNor.jobSniffer.services.JobSnifferDBService;
import com.ixnoNor.jobSniffer.services.JobSnifferService;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.DriveServer;
import standins.JobFeedServer;

/** Does the host's part for the tests: the servers, service binding, and letting time pass. */
final class Host {
	private Host() {
	}

	/**
	 * The app's process as the system starts it: its provider is made before anything asks for it,
	 * so a loader thread left from an earlier test cannot make it for that test's files.
	 */
	public static class Process extends Application {
		@Override
		public void onCreate() {
			super.onCreate();
			Robolectric.setupContentProvider(JobSnifferProvider.class);
		}
	}

	/** Sends the app's plain http feed requests to the feed stand-in. */
	static void useFeedServer() throws IOException {
		// Plain http through HttpURLConnection follows these proxy properties and https does not,
		// so Drive requests take the handler below. The properties are JVM-wide and stay set after
		// the test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(JobFeedServer.start()));
	}

	/**
	 * Starts a fresh Drive stand-in and sends the app's https requests for www.googleapis.com to it;
	 * the JVM's https handler is replaced once, and reads the stand-in's port from a system property.
	 */
	static DriveServer useDriveServer() throws IOException {
		DriveServer drive = new DriveServer();
		System.setProperty("standins.drive.port", String.valueOf(drive.port()));
		if (System.getProperty("standins.drive.routed") == null) {
			System.setProperty("standins.drive.routed", "yes");
			// Returning null for other protocols leaves them to the JVM's own handlers.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (!"www.googleapis.com".equals(url.getHost())) {
						throw new IOException("Only the Drive stand-in answers https here: " + url);
					}
					int port = Integer.parseInt(System.getProperty("standins.drive.port"));
					return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
				}
			});
		}
		return drive;
	}

	/** Binds JobSnifferService as the system would when the app asks for it. */
	static void bindSearchService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is only created, never started. Its onBind binder is what bindService hands
		// the app for this component name.
		JobSnifferService service = Robolectric.buildService(JobSnifferService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, JobSnifferService.class), service.onBind(new Intent()));
	}

	/** The device's geocoder: every Geocoder answers with the addresses a test gives. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Coordinates and maxResults are ignored, and the whole list is returned even when it
			// is longer than maxResults.
			return addresses;
		}
	}

	/** Opens the main screen and waits until its follow-ups page has loaded. */
	static ActivityController<JobSnifferMain> openMain() throws InterruptedException {
		ActivityController<JobSnifferMain> controller = Robolectric.buildActivity(JobSnifferMain.class).setup();
		// The page counts as loaded only once the follow-ups list has a cursor, which comes later
		// than the fragment and its view.
		runUntil(() -> {
			Fragment followUps = page(controller.get(), R.id.jobSnifferPager, 0);
			return followUps != null && followUps.getView() != null && ((CursorAdapter) ((ListView) followUps
					.getView().findViewById(R.id.followupsListId)).getAdapter()).getCursor() != null;
		});
		settle();
		return controller;
	}

	/** Opens the main screen and turns it to the given page. */
	static ActivityController<JobSnifferMain> openMainAt(int page) throws InterruptedException {
		ActivityController<JobSnifferMain> controller = openMain();
		((ViewPager) controller.get().findViewById(R.id.jobSnifferPager)).setCurrentItem(page, false);
		settle();
		return controller;
	}

	/** The fragment of one page of a pager, once the pager has made it. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(FragmentActivity activity, int pagerId, int position) {
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>. This is
		// null until that page has been made.
		return (T) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/** The last activity that the given one started, dropping the ones before it. */
	static Intent lastStarted(Activity activity) {
		Intent last = shadowOf(activity).getNextStartedActivity(); // Robolectric hands the newest first
		// Cleared so a later call sees only activities started after this one.
		shadowOf(activity).clearNextStartedActivities();
		return last;
	}

	/** Runs the next service that the app started, as the system would. */
	static <T extends Service> T runStartedService(Class<T> serviceClass) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Fails when the next started service is another class. With none started, intent is null
		// and this throws.
		assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
		// Start flags 0 and start id 1, as for a first start.
		return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
	}

	/** Adds a following in the US through the app's provider and fetches its jobs; returns its id. */
	static long follow(String word, String place, int color) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("word", word);
		values.put("place", place);
		values.put("country", "US");
		values.put("color", color);
		values.put("frequency", 0);
		values.put("maxjobs", 0);
		// The provider answers with the new row's URI, and its last segment is the id.
		long id = Long.parseLong(app.getContentResolver().insert(JobSnifferProvider.followingsUri, values)
				.getLastPathSegment());
		fetch(new Intent(app, JobSnifferDBService.class).putExtra("filterId", id));
		return id;
	}

	/** Runs a fetch as JobSnifferDBService for the intent, until the service stops itself. */
	static void fetch(Intent intent) throws InterruptedException {
		JobSnifferDBService service = Robolectric.buildService(JobSnifferDBService.class, intent).create()
				.startCommand(0, 1).get();
		// The service stops itself when done, so isStoppedBySelf marks the end of the fetch.
		runUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	/** Lets background work and the main looper run for a moment. */
	static void settle() throws InterruptedException {
		// Ten rounds of 30 ms real sleep and 50 ms of looper time give background threads about
		// 300 ms and posted main-thread work 500 ms.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper, letting background work finish, until the condition holds. */
	static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 seconds of wall time. The condition is checked once more, so a late
		// success still passes and a timeout fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// The real sleep lets background threads progress, and idling the main looper runs
			// what they posted.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
