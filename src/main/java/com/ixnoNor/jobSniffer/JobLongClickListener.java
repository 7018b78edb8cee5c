/*
 * Long-pressing a follow-up job row passes its row id to the database's toggleFavorite. Returning
 * false leaves the long click unconsumed by this listener.
 */
package com.ixnoNor.jobSniffer;

import android.view.View;

import com.ixnoNor.jobSniffer.utils.JobDatabase;

class JobLongClickListener implements View.OnLongClickListener {
	private final JobDatabase store;
	private final long rowId;
	final FollowUpJobsAdapter adapter;
	JobLongClickListener(FollowUpJobsAdapter adapter, JobDatabase database, long rowId){
		this.adapter=adapter;
		this.store = database;
		this.rowId = rowId;
	}
	@Override
	public boolean onLongClick(View view) {
		store.toggleFavorite(rowId);
		return false;
	}
}
