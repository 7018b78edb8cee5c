/*
 * Handles the negative button of the filter delete confirmation by cancelling the dialog, leaving
 * the selected filters as they are.
 */
package com.ixnoNor.jobSniffer;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final FollowingsFragment fragment;
	CancelDeleteListener(FollowingsFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
