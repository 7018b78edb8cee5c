/*
 * When a page finishes loading, hides the JobWebFragment's progress bar, makes its WebView visible
 * and gives it focus. The fragment's fields must already be set, as onCreateView does before
 * loading.
 */
package com.ixnoNor.jobSniffer;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class JobWebViewClient extends WebViewClient {
	
	final JobWebFragment fragment;
	
	@Override
	public void onPageFinished(WebView webview, String url)
	{		
	     super.onPageFinished(webview, url);
	     fragment.progressBar.setVisibility(View.GONE);
	     fragment.webView.setVisibility(View.VISIBLE);
	     fragment.webView.requestFocus(View.FOCUS_DOWN);
	}
	
	JobWebViewClient(JobWebFragment f) {
		fragment = f;
	}
}
