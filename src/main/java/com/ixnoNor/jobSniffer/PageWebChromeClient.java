/*
 * Forwards WebView load progress, 0 to 100, to the OpenWebPage screen's progress bar as the page
 * loads.
 */
package com.ixnoNor.jobSniffer;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PageWebChromeClient extends WebChromeClient {
	
	final OpenWebPage page;
	
	@Override
    public void onProgressChanged(WebView view, int progress)
    {
		page.progressBar.setProgress(progress);
    }
	
	PageWebChromeClient(OpenWebPage openWebPage) {
		page = openWebPage;
	}
}
