/*
 * Runs a one-off job search by binding JobSnifferService and lists the results through
 * JobListAdapter over the results list. Keyword, location and country come from the launching
 * intent. The service connection and the listener are separate objects built with this activity,
 * and the package-visible fields let them reach the list, progress bar and searching flag.
 */
package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixnoNor.jobSniffer.services.JobSnifferService;
import com.ixnoNor.jobSniffer.services.JobsListener;
import com.ixnoNor.jobSniffer.utils.Job;

import java.util.ArrayList;

public class JobSearched extends Activity{
	ListView listView;
	ProgressBar progressBar;
	private AdView adView;
	JobListAdapter resultsAdapter;
	ArrayList<Job> results = new ArrayList<Job>();
	//userparams
	String keyword, location,country;
	boolean searching;
	
	public JobsListener serviceCallback = new JobSearchedCallback(this);
	ServiceConnection serviceConnection = new JobSearchedServiceConnection(this);
	
	/**
	 * Only binds the service; the parameters are not passed here, and the connection and callback
	 * objects hold this activity until the search ends or onDestroy unbinds it.
	 */
	private void startSearch(String keyword, String location, String country){
		searching = true;
		Intent intent = new Intent(this, JobSnifferService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running; serviceConnection
		// receives the binder once the bind completes.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	public void onBackPressed() {
		// While searching is true the back key is ignored and the activity stays open.
		if(!searching){
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_search);
		adView = (AdView)findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		listView = (ListView)findViewById(R.id.quickSearchListId);
		progressBar = (ProgressBar)findViewById(R.id.progressBarQuickSearch);
		resultsAdapter = new JobListAdapter(this, R.layout.job_item_simple, results);
		listView.setAdapter(resultsAdapter);
		// Any missing extra leaves its field null.
		keyword = getIntent().getStringExtra("key");
		location = getIntent().getStringExtra("location");
		country = getIntent().getStringExtra("country");
		startSearch(keyword,location,country);
	}

	@Override
	protected void onDestroy() {
		// JobSearchedCallback has already unbound once the search finished, and a second unbind
		// throws.
		if (searching) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}
}
