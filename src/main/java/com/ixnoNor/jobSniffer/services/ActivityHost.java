/*
 * What a host activity provides: showing progress or a status message, handing out itself, and
 * launching intents.
 */
package com.ixnoNor.jobSniffer.services;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
  void showStatus(boolean progress, String message);

  Activity getHostActivity();

  void launchIntent(Intent intent);
}
