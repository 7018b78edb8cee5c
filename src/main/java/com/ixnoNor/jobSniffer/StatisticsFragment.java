/*
 * Shows how the jobs split across filters: a pie chart, then a row for each filter with a colour
 * swatch, its name and its percentage share, then the total job count. Each time its view is
 * created, it re-queries the host's database, turns each cursor row into a PieSlice, sums the
 * values and builds the rows from that same list.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.htmlviewer.SimpleContentActivity;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobUtils;
import com.ixnoNor.jobSniffer.utils.PieChartView;
import com.ixnoNor.jobSniffer.utils.PieSlice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class StatisticsFragment extends com.actionbarsherlock.app.SherlockFragment {
	
	private View rootView;
	private JobDatabase jobDatabase;
	/**
	 * Reused by the retained instance across views, so onCreateView clears it before refilling it;
	 * otherwise a re-created view would list every filter twice.
	 */
	private ArrayList<PieSlice> statRows = new ArrayList<PieSlice>();
	
	static StatisticsFragment newInstance(int page) {
		StatisticsFragment statistics = new StatisticsFragment();
        Bundle args = new Bundle();
        args.putInt("position", page);
        statistics.setArguments(args);
        return statistics;
    }
	
	static String getTitle(Context context) {
		return context.getString(R.string.statsFragmentTitle);
	}
	
	/**
	 * Expects the cursor on a row whose columns are id, label, colour index and job count, in that
	 * order. JobUtils.getColorRes maps the colour index to a colour resource.
	 */
	private void addStatRow(Cursor cursor) {
		PieSlice slice = new PieSlice();
		slice.setId(cursor.getInt(0));
		slice.setLabel(cursor.getString(1));
		int colorId = JobUtils.getColorRes(cursor.getInt(2));
		slice.setColorRes(colorId);
		slice.setValue(cursor.getInt(3));
		statRows.add(slice);
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
       menu.clear();
       inflater.inflate(R.menu.options_cool, menu);
       super.onCreateOptionsMenu(menu, inflater);
   }
	 
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		 // A Spanish device language gets the Spanish help page and any other language gets the
		 // default one; every item still goes on to the superclass.
		 if (item.getItemId() == R.id.help) {
			 Intent intent = new Intent(getActivity(), SimpleContentActivity.class);
			 if (("es").equals(Locale.getDefault().getLanguage())) {
				intent.putExtra("file", "file:///android_asset/help_statistics_es.html");
			 } else {
				 intent.putExtra("file", "file:///android_asset/help_statistics.html");
			 }
			 startActivity(intent);
		 }

		 return super.onOptionsItemSelected(item);
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	   // setHasOptionsMenu lets the menu callbacks run. Retaining the instance keeps this object
	   // and statRows across activity re-creation.
	   setHasOptionsMenu(true);
	   setRetainInstance(true);
	   super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Taken from the activity of each new view, since the retained instance outlives the
		// activity that closes its database when it is destroyed.
		jobDatabase = ((JobSnifferMain)getActivity()).getDatabase();
		rootView = inflater.inflate( R.layout.statistics, container, false);
		
		LinearLayout statsLayout = (LinearLayout)rootView.findViewById(R.id.statisticsLayoutId);
		DecimalFormat df = new DecimalFormat("#.00");
		LinearLayout.LayoutParams textViewParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The margins are in pixels and apply only to the total line added at the end.
		textViewParams.setMargins(20, 10, 20, 10);
        //Clear temporal last stats query results
        statRows.clear();
        // An empty result leaves moveToFirst false, so no slices are added and the total stays 0.
        Cursor stats = jobDatabase.queryStatistics();
        if (stats.moveToFirst()) {
            do{
            	addStatRow(stats);
            } while(stats.moveToNext());
        }
        
        // Closed once every row has been copied into PieSlice objects, which the chart and the
        // rows use afterwards.
        stats.close();
        PieChartView pieChart = (PieChartView)rootView.findViewById(R.id.pieChartId);
        pieChart.setStats(statRows);
        // The total is summed from the slices, so the shares below add up to about 100.
        int totalJobs = 0;
        
        for (PieSlice row: statRows) {
        	totalJobs += row.getValue();
        }
        
        //Show each filter with its share of the jobs
        for (PieSlice row: statRows) {
        	// Inflated against the container for its layout params but not attached; addView below
        	// attaches it.
        	LinearLayout statRow =
    			(LinearLayout)inflater.inflate(R.layout.filter_stats, container, false);
        	LinearLayout coloredView = 
        			(LinearLayout)statRow.findViewById(R.id.filterColor);
        	TextView filterName = (TextView)statRow.findViewById(R.id.filterNameId);
        	TextView filterPerc = (TextView)statRow.findViewById(R.id.filterPercId);			        	
        	coloredView.setBackgroundColor(getActivity().getResources().getColor(row.getColorRes()));
        	filterName.setText(row.getLabel());
        	// Multiplying by 100 before the float division gives a percentage: 1 of 3 jobs gives
        	// 33.333, shown as "33.33%". With "#.00", a share below 1 has no leading zero, so 0.5
        	// shows as ".50%".
        	float perc = (float)(row.getValue() * 100) / totalJobs;
    	    filterPerc.setText(df.format(perc) + "%");
        	statsLayout.addView(statRow);
        }
        
        TextView jobs = new TextView(getActivity());
	    // The totalJobs string is used as a format string and is filled with the summed total.
	    jobs.setText(String.format(getActivity().getString(R.string.totalJobs), 
	    		totalJobs));
	    jobs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    jobs.setTypeface(null, Typeface.BOLD);
	    jobs.setTextColor(getActivity().getResources().getColor(R.color.darkGrey));
	    statsLayout.addView(jobs, textViewParams);	 
        
        return rootView;
	}


	
}
