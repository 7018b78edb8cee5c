/*
 * Forwards WebView load progress, 0 to 100, to the JobWebFragment's progress bar.
 */
package com.ixnoNor.jobSniffer;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JobWebChromeClient extends WebChromeClient {
	
	final JobWebFragment fragment;
	
	@Override
    public void onProgressChanged(WebView view, int progress)
    {
		fragment.progressBar.setProgress(progress);
    }
	
	JobWebChromeClient(JobWebFragment f) {
		fragment = f;
	}

}
