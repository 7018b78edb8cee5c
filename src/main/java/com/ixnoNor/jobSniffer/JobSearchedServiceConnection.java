/*
 * Binds JobSearched to JobSnifferService. Once connected, it registers the screen's callback and
 * asks the service to refresh jobs for the screen's results, keyword, location and country.
 */
package com.ixnoNor.jobSniffer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixnoNor.jobSniffer.services.JobSnifferService;
import com.ixnoNor.jobSniffer.services.ServiceBinder;

class JobSearchedServiceConnection implements ServiceConnection {
	
	private JobSnifferService service;
	final JobSearched searched;
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((ServiceBinder)binder).getService();
		// The listener is set before refreshJobs, so results produced by the refresh reach
		// searched.serviceCallback.
		service.setListener(searched.serviceCallback);
		service.refreshJobs(
			searched.results, searched.keyword, searched.location, searched.country);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
	
	JobSearchedServiceConnection(JobSearched jobSearched) {
		searched = jobSearched;		
	}

}
