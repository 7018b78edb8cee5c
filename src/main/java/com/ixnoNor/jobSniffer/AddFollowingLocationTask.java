/*
 * Looks up the device's last network-provider location off the UI thread, reverse-geocodes it, and
 * writes the locality and country code back into the AddFollowing screen. doInBackground hands off
 * to resolveLocation, whose three-element result (locality, country name, country code) or null
 * reaches updateViews through onPostExecute on the UI thread.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class AddFollowingLocationTask extends AsyncTask<Void,Void,String[]> {
	
	final AddFollowing owner;
	
	/**
	 * Runs on the UI thread via onPostExecute. A null result leaves the field and country
	 * unchanged; it comes from no cached fix, a geocoder IOException or no match. Only indexes 0
	 * and 2 are read, so the country is stored as its code, not its name.
	 */
	protected void updateViews(String []result) {
         if (result != null) {
        	 owner.locationField.setText(result[0]);
        	 owner.country = result[2];
         }
	}
	
	@Override
	protected String[] doInBackground(Void... params) {
		  return resolveLocation(params);
	}
		
	protected String[] resolveLocation(Void ... params) {
		  Location currentLocation;			  
		  LocationManager locationManager = (LocationManager) 
		          owner.getSystemService(Context.LOCATION_SERVICE);
		    String locationProvider = LocationManager.NETWORK_PROVIDER;
		    currentLocation = locationManager.getLastKnownLocation(locationProvider);
		    Geocoder gcd = new Geocoder(owner, Locale.getDefault());
		    List<Address> addresses = null;
		    if (currentLocation != null) {
			    try {
			        addresses = gcd.getFromLocation(currentLocation.getLatitude(), 
			        	currentLocation.getLongitude(), 10);
			    } catch (IOException e) {
			        // No address could be resolved
			    }
		    }
		    
		    // Up to 10 matches are requested, but only the first one is read.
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
	
	AddFollowingLocationTask(AddFollowing followings) {
		owner = followings;
	}
}
