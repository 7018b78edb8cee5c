/*
 * Drives the Quick search page, position 4 of the main pager, end to end. Each test routes feed
 * requests to the local feed server, binds JobSnifferService and opens the main screen on that
 * page. search then types a keyword and place, clicks Search, and builds JobSearched from the
 * intent that was started, waiting until its searching flag drops. The tests cover results, an
 * empty result and an unreachable feed, each judged by the latest toast, as well as the picked
 * country and the location button.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This shadow answers for every Geocoder in these tests, so a test controls the address the app
 * gets by setting the static list in Host.DeviceGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceGeocoder.class)
public class QuickSearchTest {
	private JobSnifferMain main;

	@Before
	public void openQuickSearchPage() throws Exception {
		Host.useFeedServer();
		// The binder is registered before the activity is built, so any bind the page makes while
		// it sets up gets this service.
		Host.bindSearchService();
		main = Robolectric.buildActivity(JobSnifferMain.class).setup().get();
		((ViewPager) main.findViewById(R.id.jobSnifferPager)).setCurrentItem(4, false);
		// setCurrentItem only asks for the page; the fragment and its view appear after the main
		// looper runs, hence the wait.
		Host.runUntil(() -> page() != null && page().getView() != null);
	}

	private QuickSearchFragment page() {
		return Host.page(main, R.id.jobSnifferPager, 4);
	}

	/** Types the search, taps Search, and opens the JobSearched screen it asks for. */
	private JobSearched search(String keyword, String place) throws Exception {
		((EditText) page().getView().findViewById(R.id.filterWordId)).setText(keyword);
		((EditText) page().getView().findViewById(R.id.locationId)).setText(place);
		page().getView().findViewById(R.id.searchButton).performClick();
		// The click only records the intent; the screen it names is built by hand from that same
		// intent, so its extras carry the search.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JobSearched.class.getName(), intent.getComponent().getClassName());
		JobSearched searched = Robolectric.buildActivity(JobSearched.class, intent).setup().get();
		// Results and toasts are read only after searching turns false, since the search runs in
		// the background.
		Host.runUntil(() -> !searched.searching);
		return searched;
	}

	/**
	 * Counts rows with the ListView's adapter and takes each title from resultsAdapter at the same
	 * index; an empty list gives an empty result.
	 */
	private static List<String> titles(JobSearched searched) {
		List<String> titles = new ArrayList<String>();
		ListView list = searched.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(searched.resultsAdapter.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void listsTheMatchingPostingsAndOpensOne() throws Exception {
		JobSearched searched = search("java developer", "New York");
		assertEquals(Collections.singletonList("Java Developer"), titles(searched));

		ListView list = searched.listView;
		// getView makes the row afresh; clicking it is expected to start OpenWebPage with the
		// job's link as the url extra.
		list.getAdapter().getView(0, null, list).performClick();
		Intent web = shadowOf(searched).getNextStartedActivity();
		assertEquals(OpenWebPage.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.indeed.com/viewjob?jk=us-1001", web.getStringExtra("url"));
		OpenWebPage page = Robolectric.buildActivity(OpenWebPage.class, web).setup().get();
		assertEquals("http://www.indeed.com/viewjob?jk=us-1001",
				shadowOf((WebView) page.findViewById(R.id.webkit)).getLastLoadedUrl());
	}

	@Test
	public void searchWithoutPlaceTakesEveryPlace() throws Exception {
		// An empty place matches every place, so all three java developer postings come back, in
		// this order.
		assertEquals(List.of("Java Developer", "Senior Java Developer", "Java Developer Intern"),
				titles(search("java developer", "")));
	}

	@Test
	public void noMatchShowsNoJobs() throws Exception {
		JobSearched searched = search("astronaut", "");
		assertEquals(0, titles(searched).size());
		assertEquals(main.getString(R.string.noJobs), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableFeedShowsInternetProblem() throws Exception {
		// Opening and closing a server socket yields a local port that nothing listens on.
		// Pointing the proxy there makes the feed request fail to connect. The next test's setup
		// sets the port again through useFeedServer.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		JobSearched searched = search("java", "");
		assertEquals(0, titles(searched).size());
		assertEquals(main.getString(R.string.internetProblem), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedCountryIsShownAndSearched() throws Exception {
		shadowOf(main).clickMenuItem(R.id.changecountry);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangeCountry.class.getName(), pick.getComponent().getClassName());
		ChangeCountry countries = Robolectric.buildActivity(ChangeCountry.class, pick).setup().get();
		GridView grid = (GridView) countries.findViewById(R.id.flagGrid);
		// Grid position 14 is the one this test expects to return FR, so it depends on the order
		// of the country list.
		int france = 14;
		// performItemClick needs a view for the item, so the adapter's view for that position is
		// made first.
		grid.performItemClick(grid.getAdapter().getView(france, null, grid), france, 0);
		assertTrue(countries.isFinishing());
		Intent result = shadowOf(countries).getResultIntent();
		assertEquals("FR", result.getStringExtra("countryId"));
		// The result is handed to the main activity as if ChangeCountry had returned, which must
		// update the quick search page.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);

		// The expected name is France as the default locale names it.
		assertEquals(new Locale("en", "FR").getDisplayCountry(),
				((TextView) page().getView().findViewById(R.id.countryId)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.jobSnifferPager);
		pager.setCurrentItem(0, false); // the page's view is dropped, then made again
		Host.settle();
		pager.setCurrentItem(4, false);
		Host.settle();
		// The view was rebuilt, so this second check shows that the pick outlives the page's view.
		assertEquals(new Locale("en", "FR").getDisplayCountry(),
				((TextView) page().getView().findViewById(R.id.countryId)).getText().toString());
		// With FR picked, the search for java is expected to return both postings of that country.
		assertEquals(List.of("Développeur Java", "Java Developer"), titles(search("java", "")));
	}

	@Test
	public void locationButtonFillsPlaceAndCountry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The location button is expected to read this network fix. The geocoder ignores the
		// coordinates and returns the Madrid address set below.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4168);
		here.setLongitude(-3.7038);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address address = new Address(Locale.getDefault());
		address.setLocality("Madrid");
		address.setCountryName("Spain");
		address.setCountryCode("ES");
		Host.DeviceGeocoder.addresses = Collections.singletonList(address);

		page().getView().findViewById(R.id.locationButton).performClick();
		// The test treats the button being shown again as the end of the lookup.
		Host.runUntil(() -> page().getView().findViewById(R.id.locationButton).isShown());
		assertEquals("Madrid", ((EditText) page().getView().findViewById(R.id.locationId)).getText().toString());
		assertEquals("Spain", ((TextView) page().getView().findViewById(R.id.countryId)).getText().toString());
		// Madrid with the geocoded country ES gives only the Spanish posting.
		assertEquals(List.of("Desarrollador Java"), titles(search("java", "Madrid")));
		// No toast at all is expected, so neither the lookup nor the search reported a problem.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
