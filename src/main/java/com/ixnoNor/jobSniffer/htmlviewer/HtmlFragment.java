package com.ixnoNor.jobSniffer.htmlviewer;

import android.os.Bundle;

/**
 * This fragment shows an html file.
 *
 */
public class HtmlFragment extends BaseHtmlFragment {

  /**
   * Create a new instance of this fragment class for the provided html file.
   */
  protected static HtmlFragment newInstance(String file) {
    HtmlFragment f = new HtmlFragment();
    // Supply the file as an argument.
    Bundle args = new Bundle();
    args.putString("file", file);
    f.setArguments(args);
    return f;
  }


  @Override
  String getUrl() {
    // Passed to loadUrl unchanged, so the "file" argument has to be a complete URL.
    return getArguments().getString("file");
  }


}
