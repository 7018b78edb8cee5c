/*
 * Checks the job details screen against jobs fetched from the local feed server. Before each test,
 * a following for "java developer" is added and its jobs fetched through Host. open then builds
 * JobInformation for one job id and lets its pages settle. The tests expect three pages (web,
 * data, map) for a job with a location and two pages for one without. For an id not in the
 * database, they expect a toast and the screen finishing. A note typed on the data page is
 * expected in the database once the screen stops.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.utils.JobDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {

	@Before
	public void followJavaDevelopers() throws Exception {
		// The feed must be routed before follow runs, because follow fetches the following's jobs
		// at once, and us-1001 and us-1002 have to be in the database before the screen asks for
		// them.
		Host.useFeedServer();
		Host.follow("java developer", "", 0);
	}

	private static ActivityController<JobInformation> open(String jobId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobInformation.class).putExtra("id", jobId);
		// setup runs create, start and resume; settle then gives the pager time to add its
		// fragments, which Host.page finds only by their pager tag once they exist.
		ActivityController<JobInformation> controller = Robolectric.buildActivity(JobInformation.class, intent).setup();
		Host.settle();
		return controller;
	}

	@Test
	public void showsThePageTheNotesAndTheMapOfALocatedJob() throws Exception {
		ActivityController<JobInformation> controller = open("us-1001");
		JobInformation info = controller.get();
		assertEquals(3, ((ViewPager) info.findViewById(R.id.jobPager)).getAdapter().getCount());

		JobWebFragment web = Host.page(info, R.id.jobPager, 0);
		assertEquals("http://www.indeed.com/viewjob?jk=us-1001",
				shadowOf((WebView) web.getView().findViewById(R.id.webkit)).getLastLoadedUrl());

		JobDataFragment data = Host.page(info, R.id.jobPager, 1);
		assertEquals("Java Developer", ((TextView) data.getView().findViewById(R.id.jobTitleId)).getText().toString());
		((EditText) data.getView().findViewById(R.id.comments)).setText("Call on Monday");

		JobMapFragment map = Host.page(info, R.id.jobPager, 2);
		assertEquals("Marker at 40.7128, -74.006\nCamera at 40.7128, -74.006, zoom 15.0",
				((TextView) map.getView().findViewById(R.id.jobMap)).getText().toString());

		// The note is expected to be saved as the screen pauses or stops, so the database is
		// opened only after that, and it is closed again so the next test starts free.
		controller.pause().stop();
		JobDatabase database = new JobDatabase(info);
		database.openDatabase();
		assertEquals("Call on Monday", database.getJob("us-1001").getNote());
		database.close();
	}

	@Test
	public void aJobWithoutLocationHasNoMapPage() throws Exception {
		assertEquals(2, ((ViewPager) open("us-1002").get().findViewById(R.id.jobPager)).getAdapter().getCount());
	}

	@Test
	public void aJobThatIsGoneSaysSoAndCloses() throws Exception {
		JobInformation info = open("us-9999").get();
		assertEquals(info.getString(R.string.job_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(info.isFinishing());
	}
}
