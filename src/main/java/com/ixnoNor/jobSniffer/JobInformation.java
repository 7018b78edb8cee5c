/*
 * Shows one stored job, looked up by the "id" extra, as pages in a ViewPager built from
 * JobPagerAdapter, with an ad banner. The activity owns a JobDatabase that is opened in onCreate
 * and closed in onDestroy, and exposes it and the loaded Job through getters.
 */
package com.ixnoNor.jobSniffer;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixnoNor.jobSniffer.utils.Job;
import com.ixnoNor.jobSniffer.utils.JobDatabase;

public class JobInformation extends com.actionbarsherlock.app.SherlockFragmentActivity{
	private Job job;
	private String jobId;
	private ViewPager pager;
	private AdView adView;
	private JobPagerAdapter pagerAdapter;
	private JobDatabase database;
	
	private PagerAdapter createPagerAdapter(){
		return new JobPagerAdapter(this, getSupportFragmentManager(), job);
	}
	
	public Job getJob(){
		return job;
	}
	
	public JobDatabase getDatabase() {
		return database;
	}
	
	@Override
	public void onCreate(Bundle savedInstances){
		super.onCreate(savedInstances);
		database = new JobDatabase(this);
		database.openDatabase();
		jobId = getIntent().getStringExtra("id");
		// The job is loaded before the pager adapter is created, because the adapter receives it
		// in its constructor.
		job = database.getJob(jobId);
		setContentView(R.layout.job_information);
		pager = (ViewPager) findViewById(R.id.jobPager);
		// Keeps up to three pages on each side of the current one alive, so their fragments are
		// not torn down while swiping.
		pager.setOffscreenPageLimit(3);
		pagerAdapter = (JobPagerAdapter) createPagerAdapter();
		pager.setAdapter(pagerAdapter);
		//Build ad request
		AdRequest adRequest = new AdRequest.Builder().build();
		adView = (AdView)findViewById(R.id.ad);
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		database.close();
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
}
