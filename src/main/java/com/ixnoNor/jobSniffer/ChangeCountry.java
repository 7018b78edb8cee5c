package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

/**
 * Grid of country flags; a click returns the chosen code as the "countryId" result extra.
 * countryCodes follows the order of FlagImageAdapter's flags.
 */
public class ChangeCountry extends Activity {

	final String[] countryCodes = new String[] {
		"AR", "AU", "AT", "BH", "BE", "BR", "CA", "CL", "CN", "CO",
		"CZ", "DK", "ES", "FI", "FR", "DE", "GR", "HK", "HU", "IN",
		"ID", "IE", "IL", "IT", "JP", "KR", "KW", "LU", "MY", "MX",
		"NL", "NZ", "NO", "PK", "PE", "PH", "PL", "PT", "QA", "RO",
		"RU", "SA", "SG", "ZA", "SE", "CH", "TW", "TR", "AE", "GB",
		"US", "VE"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_country);
		GridView flagGrid = (GridView) findViewById(R.id.flagGrid);
		flagGrid.setAdapter(new FlagImageAdapter(this));
		flagGrid.setOnItemClickListener(new ChangeCountryItemListener(this));
	}
}
