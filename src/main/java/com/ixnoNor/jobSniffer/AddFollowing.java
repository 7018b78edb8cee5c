/*
 * Lets the user create a tracked search (keyword, location, country) or edit an existing one. It
 * writes the result through JobSnifferProvider and schedules JobSnifferDBService with
 * AlarmManager. onCreate picks the mode from the "update" extra: update mode loads the stored
 * Filter and locks the keyword and location fields, while create mode starts from the device
 * locale's country. Frequency, job limit and country travel to AddFollowingAdvanced and back under
 * request code 1, and the color comes from the wheel. saveFilter does all the writing and then
 * finishes the activity. The static Drive service of FollowUpJobsFragment decides whether a Drive
 * sync runs and whether onDestroy closes the database.
 */
package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.services.ActivityHost;
import com.ixnoNor.jobSniffer.services.DriveSyncTask;
import com.ixnoNor.jobSniffer.services.JobSnifferDBService;
import com.ixnoNor.jobSniffer.utils.Filter;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;
import com.ixnoNor.jobSniffer.utils.JobUtils;

import kankan.wheel.widget.WheelView;

public class AddFollowing extends Activity implements View.OnClickListener,ActivityHost{
	
	private EditText wordField;
	EditText locationField;
	private Button createButton;
	private boolean isUpdate;
	private TextView showAdvancedView;
	private WheelView colorWheel;
	private long filterId;
	private Filter filter;
	private JobDatabase database;
	private AlarmManager alarmManager;
	
	private TextView titleView;
	private ColorWheelAdapter colorAdapter;
	
	/**
	 * Both hold spinner positions from AddFollowingAdvanced, not raw values.
	 * JobUtils.toIntervalMillis turns frequency into an interval and JobUtils.toMaxJobs turns
	 * maxJobs into a limit; a maxJobs of 0 skips trimming in saveFilter.
	 */
	private int frequency = 2;
	private int maxJobs = 0;
	
	String country;
	
