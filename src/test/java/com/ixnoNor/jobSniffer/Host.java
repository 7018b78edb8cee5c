package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.ixnoNor.jobSniffer.services.JobSnifferService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standins.JobFeedServer;

/** Does the host's part for the tests: the servers, service binding, and letting time pass. */
final class Host {
	private Host() {
	}

	/** Sends the app's plain http feed requests to the feed stand-in. */
	static void useFeedServer() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(JobFeedServer.start()));
	}

	/** Binds JobSnifferService as the system would when the app asks for it. */
	static void bindSearchService() {
		Application app = RuntimeEnvironment.getApplication();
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
			return addresses;
		}
	}

	/** Runs the main looper, letting background work finish, until the condition holds. */
	static void runUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
