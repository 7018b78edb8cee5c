/*
 * Hosts the main five-page pager and the banner and interstitial ads, and owns the job database
 * its fragments use. The database opens lazily in getDatabase and closes in onDestroy, after the
 * job ids collected in a static list are marked read. onResume recomputes the per-filter new-job
 * counts and notifies observers of the followings URI.
 */
package com.ixnoNor.jobSniffer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class JobSnifferMain extends com.actionbarsherlock.app.SherlockFragmentActivity implements JobDataProvider {
	
	/**
	 * Static, so ids added from anywhere in the process pile up until this activity is destroyed;
	 * then they are marked read and cleared.
	 */
	private static ArrayList<String> pendingJobIds = new ArrayList<String>();
	private MainPagerAdapter pagerAdapter;
	private HashMap<Long, Integer> jobCounts;
	private JobDatabase jobDatabase;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private AdRequest adRequest;
	private ViewPager viewPager;
	
	public static ArrayList<String> getPendingJobIds() {
		return pendingJobIds;
	}
	
	private android.support.v4.view.PagerAdapter createPagerAdapter() {		
		return new MainPagerAdapter(this, getSupportFragmentManager());
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.dummy, menu);             

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public JobDatabase getDatabase() {
		// Created and opened on first use. Later calls return the same instance until onDestroy
		// closes it.
		if (jobDatabase == null) {
			jobDatabase = new JobDatabase(this);
			jobDatabase.openDatabase();
		}
		return jobDatabase;
	}

	@Override
	public void refreshJobCounts() {
		// A map from filter id to its count of new jobs, read through getJobCounts. The notify
		// lets content observers on followingsUri reload with the new counts.
		jobCounts =  getDatabase().countNewJobsPerFilter();
		
		//Refresh designated view
		getContentResolver().notifyChange(JobSnifferProvider.followingsUri, null);
	}

	@Override
	public long getFilterId() {
		// The main screen is tied to no single filter, so -1 is returned.
		return -1;
	}
	
	public void loadAdvertisement() {
		AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		interstitialAd.loadAd(request);
	}
	
	public HashMap<Long, Integer> getJobCounts() {
		return jobCounts;
	}
	
	@Override
	public void onBackPressed() {
		// Math.random() is in [0,1), so the product is in [0,2) and truncates to 0 or 1, giving
		// about even odds. For example, 0.73 gives 1.46, which truncates to 1, so no ad is shown.
		boolean showAd = ((int)(Math.random() * 2)) == 0;
		if (showAd) {
			if (interstitialAd.isLoaded()) {
  		      interstitialAd.show();
  		    } 
		}
		super.onBackPressed();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		adRequest = new AdRequest.Builder().build();
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		loadAdvertisement();
		
		//Setting base activity view
		setContentView(R.layout.job_sniffer_main);
		
		viewPager = (ViewPager) findViewById(R.id.jobSnifferPager);
		pagerAdapter = (MainPagerAdapter) createPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		
		adView = (AdView)this.findViewById(R.id.ad);
	    adView.loadAd(adRequest);	
	    
	}
    
    @Override
    protected void onDestroy() {

        //Clears seen job ids		
        if (getPendingJobIds().size() > 0) {		
            // Runs before the database is closed below, since marking jobs as read needs it open.
            jobDatabase.markAsRead(getPendingJobIds());		
            getPendingJobIds().clear();		
        }
        
    	if (jobDatabase != null) {
			jobDatabase.close();
		}
    	
    	if (adView != null) {
    		adView.destroy();
    	}
    	
		super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	refreshJobCounts();
    }

	
}
