/*
 * Base for fragments that load the page given by a subclass's getUrl into a WebView, with
 * JavaScript and zoom controls turned on. setRetainInstance keeps the same fragment instance
 * across configuration changes.
 */
package com.ixnoNor.jobSniffer.htmlviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment uses an WebViewFragment to show a html page.
 */
public abstract class BaseHtmlFragment extends WebViewFragment {

  abstract String getUrl();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = super.onCreateView(inflater, container, savedInstanceState);
    getWebView().getSettings().setJavaScriptEnabled(true);
    getWebView().getSettings().setSupportZoom(true);
    getWebView().getSettings().setBuiltInZoomControls(true);
    // getWebView is non-null here because super.onCreateView has just created and attached the
    // view.
    getWebView().loadUrl(getUrl());
    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    setUserVisibleHint(true);
  }

}
