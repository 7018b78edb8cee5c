/*
 * Tests the follow-ups list on the main pager's first page, the job list opened from a following,
 * marking jobs read, sharing and deleting checked jobs, and favourites on the third page. Jobs
 * come from a local feed server through Host, and the test keeps its own open JobDatabase for
 * direct SQL checks. Helpers open the main screen at a page and keep its controller, so tests can
 * destroy or recreate the activity and then check what stays. Rows are read after a real measure
 * and layout, and asynchronous loads are waited for with Host.runUntil.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.utils.JobDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowUpsTest {
	private Application app;
	private JobDatabase database;
	private ActivityController<JobSnifferMain> controller;
	private JobSnifferMain main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.useFeedServer();
		// getPendingJobIds is reached statically, so it is emptied to keep ids from an earlier
		// test out of this one.
		JobSnifferMain.getPendingJobIds().clear();
		database = new JobDatabase(app);
		database.openDatabase();
	}

	@After
	public void closeDatabase() {
		database.close();
	}

	/**
	 * Keeps the controller so tests can drive the lifecycle, such as destroy or recreate, of the
	 * same main screen.
	 */
	private void openMainAt(int page) throws Exception {
		controller = Host.openMainAt(page);
		main = controller.get();
	}

	private ListView list(android.support.v4.app.Fragment fragment, int listId) {
		// The fragment must already have its view, so the page has to have been created, for
		// example by Host.settle after paging.
		return (ListView) fragment.getView().findViewById(listId);
	}

	private ListView followUps() {
		return list(Host.page(main, R.id.jobSnifferPager, 0), R.id.followupsListId);
	}

	/** The row as the list shows it. */
	private static View row(ListView list, int position) {
		// Measuring at exactly 480 × 800 and laying out makes the ListView create its child views;
		// getChildAt counts from the first visible row, so this works only for rows that fit the
		// 800 pixels with the list at its top.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private static List<String> titles(ListView list) {
		// Titles in adapter order, read from the laid-out rows as the user would see them.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(list, i).findViewById(R.id.jobItemTitle)).getText().toString());
		}
		return titles;
	}

	private int count(String sql) {
		// Runs on the test's own database, which start opened and closeDatabase closes.
		Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void firstVisitOpensAddFollowingOnceAndRefreshNeedsAFollowing() throws Exception {
		openMainAt(0);
		// On a first visit with no followings, the main screen opens AddFollowing at once; refresh
		// then shows the insertFollowing toast and starts no fetch service.
		assertEquals(AddFollowing.class.getName(), Host.lastStarted(main).getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.refresh);
		assertEquals(main.getString(R.string.insertFollowing), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedService());

		// After the screen is destroyed and opened again, nothing is started, so the first-visit
		// prompt is shown only once and the fact outlives the activity.
		controller.pause().stop().destroy();
		openMainAt(0);
		assertEquals(null, Host.lastStarted(main));
	}

	@Test
	public void refreshFetchesEveryFollowingNewestFirstWithProgress() throws Exception {
		Host.follow("java architect", "", 0);
		Host.follow("java developer", "New York", 1);
		// Removes two jobs, then empties the deleted table so that earlier deletions do not hold
		// back the refetch below.
		database.deleteJobs(new ArrayList<String>(List.of("us-1004", "us-1001")));
		database.getWritableDatabase().execSQL("delete from deleted");
		openMainAt(0);
		View progress = Host.page(main, R.id.jobSnifferPager, 0).getView().findViewById(R.id.progressBarFollowups);

		// A NEW_JOBS broadcast with start=true shows the page's progress bar and hides the list
		// until a fetch ends.
		app.sendBroadcast(new Intent("NEW_JOBS").putExtra("start", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, followUps().getVisibility());

		shadowOf(main).clickMenuItem(R.id.refresh);
		Intent refresh = shadowOf(app).getNextStartedService();
		// The refresh request carries filterId -1, not one following's id, and fetching it fills
		// both followings' jobs.
		assertEquals(-1, refresh.getLongExtra("filterId", 0));
		Host.fetch(refresh);
		Host.runUntil(() -> progress.getVisibility() == View.GONE && followUps().getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, followUps().getVisibility());
		// Newest first: the developer job appears above the architect job.
		assertEquals(List.of("Java Developer", "Java Architect"), titles(followUps()));
	}

	@Test
	public void oneFollowingsJobsShowUnreadFirstAndAreMarkedReadWhenMainCloses() throws Exception {
		long filterId = Host.follow("java developer", "", 0);
		// us-1001 is marked read in advance, so this following has one new job, which its row
		// shows as "1 new jobs".
		database.markAsRead(new ArrayList<String>(List.of("us-1001")));
		openMainAt(1);
		ListView followings = list(Host.page(main, R.id.jobSnifferPager, 1), R.id.followingsListId);
		Host.runUntil(() -> followings.getAdapter().getCount() == 1);
		View following = row(followings, 0);
		assertEquals("1 new jobs", ((TextView) following.findViewById(R.id.filterItemNewJobs)).getText().toString());
		following.performClick();
		Intent open = Host.lastStarted(main);
		assertEquals(filterId, open.getLongExtra("filterId", -1));

		// Builds the job list screen from the very intent the row click started, so the filterId
		// extra is what selects the following.
		FollowingsActivity jobs = Robolectric.buildActivity(FollowingsActivity.class, open).setup().get();
		FollowUpJobsFragment fragment = (FollowUpJobsFragment) jobs.getSupportFragmentManager()
				.findFragmentById(R.id.followUpJobsFragment);
		ListView list = list(fragment, R.id.followupsListId);
		Host.runUntil(() -> list.getAdapter().getCount() == 2);
		// The unread "Senior Java Developer" comes before the read us-1001; unread rows use a bold
		// title and the jobBorderSelected stroke, read rows the default typeface and the jobBorder
		// stroke.
		assertEquals(List.of("Senior Java Developer", "Java Developer"), titles(list));
		View unread = row(list, 0);
		assertEquals(Typeface.DEFAULT_BOLD, ((TextView) unread.findViewById(R.id.jobItemTitle)).getTypeface());
		assertEquals(app.getResources().getColor(R.color.jobBorderSelected),
				shadowOf((GradientDrawable) unread.getBackground()).getStrokeColor());
		View read = row(list, 1);
		assertEquals(Typeface.DEFAULT, ((TextView) read.findViewById(R.id.jobItemTitle)).getTypeface());
		assertEquals(app.getResources().getColor(R.color.jobBorder),
				shadowOf((GradientDrawable) read.getBackground()).getStrokeColor());

		assertEquals(1, count("select _id from jobs where new = 1"));
		// One job is still new before the main screen closes and none are after, so viewing jobs
		// marks them read only when main is destroyed.
		controller.pause().stop().destroy();
		assertEquals(0, count("select _id from jobs where new = 1"));
	}

	@Test
	public void checkedJobsAreSharedOrDeletedAndStayDeleted() throws Exception {
		long architect = Host.follow("java architect", "", 1);
		long filterId = Host.follow("java developer", "", 0);
		openMainAt(0);
		Host.runUntil(() -> followUps().getAdapter().getCount() == 3);
		// With nothing checked, share shows the selectOneJob toast and delete removes nothing, as
		// the unchanged count of 3 shows.
		shadowOf(main).clickMenuItem(R.id.sharejob);
		assertEquals(main.getString(R.string.selectOneJob), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.deletejob);
		assertEquals(3, count("select _id from jobs"));

		// Checks the first row through its color area; the share then goes through a chooser
		// wrapping a message/rfc822 intent whose text links the job's viewjob URL under the job
		// title.
		row(followUps(), 0).findViewById(R.id.clickItemColor).performClick();
		shadowOf(main).clickMenuItem(R.id.sharejob);
		Intent chooser = Host.lastStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		assertEquals("http://www.indeed.com/viewjob?jk=us-1001", link.getURL());
		assertEquals("Java Developer", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

		// After recreating, two rows are checked and deleted; each deletion is stored in the
		// deleted table as a job-and-filter pair, here us-1001 with the developer and us-1004 with
		// the architect.
		controller.recreate(); // the screen turns; the page keeps its instance
		main = controller.get();
		Host.runUntil(() -> followUps().getAdapter().getCount() == 3);
		row(followUps(), 0).findViewById(R.id.clickItemColor).performClick();
		row(followUps(), 1).findViewById(R.id.clickItemColor).performClick(); // the architect's, stored first
		shadowOf(main).clickMenuItem(R.id.deletejob);
		Host.runUntil(() -> followUps().getAdapter().getCount() == 1);
		assertEquals(1, count("select _id from deleted where job = 'us-1001' and filter = " + filterId));
		assertEquals(1, count("select _id from deleted where job = 'us-1004' and filter = " + architect));
		// Fetching the developer again shows only "Senior Java Developer", so a deleted job is not
		// added back by a later fetch.
		Host.fetch(new Intent(app, com.ixnoNor.jobSniffer.services.JobSnifferDBService.class)
				.putExtra("filterId", filterId));
		assertEquals(List.of("Senior Java Developer"), titles(followUps()));
	}

	@Test
	public void longPressTogglesAFavouriteShownOnTheCoolPage() throws Exception {
		Host.follow("java developer", "", 0);
		openMainAt(0);
		Host.runUntil(() -> followUps().getAdapter().getCount() == 2);
		// A long press marks the job as a favourite, shown by the coolImage on its row and by a
		// single row on the third page.
		row(followUps(), 0).performLongClick();
		Host.runUntil(() -> row(followUps(), 0).findViewById(R.id.coolImage).getVisibility() == View.VISIBLE);

		((ViewPager) main.findViewById(R.id.jobSnifferPager)).setCurrentItem(2, false);
		Host.settle();
		ListView cools = list(Host.page(main, R.id.jobSnifferPager, 2), R.id.coolListId);
		Host.runUntil(() -> cools.getAdapter().getCount() == 1);
		View cool = row(cools, 0);
		assertEquals("Java Developer", ((TextView) cool.findViewById(R.id.jobItemTitle)).getText().toString());
		assertEquals(View.VISIBLE, cool.findViewById(R.id.coolImage).getVisibility());
		cool.performClick();
		Intent open = Host.lastStarted(main);
		assertEquals(JobInformation.class.getName(), open.getComponent().getClassName());
		// Clicking a favourite opens JobInformation with the job's id in the "id" extra.
		assertEquals("us-1001", open.getStringExtra("id"));

		controller.recreate(); // the screen turns; the page keeps its instance
		main = controller.get();
		ListView turned = list(Host.page(main, R.id.jobSnifferPager, 2), R.id.coolListId);
		Host.runUntil(() -> turned.getAdapter().getCount() == 1);
		// A long press on the favourites page after recreating toggles the favourite off, emptying
		// that list.
		row(turned, 0).performLongClick();
		Host.runUntil(() -> turned.getAdapter().getCount() == 0);
	}
}
