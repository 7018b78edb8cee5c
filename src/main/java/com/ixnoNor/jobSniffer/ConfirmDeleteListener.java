/*
 * Handles the positive button of the filter delete confirmation by asking the owning fragment to
 * delete its selected filters.
 */
package com.ixnoNor.jobSniffer;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
	final FollowingsFragment fragment;
	ConfirmDeleteListener(FollowingsFragment fragment){
		this.fragment=fragment;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		fragment.deleteSelected();
	}
}
