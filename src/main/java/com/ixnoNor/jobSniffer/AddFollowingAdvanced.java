/*
 * Edits the advanced settings of a tracked search: a country wheel plus update-frequency and
 * storage spinners filled from string-array resources. Starting values come from the launching
 * intent. The chosen country code and both spinner positions go back to the caller as a RESULT_OK
 * result when the user leaves by the back key or the up arrow.
 */
package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import kankan.wheel.widget.WheelView;

public class AddFollowingAdvanced extends com.actionbarsherlock.app.SherlockFragmentActivity{
	private CountryWheelAdapter countryAdapter;
	private WheelView countryWheel;
	private Spinner frequencySpinner;
	private Spinner storageSpinner;
	private String country;
	private int freq,storage;
	private boolean isUpdate;
	
	/**
	 * freq and storage are returned as spinner positions, which the caller stores and later
	 * converts into an interval and a job limit.
	 */
	private void saveResult(){
		Intent data = new Intent();
		data.putExtra("country", countryAdapter.getCountryCode(countryWheel.getCurrentItem()));
		data.putExtra("freq", frequencySpinner.getSelectedItemPosition());
		data.putExtra("storage", storageSpinner.getSelectedItemPosition());
		setResult(Activity.RESULT_OK, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			saveResult();
			finish();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * saveResult runs before super because the default back handling finishes the activity, and
	 * the result has to be set before finishing to reach the caller.
	 */
	@Override
	public void onBackPressed() {
		saveResult();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		isUpdate = mIntent.getBooleanExtra("isUpdate", false);
		country = mIntent.getStringExtra("country");
		freq = mIntent.getIntExtra("freq", 0);
		storage = mIntent.getIntExtra("storage", 0);
		setContentView(R.layout.add_following_advanced);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		countryWheel = (WheelView)findViewById(R.id.country);
		countryAdapter = new CountryWheelAdapter(this,this);
		countryWheel.setVisibleItems(1);
		countryWheel.setViewAdapter(countryAdapter);
		frequencySpinner = (Spinner)findViewById(R.id.updateFreqId);
		ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(this,
				R.array.frequency_array, R.layout.spinner_item);
		frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequencySpinner.setAdapter(frequencyAdapter);
		frequencySpinner.setSelection(freq);
		storageSpinner = (Spinner)findViewById(R.id.storageControlId);
		ArrayAdapter<CharSequence> storageAdapter = ArrayAdapter.createFromResource(this,
				R.array.storage_array, R.layout.spinner_item);
		storageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		storageSpinner.setAdapter(storageAdapter);
		int countryIndex = countryAdapter.indexOfCountry(country);
		countryWheel.setCurrentItem(countryIndex);
		// In update mode the country is locked and the stored storage choice is restored. A new
		// filter leaves the storage spinner on its first entry, while the frequency is restored in
		// both modes.
		if(isUpdate){
			countryWheel.setEnabled(false);
			storageSpinner.setSelection(storage);
		}
	}
}
