/*
 * Finds the device's last network-provider location off the UI thread, reverse-geocodes it and
 * fills the quick search form with the locality, country name and country code. doInBackground
 * calls resolveLocation, and onPostExecute hands its three-element array, or null, to updateViews
 * on the UI thread.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class QuickSearchLocationTask extends AsyncTask<Void,Void,String[]> {
	
	final QuickSearchFragment owner;
	
	/**
	 * Restores the location button and hides the spinner whatever the outcome, so a failed lookup
	 * still re-enables the button. Index 0 goes to the location field, 1 to the country text and 2
	 * to countryCode.
	 */
	protected void updateViews(String result[]) {
		 owner.locationButton.setVisibility(View.VISIBLE);
		 owner.locationProgress.setVisibility(View.GONE);
		 if (result != null) {
			 owner.locationInput.setText(result[0]);
			 owner.countryText.setText(result[1]);
			 owner.countryCode = result[2];
		 }
	}
	
	@Override
	protected String[] doInBackground(Void... params) {	  
		  return resolveLocation(params);
	}
	
	protected String[] resolveLocation(Void ... params) {
		  Location currentLocation;			  
		  LocationManager locationManager = (LocationManager) 
		          owner.getActivity().getSystemService(Context.LOCATION_SERVICE);
		    String locationProvider = LocationManager.NETWORK_PROVIDER;
		    currentLocation = locationManager.getLastKnownLocation(locationProvider);
		    Geocoder gcd = new Geocoder(owner.getActivity(), Locale.getDefault());
		    List<Address> addresses = null;
		    // No cached fix, an IOException or an empty match list all end in null, which keeps
		    // the form's current values.
		    if (currentLocation != null) {
			    try {
			        addresses = gcd.getFromLocation(currentLocation.getLatitude(), 
			        	currentLocation.getLongitude(), 10);
			    } catch (IOException e) {
			        // No address could be resolved
			    }
		    }
		    
		    if (addresses != null && addresses.size() > 0) {
		    	String []result = {
		    		addresses.get(0).getLocality(),	 
		    		addresses.get(0).getCountryName(),
		    		addresses.get(0).getCountryCode()
		    	};
		    	return result; 	
		    } else {
		    	return null;
		    }			    
	 }
	
	@Override
	protected void onPostExecute(String []result) {
		updateViews(result);
	}

	QuickSearchLocationTask(QuickSearchFragment quickSearchFragment) {
		owner = quickSearchFragment;
	}
	
}
