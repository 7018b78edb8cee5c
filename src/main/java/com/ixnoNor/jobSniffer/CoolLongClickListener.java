package com.ixnoNor.jobSniffer;

import android.view.View;

import com.ixnoNor.jobSniffer.utils.JobDatabase;

/**
 * Long press flips the favorite flag of one row, identified by its database row id.
 */
class CoolLongClickListener implements View.OnLongClickListener {
	private final JobDatabase store;
	private final long jobId;
	final CoolJobsAdapter adapter;
	CoolLongClickListener(CoolJobsAdapter adapter, JobDatabase database, long jobId){
		this.adapter=adapter;
		this.store = database;
		this.jobId = jobId;
	}
	@Override
	public boolean onLongClick(View paramView) {
		store.toggleFavorite(jobId);
		// Returning false leaves the event unconsumed, so the view's normal click can still fire
		// after the long press.
		return false;
	}
}
