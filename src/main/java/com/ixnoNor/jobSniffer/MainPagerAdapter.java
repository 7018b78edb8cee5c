/*
 * Supplies the main screen's ViewPager with a new fragment for each position and with that
 * position's tab title. Each is built by the fragment class's static factory or title method,
 * using the stored context.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Page positions 0 to 4 map to follow-up, followings, cool jobs, statistics and quick search, in
 * the same order in getItem() and getTabTitle().
 */
public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	
	private Context context;
	private android.support.v4.app.FragmentManager fragmentManager;
	
	public MainPagerAdapter(Context cont, android.support.v4.app.FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
		context = cont;
	}

	@Override
	public Fragment getItem(int position) {

		// Any position other than 0 to 3, including an out-of-range one, falls through to the
		// quick search page.
		if (position == 0) { 
			return FollowUpJobsFragment.newInstance(position);
		} else if (position == 1) { 
			return FollowingsFragment.newInstance(position);
		} else if (position == 2){
			return CoolJobsFragment.newInstance(position);
		} else if (position == 3) {
			return StatisticsFragment.newInstance(position);
		} else {
			return QuickSearchFragment.newInstance(position);
		}
	}

	/**
	 * Must match the branches in getItem and getTabTitle, which cover positions 0 to 4.
	 */
	@Override
	public int getCount() {
		// Show 5 total pages.
		return 5;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {

		// Delegates so that the pager strip and direct callers of getTabTitle show the same text.
		return getTabTitle(position);
	}
	
	public String getTabTitle(int position) {
		
		if (position == 0) { 
			return FollowUpJobsFragment.getTitleText(context);
		} else if (position ==1) {
			return FollowingsFragment.getFragmentTitle(context);
		} else if (position ==2) {
			return CoolJobsFragment.getFragmentTitle(context);
		} else if (position == 3) {
			return StatisticsFragment.getTitle(context);
		} else {
			return QuickSearchFragment.getTitle(context);
		}
	}

}
