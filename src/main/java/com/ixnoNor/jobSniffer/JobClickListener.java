/*
 * Tapping a job row in the follow-up list opens JobInformation with that job's jobId string as the
 * "id" extra, started from the adapter's context.
 */
package com.ixnoNor.jobSniffer;

import android.content.Intent;
import android.view.View;

class JobClickListener implements View.OnClickListener {
	final FollowUpJobsAdapter adapter;
	private final String jobId;
	JobClickListener(FollowUpJobsAdapter adapter, String jobId){
		this.adapter=adapter;
		this.jobId = jobId;
	}
	@Override
	public void onClick(View view) {
		Intent jIntent = new Intent(adapter.context, JobInformation.class);
		jIntent.putExtra("id",
				jobId);
		adapter.context.startActivity(jIntent);
	}
}
