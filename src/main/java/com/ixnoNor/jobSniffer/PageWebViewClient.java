/*
 * When a page finishes loading in OpenWebPage, hides its progress bar, shows the WebView and moves
 * focus to it. Those fields must be set before the first page loads.
 */
package com.ixnoNor.jobSniffer;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {
	
	final OpenWebPage page;
	
	@Override
	public void onPageFinished(WebView webview, String url)
	{		
	     super.onPageFinished(webview, url);
	     page.progressBar.setVisibility(View.GONE);
	     page.webView.setVisibility(View.VISIBLE);
	     page.webView.requestFocus(View.FOCUS_DOWN);
	}
	
	PageWebViewClient(OpenWebPage openWebPage) {
		page = openWebPage;
	}
}
