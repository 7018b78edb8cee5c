/*
 * Handles the end of a bound job search. It clears the activity's searching flag, unbinds the
 * search service, hides the progress bar and shows the list. It then stores the jobs and refreshes
 * the adapter, with a toast when none were found.
 */
package com.ixnoNor.jobSniffer;

import android.view.View;
import android.widget.Toast;

import com.ixnoNor.jobSniffer.services.JobsListener;
import com.ixnoNor.jobSniffer.utils.Job;

import java.util.ArrayList;

/**
 * Receives the jobs fetched by the service job
 *
 */

class JobSearchedCallback extends JobsListener {

  final JobSearched activity;

  JobSearchedCallback(JobSearched activity) {
    this.activity = activity;
  }

  @Override
  public void onJobsLoaded(ArrayList<Job> jobs) {
    activity.searching = false;
    activity.unbindService(activity.serviceConnection);
    activity.progressBar.setVisibility(View.GONE);
    activity.listView.setVisibility(View.VISIBLE);
    // A null list keeps the previous results and shows no toast, but the screen still leaves the
    // searching state above.
    if (jobs != null) {
      activity.results = jobs;
      activity.resultsAdapter.notifyDataSetChanged();
      if (activity.results.size() == 0) {
        Toast.makeText(activity, activity.getString(R.string.noJobs),
          Toast.LENGTH_LONG).show();
      }
    }
  }
}
