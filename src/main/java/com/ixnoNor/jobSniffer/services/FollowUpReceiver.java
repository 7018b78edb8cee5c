package com.ixnoNor.jobSniffer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnoNor.jobSniffer.FollowUpJobsFragment;

/**
 * Broadcast receiver to toggle the loading state of the Follow up Fragment
 * according to the "start" extra.
 */
public class FollowUpReceiver extends BroadcastReceiver {

    private FollowUpJobsFragment fragment;

    public FollowUpReceiver(FollowUpJobsFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	// A missing "start" extra counts as false and hides the loading indicator.
	if (intent.getBooleanExtra("start", false)) {
	    fragment.showLoading();
	}
	else {
	    fragment.hideLoading();
	}
    }  
}
