/*
 * Covers the statistics page, the help menu, ad banners, and opening a database made at version
 * 19. The statistics tests read page 3 of the main pager: every TextView's text under the
 * statistics layout in view order, plus the pie chart's values and colours. The help test walks
 * the pages and checks the asset file each help click asks for, then repeats one click under a
 * Spanish default locale, which restoreLocale undoes after each test.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.htmlviewer.HtmlFragment;
import com.ixnoNor.jobSniffer.htmlviewer.SimpleContentActivity;
import com.ixnoNor.jobSniffer.utils.PieChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatisticsHelpAdsTest {
	/**
	 * Captured when the class loads, before any test changes the default locale.
	 */
	private static final Locale DEFAULT = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(DEFAULT);
	}

	/**
	 * Walks the tree depth first, adding the text of each TextView in child order. A TextView is
	 * not searched further, and views of other kinds add nothing themselves.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	@Test
	public void statisticsShowEachFollowingsShareAndTheTotal() throws Exception {
		Host.useFeedServer();
		Host.follow("java developer", "", 0);
		Host.follow("delivery driver", "Denver", 1);
		Host.follow("registered nurse", "", 0);
		ActivityController<JobSnifferMain> controller = Host.openMainAt(3);
		View page = Host.page(controller.get(), R.id.jobSnifferPager, 3).getView();
		// Each share is that following's jobs over the total, rounded to two decimals: 3, 24 and 1
		// of 28 give 10.71%, 85.71% and 3.57%. An empty place shows as Anywhere.
		List<String> shown = List.of("Java Developer in Anywhere", "10.71%", "Delivery Driver in Denver", "85.71%",
				"Registered Nurse in Anywhere", "3.57%", "Total jobs: 28");
		assertEquals(shown, texts(page.findViewById(R.id.statisticsLayoutId), new ArrayList<String>()));
		PieChartView pie = (PieChartView) page.findViewById(R.id.pieChartId);
		// Only two slices: 4 equals the 3 + 1 jobs of the two followings with colour 0, and 24
		// those of colour 1. The first slice is expected to be green.
		assertEquals(List.of(4f, 24f), pie.getValues());
		assertEquals(page.getResources().getColor(R.color.green), (int) pie.getColors().get(0));

		controller.recreate(); // the screen turns; the page keeps its instance
		Host.settle();
		// recreate builds a new activity, so the page is looked up again from it.
		page = Host.page(controller.get(), R.id.jobSnifferPager, 3).getView();
		assertEquals(shown, texts(page.findViewById(R.id.statisticsLayoutId), new ArrayList<String>()));
	}

	@Test
	public void anInstallFromBeforeVersion20KeepsItsFollowingsAndTheirColours() throws Exception {
		// Builds a version 19 database by hand, whose filters table has no colour column, so
		// opening it makes the app upgrade it.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("JobsDatabase.db", 0, null);
		old.execSQL("create table filters (_id integer primary key autoincrement, name text, word text, place text, country text)");
		old.execSQL("create table jobs (_id integer primary key autoincrement, jobId text, title text, link text, date integer,"
				+ " filter integer, new integer, latitud integer, longitud integer, comments text, favorite integer)");
		old.execSQL("create table deleted (_id integer primary key autoincrement, job text, filter integer)");
		old.execSQL("insert into filters (name, word, place, country) values ('', 'java developer', '', 'US'),"
				+ " ('', 'registered nurse', 'Boston', 'US')");
		old.execSQL("insert into jobs (jobId, title, link, date, filter, new, favorite) values"
				+ " ('us-1001', 'Java Developer', 'http://www.indeed.com/viewjob?jk=us-1001', 0, 1, 1, 0),"
				+ " ('us-1002', 'Senior Java Developer', 'http://www.indeed.com/viewjob?jk=us-1002', 0, 1, 1, 0),"
				+ " ('us-3001', 'Registered Nurse', 'http://www.indeed.com/viewjob?jk=us-3001', 0, 2, 0, 1)");
		old.setVersion(19);
		old.close();
		View page = Host.page(Host.openMainAt(3).get(), R.id.jobSnifferPager, 3).getView();
		// Two of the three jobs belong to filter 1: 2/3 gives 66.67% and 1/3 gives 33.33%.
		assertEquals(List.of("Java Developer in Anywhere", "66.67%", "Registered Nurse in Boston", "33.33%", "Total jobs: 3"),
				texts(page.findViewById(R.id.statisticsLayoutId), new ArrayList<String>()));
		PieChartView pie = (PieChartView) page.findViewById(R.id.pieChartId);
		// After the upgrade, the two followings are expected to get green, then red, in filter
		// order.
		assertEquals(List.of(page.getResources().getColor(R.color.green), page.getResources().getColor(R.color.red)),
				pie.getColors());
	}

	@Test
	public void helpOpensEachPagesFileInTheUsersLanguage() throws Exception {
		// One help file per pager position, in page order.
		String[] files = { "help_follow_up", "help_following", "help_cool", "help_statistics", "help_quicksearch" };
		JobSnifferMain main = Host.openMainAt(0).get();
		// Drops whatever openMainAt started, so the first lastStarted in the loop sees only the
		// help intent.
		Host.lastStarted(main);
		for (int page = 0; page < files.length; page++) {
			((ViewPager) main.findViewById(R.id.jobSnifferPager)).setCurrentItem(page, false);
			Host.settle();
			shadowOf(main).clickMenuItem(R.id.help);
			Intent help = Host.lastStarted(main);
			assertEquals(SimpleContentActivity.class.getName(), help.getComponent().getClassName());
			assertEquals("file:///android_asset/" + files[page] + ".html", help.getStringExtra("file"));
		}
		// The pager is still on page 4, so under a Spanish default the quick search file gains the
		// _es suffix.
		Locale.setDefault(new Locale("es", "ES"));
		shadowOf(main).clickMenuItem(R.id.help);
		Intent help = Host.lastStarted(main);
		assertEquals("file:///android_asset/help_quicksearch_es.html", help.getStringExtra("file"));

		SimpleContentActivity content = Robolectric.buildActivity(SimpleContentActivity.class, help).setup().get();
		// The help activity is expected to place an HtmlFragment in the content frame and load the
		// given file into its WebView.
		HtmlFragment fragment = (HtmlFragment) content.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("file:///android_asset/help_quicksearch_es.html",
				shadowOf(fragment.getWebView()).getLastLoadedUrl());
		assertTrue(content.getAssets().list("").length >= 10);
	}

	@Test
	public void screensHoldABannerAndBackStillCloses() throws Exception {
		// Both screens must hold the view with id ad, and back must still finish the main
		// activity.
		JobSnifferMain main = Host.openMainAt(0).get();
		assertNotNull(main.findViewById(R.id.ad));
		FollowingsActivity followings = Robolectric.buildActivity(FollowingsActivity.class).setup().get();
		assertNotNull(followings.findViewById(R.id.ad));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
