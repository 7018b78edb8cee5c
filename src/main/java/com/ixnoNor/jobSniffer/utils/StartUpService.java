/*
 * Starts its StartUpRunnable on a fresh thread each time the service is started. It also owns the
 * single static partial wake lock that the startup receiver acquires.
 */
package com.ixnoNor.jobSniffer.utils;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

//**Service that runs the StartUpRunnable on its own thread**//
public class StartUpService extends Service {
	JobDatabase dbHelper;
	private Runnable resendTask;
	AlarmManager alarmManager;
	static PowerManager.WakeLock wakeLock = null;

    /**
     * Synchronized so that concurrent first calls share one lazily created lock, which keeps the
     * CPU running with the screen off.
     */
    synchronized public static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartUpService");
        }
        return wakeLock;
    }
	
	
    /**
     * The runnable receives this service before onCreate runs, so dbHelper and alarmManager are
     * still null at that point.
     */
    public StartUpService() {
        resendTask = new StartUpRunnable(this);
    }


    @Override
    public void onCreate() {
            dbHelper = new JobDatabase(this);
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            // Each start command launches another thread; earlier runs are neither stopped nor
            // awaited.
            new Thread(resendTask, "resendAlarms").start();

            //If we get killed after returning from here, don't restart
            return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }
}
