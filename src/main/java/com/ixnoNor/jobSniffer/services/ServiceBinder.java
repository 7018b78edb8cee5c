package com.ixnoNor.jobSniffer.services;

import android.os.Binder;

public class ServiceBinder extends Binder {

	final JobSnifferService service;

	public ServiceBinder(JobSnifferService service2) {
		service = service2;
	}

	public JobSnifferService getService() {
		return service;
	}
}
