/*
 * Callback for a finished load; receives null when loading failed.
 */
package com.ixnoNor.jobSniffer.services;

import java.util.ArrayList;

import com.ixnoNor.jobSniffer.utils.Job;

public abstract class JobsListener {

	public abstract void onJobsLoaded(ArrayList<Job> jobs);
}
