/*
 * Lists saved filters through a CursorLoader over the provider's followings URI and lets the user
 * select, add, edit and delete them. Rows read selectedIds when bound, and check clicks change it
 * through addSelected and removeSelected. Each change calls updateMenuState, which shows delete
 * when any filter is selected, add when none is, and configure only for exactly one. Deletion goes
 * through a confirm dialog whose yes button calls deleteSelected. deleteSelected removes the
 * filters, cancels their alarms and, when a Drive service is set, starts a sync.
 */
package com.ixnoNor.jobSniffer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnoNor.jobSniffer.htmlviewer.SimpleContentActivity;
import com.ixnoNor.jobSniffer.services.ActivityHost;
import com.ixnoNor.jobSniffer.services.DriveSyncTask;
import com.ixnoNor.jobSniffer.services.JobSnifferDBService;
import com.ixnoNor.jobSniffer.utils.Filter;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;

import java.util.ArrayList;
import java.util.Locale;

public class FollowingsFragment extends com.actionbarsherlock.app.SherlockFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, ActivityHost {
	private ListView listView;
	private FollowingsAdapter adapter;
	private View contentView;
	/**
	 * Shared by reference with FollowingsAdapter through getSelectedIds, so rows see selection
	 * changes on their next bind.
	 */
	private ArrayList<Long> selectedIds = new ArrayList<Long>();
	private AlertDialog confirmDialog;
	private com.actionbarsherlock.view.MenuItem addItem;
	private com.actionbarsherlock.view.MenuItem deleteItem;
	private com.actionbarsherlock.view.MenuItem configItem;
	private AlarmManager alarmManager;
	private JobDatabase store;


	static FollowingsFragment newInstance(int num) {
		FollowingsFragment f = new FollowingsFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("position", num);
		f.setArguments(args);

		return f;
	}

	static String getFragmentTitle(Context context) {
		return context.getString(R.string.followingFragmentTitle);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// Column order matters: FollowingsAdapter reads id, word, place, country and color at
		// indexes 0 to 4.
		String projection[] = { "_id", "word", "place",
				"country", "color" };
		android.support.v4.content.CursorLoader cLoader = new android.support.v4.content.CursorLoader(getActivity(),
				JobSnifferProvider.followingsUri, projection, null, null, null);
		return cLoader;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> arg0) {
		adapter.swapCursor(null);

	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> arg0, Cursor arg1) {
		adapter.swapCursor(arg1);

	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu fragMenu, com.actionbarsherlock.view.MenuInflater inflater) {
		// The menu item fields are set here, before updateMenuState reads them.
		fragMenu.clear();
		inflater.inflate(R.menu.options_following, fragMenu);
		addItem = fragMenu.findItem(R.id.addFollowing);
		deleteItem = fragMenu.findItem(R.id.deleteFollowing);
		configItem = fragMenu.findItem(R.id.configFollowing);
		updateMenuState();
		super.onCreateOptionsMenu(fragMenu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		if (item.getItemId() == R.id.addFollowing) {
			Intent intent = new Intent(getActivity(), AddFollowing.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.deleteFollowing) {
			// With nothing selected, a toast asks for a selection instead of the confirm dialog
			// being shown.
			if (selectedIds.size() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.selectOneFilter), Toast.LENGTH_LONG)
				.show();
			} else {
				confirmDialog.show();
			}
		} else if (item.getItemId() == R.id.help) {
			Intent helpIntent= new Intent(getActivity(), SimpleContentActivity.class);
			if("es".equals(Locale.getDefault().getLanguage())){
				helpIntent.putExtra("file", "file:///android_asset/help_following_es.html");
			}else{
				helpIntent.putExtra("file", "file:///android_asset/help_following.html");
			}
			startActivity(helpIntent);
		} else if (item.getItemId() == R.id.configFollowing) {
			Intent intent = new Intent(getActivity(), AddFollowing.class);
			intent.putExtra("update", true);
			// The configure item is visible only with exactly one selection, so index 0 is that
			// filter.
			long id = selectedIds.get(0);
			intent.putExtra("filterId", id);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	public void addSelected(Long id) {
		selectedIds.add(id);
		updateMenuState();

	}

	public ArrayList<Long> getSelectedIds() {
		return selectedIds;
	}
	/**
	 * The Long parameter makes this call ArrayList.remove(Object), which removes the first
	 * matching id rather than an index.
	 */
	public void removeSelected(Long id) {
		selectedIds.remove(id);
		updateMenuState();
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		this.setRetainInstance(true);
		// Taken from each activity the instance is attached to, since an activity closes its
		// database when it is destroyed.
		this.store = ((JobSnifferMain)getActivity()).getDatabase();
		// The confirm dialog is built for each activity the retained instance is attached to, and
		// reused there; it cannot be dismissed without choosing yes or no.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.warningDelete)
		.setCancelable(false)
		.setPositiveButton(getActivity().getString(R.string.yes),
				new ConfirmDeleteListener(this))
				.setNegativeButton(getActivity().getString(R.string.no),
						new CancelDeleteListener(this));
		confirmDialog = builder.create();
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Fetched once in onCreate, and the retained instance keeps it when the activity is
		// recreated.
		alarmManager = ((AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view starts with an empty selection, so every row binds unchecked.
		selectedIds.clear();
		contentView = inflater.inflate(R.layout.followings, container, false);
		listView = (ListView)contentView.findViewById(R.id.followingsListId);
		adapter = new FollowingsAdapter(getActivity(), this);
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(1, null, this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Requires onCreateOptionsMenu to have run first, since the three menu item fields are null
	 * until then.
	 */
	private void updateMenuState(){
		if (selectedIds.size() > 0){
			addItem.setVisible(false);
			deleteItem.setVisible(true);
		}else{
			addItem.setVisible(true);
			deleteItem.setVisible(false);
		}
		if (selectedIds.size() ==1){
			configItem.setVisible(true);
		}else{
			configItem.setVisible(false);
		}
	}

	@Override
	public void showStatus(boolean execute, String message) {

	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public void launchIntent(Intent intent) {

	}	

	final void deleteSelected() {
		if (selectedIds.size() == 0) {
			return;
		}
		ArrayList<Filter> filterList = null;

		// Filters are read before the loop deletes them, and only when a Drive service is set, so
		// the sync task gets their data.
		if (FollowUpJobsFragment.driveService != null) {
			filterList = store.getFilters(this.selectedIds);
		}		
		for (Long filterId : selectedIds) {
			store.deleteFilter(filterId);
			// Rebuilds the service PendingIntent with the filter id, cut to int, as the request
			// code. AlarmManager.cancel removes any alarm whose PendingIntent matches it.
			PendingIntent pendingIntent = PendingIntent
					.getService(getActivity().getApplicationContext(),
							filterId.intValue(), new Intent(getActivity(),
									JobSnifferDBService.class), 0);
			alarmManager.cancel(pendingIntent);
		}

		if (FollowUpJobsFragment.driveService != null) {
			new DriveSyncTask(FollowUpJobsFragment.driveService, this,
					"JobSniffer", filterList).execute();
		}
		// The selection is cleared after deletion, and the menu is reset to show add again.
		selectedIds.clear();
		updateMenuState();	

	}	
}
