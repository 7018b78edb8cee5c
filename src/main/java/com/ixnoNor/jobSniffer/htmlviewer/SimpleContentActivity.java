package com.ixnoNor.jobSniffer.htmlviewer;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * This activity embeds a single html viewer fragment showing the file
 * passed in the "file" extra of the starting intent.
 */
public class SimpleContentActivity extends SherlockFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skipped on recreation, because the fragment manager has already restored the earlier
    // fragment into android.R.id.content.
    if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      HtmlFragment frg = HtmlFragment.newInstance(getIntent().getStringExtra("file"));

      // No fragment is in the container yet, so create an
      // instance of our fragment and add it to the container view.
      getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, frg)
        .commit();
    }
  }


}
