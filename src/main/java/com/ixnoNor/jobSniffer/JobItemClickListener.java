/*
 * Opens a clicked job row in the OpenWebPage activity. The URL comes from the view's tag, which
 * JobListAdapter.getView sets on every row, and is passed as the "url" extra.
 */
package com.ixnoNor.jobSniffer;

import android.content.Intent;
import android.view.View;

/**
 * Handler for JobItems clicks
 *
 */
class JobItemClickListener implements View.OnClickListener {
  final JobListAdapter adapter;

  JobItemClickListener(JobListAdapter jobsAdapter) {
    adapter = jobsAdapter;
  }

  @Override
  public void onClick(View view) {
    String url = (String) view.getTag();
    Intent webIntent = new Intent(adapter.context, OpenWebPage.class);
    webIntent.putExtra("url", url);
    adapter.context.startActivity(webIntent);
  }
}
