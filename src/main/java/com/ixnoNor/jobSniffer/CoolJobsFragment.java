/*
 * Shows the jobs marked favorite, newest first, in a list fed by a CursorLoader over the
 * provider's jobs URI. onCreateView builds the view, creates the adapter and starts the loader.
 * Each finished load is swapped into the adapter, and a reset clears it. onActivityCreated takes
 * the database used for long-press toggles from the host JobSnifferMain. The options menu offers a
 * help page chosen by locale.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.ixnoNor.jobSniffer.htmlviewer.SimpleContentActivity;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;

import java.util.Locale;

public class CoolJobsFragment extends com.actionbarsherlock.app.SherlockFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
	private ListView listView;
	private CoolJobsAdapter adapter;
	private View contentView;
	private AdView adView;
	private JobDatabase store;

	/**
	 * The position is stored in the arguments bundle, so it is kept when the system recreates the
	 * fragment.
	 */
	static CoolJobsFragment newInstance(int num) {
		CoolJobsFragment f = new CoolJobsFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("position", num);
		f.setArguments(args);

		return f;
	}

	static String getFragmentTitle(Context context){
		return context.getString(R.string.coolFragmentTitle);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Only rows whose favorite column equals 1 are selected, newest date first. The column
		// order here is the index order CoolJobsAdapter reads.
		String selection[] = { "1" };
		String projection[] = { "j._id", "title", "date", "color", "favorite", "jobId" };
		android.support.v4.content.CursorLoader cLoader = new android.support.v4.content.CursorLoader(getActivity(),
				JobSnifferProvider.jobsUri, projection,
				"favorite =?", selection,
				"date DESC");
		return cLoader;
	}

	public JobDatabase getStore() {
		return store;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> arg0) {
		// Drops the adapter's reference to the old cursor before the loader closes it.
		adapter.swapCursor(null);

	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> arg0, Cursor arg1) {
		adapter.swapCursor(arg1);

	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// The menu is cleared before inflating, so items left by another fragment do not stay next
		// to this one's.
		menu.clear();
		inflater.inflate(R.menu.options_cool, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == R.id.help) {
			Intent helpIntent= new Intent(getActivity(), SimpleContentActivity.class);
			// Spanish-language locales get the Spanish help page, and every other language gets
			// the default page.
			if("es".equals(Locale.getDefault().getLanguage())){
				helpIntent.putExtra("file", "file:///android_asset/help_cool_es.html");
			}else{
				helpIntent.putExtra("file", "file:///android_asset/help_cool.html");
			}
			startActivity(helpIntent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The instance is retained across configuration changes, so the loader survives a rotation;
		// store is taken from each new activity, since an activity closes its database when it is
		// destroyed. Needs the host activity to be JobSnifferMain, or the cast throws.
		this.setRetainInstance(true);
		JobSnifferMain main=((JobSnifferMain)getActivity());
		this.store = main.getDatabase();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.cools, container, false);
		listView = (ListView) contentView.findViewById(R.id.coolListId);
		adapter = new CoolJobsAdapter(this.getActivity(), this);
		listView.setAdapter(adapter);
		// The loader is started once this view's adapter is set, since a loader that already holds
		// data delivers it at once.
		getLoaderManager().initLoader(1, null, this);

		return contentView;
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
