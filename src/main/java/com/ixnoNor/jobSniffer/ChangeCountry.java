package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

/**
 * Grid of country flags; a click returns the chosen code as the "countryId" result extra.
 * CountryWheelAdapter's countryCodes follow the order of FlagImageAdapter's flags.
 */
public class ChangeCountry extends Activity {

	/**
	 * The same array object as CountryWheelAdapter.countryCodes, not a copy, so any change to that
	 * array changes the codes this grid returns.
	 */
	final String[] countryCodes = CountryWheelAdapter.countryCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_country);
		GridView flagGrid = (GridView) findViewById(R.id.flagGrid);
		flagGrid.setAdapter(new FlagImageAdapter(this));
		flagGrid.setOnItemClickListener(new ChangeCountryItemListener(this));
	}
}
