/*
 * A background task for StartUpService that reads each filter's stored frequency and id from the
 * service's database helper. It schedules a repeating wake-up alarm that starts
 * JobSnifferDBService for that filter. After the cursor loop it closes the database and releases
 * the service's static wake lock, so the device can sleep only after the alarms are set.
 */
package com.ixnoNor.jobSniffer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.ixnoNor.jobSniffer.services.JobSnifferDBService;

/**
 * Runs on a worker thread for StartUpService. It re-registers a repeating alarm for every filter
 * with a nonzero frequency, then releases the service's shared resources and stops the service.
 */
class StartUpRunnable implements Runnable {

	final StartUpService startUpService;

	StartUpRunnable(StartUpService startUpService) {
		this.startUpService = startUpService;
	}

	@Override
	public void run() {
		startUpService.dbHelper.openDatabase();
		Cursor filterFrequencies = startUpService.dbHelper
				.queryFilterFrequencies();
		// Column 0 holds the filter id and column 1 the frequency position. An empty result skips
		// the loop.
		if (filterFrequencies.moveToFirst()) {
			do {
				int millis = JobUtils.toIntervalMillis(filterFrequencies
						.getInt(1));
				Log.i("SARTUP", "FREQ:" +  millis);
				if (millis != 0) {
					long filterId = filterFrequencies.getLong(0);
					Intent serviceIntent = new Intent(startUpService,
							JobSnifferDBService.class);
					serviceIntent.putExtra("filterId",
							filterId);
					serviceIntent.putExtra(
							"isBackground", true);

					// Using the filter id as request code gives each filter its own PendingIntent.
					// Extras alone do not make intents distinct.
					PendingIntent pendingIntent = PendingIntent.getService(
							startUpService.getApplicationContext(),
							(int) filterId, serviceIntent, 0);

					// The first run comes one interval from now, not immediately, and later runs
					// repeat at the same interval.
					startUpService.alarmManager
							.setRepeating(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis() + millis, millis,
									pendingIntent);
				}
			} while (filterFrequencies.moveToNext());
		}
		// Cleanup runs in this order only after every alarm is registered. Releasing the wake lock
		// earlier could let the device sleep mid-loop.
		filterFrequencies.close();
		startUpService.dbHelper.close();
		StartUpService.wakeLock.release();
		startUpService.stopSelf();
	}

}
