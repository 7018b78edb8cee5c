/*
 * Binder that gives a bound client the JobSnifferService passed to its constructor.
 */
package com.ixnoNor.jobSniffer.services;

import android.os.Binder;

public class ServiceBinder extends Binder {

	final JobSnifferService service;

	public ServiceBinder(JobSnifferService service) {
		this.service = service;
	}

	public JobSnifferService getService() {
		return service;
	}
}
