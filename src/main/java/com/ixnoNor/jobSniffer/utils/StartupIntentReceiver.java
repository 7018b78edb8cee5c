/*
 * Handles every broadcast it receives the same way, without checking the intent's action. acquire
 * has no timeout, so the shared lock stays held until release is called on that same object.
 */
package com.ixnoNor.jobSniffer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

//**acquires a WakeLock for the phone and kicks off the StartUpService**//
public class StartupIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager.WakeLock wakeLock = StartUpService.getWakeLock(context);
        wakeLock.acquire();
        Intent startServiceIntent = new Intent(context, StartUpService.class);
        context.startService(startServiceIntent);
	}

}
