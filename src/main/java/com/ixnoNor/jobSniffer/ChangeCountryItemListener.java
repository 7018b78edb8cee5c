/*
 * Returns the country a user taps in the ChangeCountry grid to the activity that started it, as a
 * "countryId" extra with RESULT_OK, then finishes ChangeCountry so the result is delivered.
 */
package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ChangeCountryItemListener implements AdapterView.OnItemClickListener {

	final ChangeCountry country;
	
	ChangeCountryItemListener(ChangeCountry changeCountry) {
		country = changeCountry;
	}

	@Override
	public void onItemClick(AdapterView<?> grid, View view, int position, long id) {
		// The index comes from the clicked view's id, so each cell's id must equal its place in
		// countryCodes.
		String code = country.countryCodes[view.getId()];
		Intent resultIntent = new Intent();
		resultIntent.putExtra("countryId", code);
		country.setResult(Activity.RESULT_OK, resultIntent);
		country.finish();
	}

}
