/*
 * Shows the job's web page in a WebView, with a progress bar while it loads. The job comes from
 * the hosting activity, which must be a JobInformation. JobWebViewClient and JobWebChromeClient
 * reach back into the package-private progressBar and webView fields to drive the bar and reveal
 * the page.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixnoNor.jobSniffer.utils.Job;

public class JobWebFragment extends com.actionbarsherlock.app.SherlockFragment {
	
	private View rootView;
	private Job jobInfo;
	ProgressBar progressBar;

	WebView webView;
	
	static JobWebFragment newInstance(int page) {
        JobWebFragment info = new JobWebFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        info.setArguments(args);
        return info;
    }
	
	static String getTitle(Context context){
		return context.getString(R.string.jobWebFragmentTitle);
	}
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Read in onCreate, before onCreateView uses it to choose the URL.
         jobInfo =  ((JobInformation)getActivity()).getJob();
     }

	@Override
    public View onCreateView(LayoutInflater inflater,
    		ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.load_web, container, false);
		
		webView = (WebView)rootView.findViewById(R.id.webkit);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		webView.setWebViewClient(new JobWebViewClient(this));
		webView.setWebChromeClient(new JobWebChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
	    // A null job shows the job_deleted message and closes the host activity instead of loading
	    // a page.
	    if (jobInfo != null) {
	        webView.loadUrl(jobInfo.getUrl());
	    } else {
	    	Toast.makeText(getActivity(), getString(R.string.job_deleted), Toast.LENGTH_LONG).show();
	    	getActivity().finish();
	    }
		return rootView;
	}


	
}
