package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Loads the page given by the "url" extra in a WebView under a progress bar.
 */
public class OpenWebPage extends Activity {
	ProgressBar progressBar;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_web);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webkit);
		webView.setWebViewClient(new PageWebViewClient(this));
		webView.setWebChromeClient(new PageWebChromeClient(this));
		// JavaScript is enabled for whatever page the "url" extra names.
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading starts only after both clients are set, so their callbacks also see this first
		// load.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
