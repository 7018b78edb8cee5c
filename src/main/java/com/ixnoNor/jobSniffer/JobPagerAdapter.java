/*
 * Supplies the job detail pages. Position 0 is the web page, 1 is the job data and 2 is the map.
 * The map page only exists when the job has a location, and getCount, getItem and the titles all
 * follow that same order.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixnoNor.jobSniffer.utils.Job;

/**
 * Pager adapter for the job pages; the map page is only shown when the job has a location
 *
 */
public class JobPagerAdapter extends FragmentPagerAdapter {
  private FragmentManager fragmentManager;
  private Context context;
  private boolean hasLocation;

  public JobPagerAdapter(Context context, FragmentManager fm, Job job) {
    super(fm);
    this.fragmentManager = fm;
    this.context = context;
    // A null job, or latitude and longitude both zero, counts as having no location, so a point at
    // exactly 0,0 gets no map page.
    if (job == null || (job.getLatitude() == 0 && job.getLongitude() == 0)) {
      hasLocation = false;
    } else {
      hasLocation = true;
    }
  }

  @Override
  public Fragment getItem(int position) {
    if (position == 0) {
      return JobWebFragment.newInstance(position);
    } else if (position == 1) {
      return JobDataFragment.newInstance(position);
    } else {
      return JobMapFragment.newInstance(position);
    }
  }

  @Override
  public int getCount() {
    if (hasLocation) {
      return 3;
    } else {
      return 2;
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return getTitleAt(position);
  }

  public String getTitleAt(int position) {
    if (position == 0) {
      return JobWebFragment.getTitle(context);
    } else if (position == 1) {
      return JobDataFragment.getTitle(context);
    } else {
      return JobMapFragment.getTitle(context);
    }
  }
}
