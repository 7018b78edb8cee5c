/*
 * Builds the main activity with no feed server or service set up, and checks that its pager
 * adapter offers five pages with these titles, in this order.
 */
package com.ixnoNor.jobSniffer;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobSnifferMainTest {

	@Test
	public void opensWithItsFivePages() {
		JobSnifferMain main = Robolectric.buildActivity(JobSnifferMain.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.jobSnifferPager);
		MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
		assertEquals(5, adapter.getCount());
		// Index i in this array is the pager position whose title must match.
		String[] titles = { "Follow-ups", "Followings", "Cool jobs", "Statistics", "Quick search" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], adapter.getPageTitle(i).toString());
		}
	}
}
