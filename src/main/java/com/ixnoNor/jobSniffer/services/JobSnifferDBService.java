/*
 * A started service that runs a JobFetchTask on each start command, unless one is still running.
 * It keeps a partial wake lock until the task's finishFetch releases it. It also builds the
 * notification shown when a background fetch finds new jobs. filterId, background, database and
 * wakeLock are package-visible so the task can read and set them.
 */
package com.ixnoNor.jobSniffer.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ixnoNor.jobSniffer.JobSnifferMain;
import com.ixnoNor.jobSniffer.R;
import com.ixnoNor.jobSniffer.utils.Filter;
import com.ixnoNor.jobSniffer.utils.JobUtils;
import com.ixnoNor.jobSniffer.utils.JobDatabase;

/**
 * Job sniffer service. This service will update the database with new jobs
 *
 */
public class JobSnifferDBService extends Service {
  /**
   * Static lock JobFetchTask synchronizes on, so only one fetch at a time runs in this process.
   */
  static String sLock = "";
  long filterId;
  boolean background;

  JobDatabase database;
  private PowerManager powerManager = null;
  PowerManager.WakeLock wakeLock = null;
  private JobFetchTask fetchTask = null;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i("JobS", "onStartCommand::" + intent.getLongExtra("filterId", -1));
    powerManager = (PowerManager) getSystemService(POWER_SERVICE);

    // Both fields are overwritten on every start, even when a fetch is already running and no new
    // one begins.
    filterId = intent.getLongExtra("filterId", -1);
    background = intent.getBooleanExtra("isBackground", false);
    // A new task starts only when none exists or the last one has FINISHED; otherwise this start
    // only updates the fields above.
    if (fetchTask == null || fetchTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
      // One wake lock for each fetch, which finishFetch releases.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ReminderService");
      wakeLock.acquire();
      fetchTask = new JobFetchTask(this);
      fetchTask.execute((Void[]) null);
    }
    // START_NOT_STICKY: if the system kills the service, it is not restarted until the next
    // explicit start.
    return Service.START_NOT_STICKY;
  }

  /**
   * Show a notification with new jobs
   */
  final void showNewJobsNotification(Filter filter, int newJobsQty) {
    // Builds a readable filter name from keyword, location and country; newJobsAvailableIn is
    // formatted with the count first, then that name.
    String filterName = JobUtils.buildFilterName(filter.getKeyword(), filter.getLocation(),
      filter.getCountry(), this);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
      .setSmallIcon(R.drawable.flagnot)
      .setContentTitle(getString(R.string.newJobsAvailable))
      .setContentText(String.format(getString(R.string.newJobsAvailableIn), newJobsQty, filterName));
    Intent targetIntent = new Intent(this, JobSnifferMain.class);
    // The back stack is built from JobSnifferMain's parent activities, so tapping the notification
    // opens the main screen with normal back navigation.
    TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
    stackBuilder.addParentStack(JobSnifferMain.class);
    stackBuilder.addNextIntent(targetIntent);
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    notificationBuilder.setContentIntent(resultPendingIntent);

    NotificationManager notificationManager =
      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = notificationBuilder.getNotification();
    // AUTO_CANCEL removes the notification when tapped, and DEFAULT_ALL uses the default sound,
    // vibration and lights.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.defaults = Notification.DEFAULT_ALL;
    // The fixed id 1 makes each new notification replace the previous one, so only the latest
    // filter's count is visible.
    notificationManager.notify(1, notification);
  }


}
