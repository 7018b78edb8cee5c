/*
 * Owns one WebView at a time, and passes pause and resume on to it from Honeycomb on. A new
 * WebView is made in each onCreateView, and the old one is destroyed first. The current one is
 * destroyed in onDestroy.
 */
package com.ixnoNor.jobSniffer.htmlviewer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A Fragment for a WebView that properly forwards onPause(), onResume() and
 * onDestroy().
 *
 */

public class WebViewFragment extends SherlockFragment {

  private WebView webView;
  private boolean webViewAttached;

  public WebView getWebView() {
    // Returns null between onDestroyView and the next onCreateView, so callers must check for null
    // while the view is detached.
    return webViewAttached ? webView : null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A retained fragment can get onCreateView again with its old WebView still set; destroying it
    // first leaves only one alive.
    if (webView != null) {
      webView.destroy();
    }
    webView = new WebView(getActivity());
    webViewAttached = true;
    return webView;
  }

  @Override
  public void onDestroyView() {
    webViewAttached = false;
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onPause() {
    super.onPause();

    // WebView.onPause and onResume are only called on Honeycomb and later, hence the version check
    // in both methods.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.onPause();

    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onResume() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.onResume();
    }

    super.onResume();
  }
}
