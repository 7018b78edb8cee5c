/*
 * A bound service that starts a JobFeedTask to search jobs for one keyword, location and country.
 * It keeps the listener the results go to. The encoded search terms and the caller's list are
 * stored in package-visible fields before the task is built with this service. Unbinding stops the
 * service.
 */
package com.ixnoNor.jobSniffer.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixnoNor.jobSniffer.utils.Job;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Job sniffer service. Bound service that searches jobs for a filter
 * and keeps a listener to report them to
 *
 */
public class JobSnifferService extends Service {
  private final IBinder binder = new ServiceBinder(this);
  JobsListener listener;
  private JobFeedTask refreshTask = null;
  ArrayList<Job> jobs;
  String keyword;
  String location;
  String country;
  boolean loadFailed;

  public void setListener(JobsListener targetListener) {
    this.listener = targetListener;
  }

  /**
   * Starts an async task to search for jobs for a provided filter
   */
  public void refreshJobs(ArrayList<Job> currentEmptyJobs, String
    filterKeyword, String filterLocation, String filterCountry) {
    Log.i("JS", "refreshJobs");
    // The caller's list object itself is stored, not a copy.
    this.jobs = currentEmptyJobs;
    try {
      // Keyword and location are URL-encoded in UTF-8, so "java developer" becomes
      // "java+developer"; if the encoding is unavailable, the raw text is kept. The country is
      // stored as given.
      keyword = URLEncoder.encode(filterKeyword, "UTF-8");
      location = URLEncoder.encode(filterLocation, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      keyword = filterKeyword;
      location = filterLocation;
      e.printStackTrace();
    }
    this.country = filterCountry;
    // Each call creates and starts a new task; an earlier task is not cancelled.
    refreshTask = new JobFeedTask(this);
    refreshTask.execute((Void[]) null);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Stops the service when its client unbinds, so it lives only while a client is bound.
    stopSelf();
    return super.onUnbind(intent);
  }


}