	/**
	 * Both branches end in the same alarm setup, keyed by filterId as the request code, so each
	 * filter has its own repeating alarm. Any exception is logged at info level, and the activity
	 * still returns RESULT_OK and finishes.
	 */
	private void saveFilter(){
		int color = colorWheel.getCurrentItem();
		ContentValues values = new ContentValues();
		values.put("frequency",frequency);
		values.put("maxjobs", maxJobs);
		values.put("color", color);
		try{
			if(isUpdate){
				if(maxJobs != 0){
					database.trimJobs(filterId, JobUtils.toMaxJobs(maxJobs));
				}
				// Extras are not part of PendingIntent matching, so this intent without extras,
				// with the same component and request code, finds the alarm set earlier and lets
				// cancel drop it before a new one is scheduled.
				PendingIntent pIntent = PendingIntent.getService(
						getApplicationContext(), (int)filterId, new Intent(this,
								JobSnifferDBService.class), 0);
				alarmManager.cancel(pIntent);
				getContentResolver().update(JobSnifferProvider.followingsUri, values, "_id=?", 
						new String[]{String.valueOf(filterId)});
				database.updateColor(filterId, color);
			} else {
				values.put("word", wordField.getText().toString());
				values.put("place", locationField.getText().toString());
				values.put("country", country);
				// The provider returns the new row's URI, and its last segment is the row id. For
				// example, a URI ending in /17 gives filterId 17, which then serves as the service
				// extra and as the alarm request code.
				String insertPath = getContentResolver().insert(JobSnifferProvider.followingsUri, values).getLastPathSegment();
				filterId = Long.parseLong(insertPath);
				// A one-off, non-background run of the service for just this filter, separate from
				// the repeating background runs set up below.
				Intent syncIntent = new Intent(getApplicationContext(),JobSnifferDBService.class);
				syncIntent.putExtra("filterId", filterId);
				syncIntent.putExtra("isBackground", false);
				startService(syncIntent);
				if (FollowUpJobsFragment.driveService != null){
					// This activity is passed as the host, and its showStatus and launchIntent do
					// nothing, so the sync outcome is not reported on this screen.
					DriveSyncTask syncTask = new DriveSyncTask(FollowUpJobsFragment.driveService,this,"JobSniffer");
					syncTask.execute();
				}
			}
			// A zero interval schedules no alarm; in update mode the old alarm was already
			// cancelled above, so the filter is left with none.
			int delay = JobUtils.toIntervalMillis(frequency);
			if(delay != 0){
				Intent mIntent = new Intent(this, JobSnifferDBService.class);
				mIntent.putExtra("filterId", filterId);
				mIntent.putExtra("isBackground", true);
				PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), (int)filterId, mIntent, 0);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + delay, delay, pIntent);
			}
		}catch(Exception e){
			Log.i(this.getClass().toString(), "Error inserting new filter");
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void showStatus(boolean error, String fileId) {}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is used, for AddFollowingAdvanced. A result without the extras falls
		// back to frequency 2 and a maxJobs of 0.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK){
				// A location typed for another country no longer fits, so a changed country clears
				// it before the new code is kept.
				if(!country.equals(data.getStringExtra("country"))){
					locationField.setText("");
				}
				country = data.getStringExtra("country");
				frequency = data.getIntExtra("freq", 2);
				maxJobs = data.getIntExtra("storage", 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the create button and the advanced-options text register this listener, so any
		// click that is not the button opens the advanced screen, seeded with the current values.
		if(v.getId() == R.id.createFilterButton){
			saveFilter();
		} else {
			Intent mIntent = new Intent(this,AddFollowingAdvanced.class);
			mIntent.putExtra("isUpdate", isUpdate);
			mIntent.putExtra("country", country);
			mIntent.putExtra("freq",frequency);
			mIntent.putExtra("storage", maxJobs);
			startActivityForResult(mIntent, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_following);
		isUpdate = getIntent().getBooleanExtra("update", false);
		database = new JobDatabase(this);
		database.openDatabase();
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		wordField = (EditText)findViewById(R.id.followWordId);
		locationField = (EditText)findViewById(R.id.followLocationId);
		createButton = (Button)findViewById(R.id.createFilterButton);
		showAdvancedView = (TextView)findViewById(R.id.showAdvancedId);
		titleView = (TextView)findViewById(R.id.filterTitleId);
		showAdvancedView.setOnClickListener(this);
		colorAdapter = new ColorWheelAdapter(this,this);
		colorWheel = (WheelView)findViewById(R.id.color);
		colorWheel.setVisibleItems(1);
		colorWheel.setViewAdapter(colorAdapter);
		createButton.setOnClickListener(this);
		if(isUpdate){
			// In update mode the stored values seed the fields.
			filterId = getIntent().getLongExtra("filterId", -1);
			filter = database.getFilter(filterId);
			country = filter.getCountry();
			frequency = filter.getFrequency();
			maxJobs = filter.getMaxJobs();
			createButton.setText(getString(R.string.updateFilter));
			titleView.setText(getString(R.string.filterTitleUpdate));
			wordField.setEnabled(false);
			// An empty stored keyword or location shows a placeholder string rather than a blank
			// disabled field.
			if("".equals(filter.getKeyword())){
				wordField.setText(getString(R.string.noFilterKey));
			}else{
				wordField.setText(JobUtils.capitalizeWords(filter.getKeyword()));
			}
			locationField.setEnabled(false);
			if("".equals(filter.getLocation())){
				locationField.setText(getString(R.string.noLocation));
			}else{
				locationField.setText(JobUtils.capitalizeWords(filter.getLocation()));
			}
			colorWheel.setCurrentItem(filter.getColor());
		} else {
			// Only new filters start the location task. Their default country is the locale's
			// region code, such as "ES" for a Spanish locale.
			new AddFollowingLocationTask(this).execute();
			country = getResources().getConfiguration().locale.getCountry();
			wordField.requestFocus();
		}
	}

	@Override
	public void launchIntent(Intent intent) {}
	@Override
	protected void onDestroy() {
		// The database opened in onCreate is left open while the shared Drive service exists and
		// is closed otherwise.
		if(FollowUpJobsFragment.driveService == null){
			database.close();
		}
		super.onDestroy();
	}

}
