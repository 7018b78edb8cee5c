/*
 * Hosts the follow-up jobs screen with an ad banner and serves it as a JobDataProvider. The filter
 * id comes from the launching intent, with -1 when absent. The database is opened on first request
 * and closed in onDestroy only if it was opened.
 */
package com.ixnoNor.jobSniffer;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixnoNor.jobSniffer.utils.JobDatabase;

public class FollowingsActivity extends com.actionbarsherlock.app.SherlockFragmentActivity implements JobDataProvider{

	private long filterId;
	private JobDatabase database;
	private AdView adView;
	private AdRequest adRequest;

	/**
	 * Opened on first call; repeat calls return the same open instance until onDestroy closes it.
	 */
	@Override
	public JobDatabase getDatabase() {
		if (database == null) {
			database = new JobDatabase(this);
			database.openDatabase();
		}
		return database;
	}

	@Override
	public void refreshJobCounts() {}

	@Override
	public long getFilterId() {
		return filterId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because restoring fragments there can call getFilterId.
		filterId = getIntent().getLongExtra("filterId", -1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followups_activity);
		// Build ad request
		adRequest = new AdRequest.Builder().build();
		adView = (AdView) findViewById(R.id.ad);
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			database.close();
		}
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
}
