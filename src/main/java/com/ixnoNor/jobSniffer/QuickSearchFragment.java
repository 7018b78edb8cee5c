/*
 * Collects a keyword, location and country and starts JobSearched with them as the "key",
 * "location" and "country" extras. The country code starts from the device locale. It can be
 * replaced through the ChangeCountry picker, whose answer arrives in onActivityResult, or by
 * QuickSearchLocationTask, which writes into the package-private view fields and countryCode. The
 * instance is retained across activity re-creation, so the chosen code survives while the views
 * are rebuilt.
 */
package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.htmlviewer.SimpleContentActivity;

import java.util.Locale;

public class QuickSearchFragment extends com.actionbarsherlock.app.SherlockFragment implements View.OnClickListener {
	
	private View rootView;
	private EditText keywordInput;
	TextView countryText;
	EditText locationInput;
	private Button searchButton;
	ImageButton locationButton;
	ProgressBar locationProgress;
	/**
	 * The country code sent with the search. Each path that sets it also updates countryText.
	 */
	String countryCode;
	
	static QuickSearchFragment newInstance(int page) {
        QuickSearchFragment info = new QuickSearchFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        info.setArguments(args);
        return info;
    }
	
	static String getTitle(Context context) {
		return context.getString(R.string.jobSearchFragmentTitle);
	}
	
	/**
	 * Reads the inputs at call time, so the search uses whatever the fields hold when the button
	 * is pressed.
	 */
	private void startSearch(){
		Intent intent = new Intent(getActivity(), JobSearched.class);
		intent.putExtra("key", keywordInput.getText().toString());
		intent.putExtra("location", locationInput.getText().toString());
		intent.putExtra("country", countryCode);
		startActivity(intent);
	}
	
	 @Override
	 public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        // Clearing first removes items another page added, so only this page's options show.
        menu.clear();
        inflater.inflate(R.menu.options_quick_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	 
	 @Override
	 public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		 if (item.getItemId() == R.id.changecountry) {
			 // Request code 1 is the value onActivityResult checks before accepting the returned
			 // country.
			 startActivityForResult(
				new Intent(getActivity(), ChangeCountry.class), 1);
		 } else if (item.getItemId() == R.id.help) {
			 Intent intent = new Intent(getActivity(), SimpleContentActivity.class);
			 // A Spanish device language gets the Spanish help page; every other language gets the
			 // default one.
			 if (("es").equals(Locale.getDefault().getLanguage())) {
				intent.putExtra("file", "file:///android_asset/help_quicksearch_es.html");
			 } else {	
				 intent.putExtra("file", "file:///android_asset/help_quicksearch.html");
			 }
			 startActivity(intent);
		 }
		 
		 return super.onOptionsItemSelected(item);
	 }
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
         // Retaining the instance keeps countryCode when the activity is re-created.
         // setHasOptionsMenu makes the menu callbacks above run.
         setHasOptionsMenu(true);
         setRetainInstance(true);
         super.onActivityCreated(savedInstanceState);
	 }
	 
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // A cancelled picker leaves countryCode and the shown name as they were.
	     if (resultCode == Activity.RESULT_OK) {
	         if (requestCode == 1) {
	        	 countryCode = data.getStringExtra("countryId");
	        	 // Builds the display name in the device's language from the returned code.
	        	 Locale locale = new Locale(Locale.getDefault().getLanguage(), countryCode);
	        	 countryText.setText(locale.getDisplayCountry());
	         }
	     } 
	 }
	
	
	@Override
	public void onClick(View v) {
		// The location button and the search button share this listener; any other id is treated
		// as a search.
		if (v.getId() == R.id.locationButton) {
			// The button stays hidden and the spinner stays shown until the task's updateViews
			// swaps them back.
			locationButton.setVisibility(View.GONE);
			locationProgress.setVisibility(View.VISIBLE);
			new QuickSearchLocationTask(this).execute();
		} else {
			startSearch();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.quick_search, container, false);
		locationButton = (ImageButton)rootView.findViewById(R.id.locationButton);
		locationProgress = (ProgressBar)rootView.findViewById(R.id.locationProgress);
		keywordInput = (EditText)rootView.findViewById(R.id.filterWordId);
		locationInput = (EditText)rootView.findViewById(R.id.locationId);
		countryText = (TextView)rootView.findViewById(R.id.countryId);
		searchButton = (Button)rootView.findViewById(R.id.searchButton);
		locationButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		// Defaults to the device's locale country until the user picks another one or the location
		// lookup returns; a view made again for the retained instance shows the country it holds.
		if (countryCode == null) {
			countryText.setText(getResources().getConfiguration().locale.getDisplayCountry());
			countryCode = getResources().getConfiguration().locale.getCountry();
		} else {
			countryText.setText(new Locale(Locale.getDefault().getLanguage(), countryCode).getDisplayCountry());
		}
		return rootView;
	}
}
