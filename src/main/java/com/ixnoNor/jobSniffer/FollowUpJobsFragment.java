/*
 * Lists tracked jobs through a CursorLoader on the jobs URI: it is limited to one filter when the
 * host activity supplies a filter id, and shows all jobs for -1. Job ids passed to selectJob and
 * deselectJob form a selection that switches the action bar between refresh and delete/share. The
 * fragment also connects to Google Drive. A chosen account builds the static Drive service shared
 * with AddFollowing, DriveSyncTask runs with this fragment as its host, and showStatus stores the
 * Drive file id and restarts the job refresh. A FollowUpReceiver listens for the NEW_JOBS
 * broadcast only between onResume and onPause.
 */
package com.ixnoNor.jobSniffer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.ixnoNor.jobSniffer.htmlviewer.SimpleContentActivity;
import com.ixnoNor.jobSniffer.services.ActivityHost;
import com.ixnoNor.jobSniffer.services.DriveSyncTask;
import com.ixnoNor.jobSniffer.services.FollowUpReceiver;
import com.ixnoNor.jobSniffer.services.JobSnifferDBService;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;
import com.ixnoNor.jobSniffer.utils.JobUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FollowUpJobsFragment extends com.actionbarsherlock.app.SherlockFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,ActivityHost{
	
	private FollowUpJobsAdapter jobsAdapter;
	private FollowUpReceiver syncReceiver;
	/**
	 * Ids of the checked jobs. The menu changes only when the size moves between 0 and 1, and
	 * onCreateView empties the list so a rebuilt view starts with nothing selected.
	 */
	private ArrayList<String> selectedJobs = new ArrayList<String>();
	private JobDatabase database;	
	private com.actionbarsherlock.view.MenuItem refreshItem,deleteItem,shareItem,connectItem,uploadItem;
	private View rootView;
	private ListView listView;
	private ProgressBar progressBar;
	private SharedPreferences preferences;
	private ProgressDialog progressDialog;
	private GoogleAccountCredential credential;
	/**
	 * fileId is the stored Drive file id, empty until a sync reports one. The empty string means
	 * no Drive file yet and governs both the connect/upload items and the automatic syncs.
	 */
	private String accountName, fileId;
	private long filterId;

	/**
	 * Static, so it outlives the fragment and can be read by AddFollowing. It stays null until
	 * initDrive runs, either on an account choice or at start when an account name is saved.
	 */
	public static Drive driveService;

	static FollowUpJobsFragment newInstance(int position) {
		FollowUpJobsFragment f = new FollowUpJobsFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	static String getTitleText(Context context) {
		return context.getString(R.string.followUpFragmentTitle);
	}
	
	/**
	 * Needs credential, so it can only run after onActivityCreated has built it. While no Drive
	 * file id is stored, the first connection syncs at once behind a modal dialog that showStatus
	 * dismisses.
	 */
	private void initDrive(String accountName){
		credential.setSelectedAccountName(accountName);
		driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).build();
		if("".equals(fileId)){
			progressDialog = ProgressDialog.show(getActivity(), 
					getString(R.string.synchronizingWithDrive), 
					getString(R.string.synchronizingWithDriveMessage), true);
			DriveSyncTask syncTask = new DriveSyncTask(driveService,this,"JobSniffer");
			syncTask.execute();
		}
		// connectItem is null until onCreateOptionsMenu runs, as when onActivityCreated calls
		// initDrive first; updateMenuState then sets the items later.
		if(connectItem != null && connectItem.isVisible()){
			connectItem.setVisible(false);
			uploadItem.setVisible(true);
		}
	}
	
	/**
	 * commit writes the account synchronously, so the next onActivityCreated finds it and
	 * reconnects without asking.
	 */
	private void saveAccountName(String account){
	    accountName = account;
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("account", account);
	    editor.commit();
	}
	
	private void deleteSelectedJobs() {
		if (selectedJobs.size() == 0) {
			Toast.makeText(getActivity(), getString(R.string.selectOneJob),
					Toast.LENGTH_LONG).show();
		} else {
			database.deleteJobs(selectedJobs);
			selectedJobs.clear();
			updateMenuState();
		}
	}
	
	/**
	 * A service run is started only when at least one filter exists. -1L is passed in place of a
	 * single filter id, with isBackground false. The cursor is closed on both branches.
	 */
	private void refreshJobs(){
		Cursor cursor = database.queryFilterIds();
		if(cursor.getCount() == 0){
			Toast.makeText(getActivity(), getString(R.string.insertFollowing),
					Toast.LENGTH_LONG).show();
		} else {
			Intent mIntent = new Intent(getActivity().getApplicationContext(),JobSnifferDBService.class);
			mIntent.putExtra("filterId", -1L);
			mIntent.putExtra("isBackground", false);
			getActivity().startService(mIntent);
		}
		cursor.close();
	}
	
	/**
	 * Needs the menu items captured in onCreateOptionsMenu. Example: with two jobs checked and a
	 * stored file id, refresh and connect are hidden while delete, share and upload show.
	 */
	private void updateMenuState(){
		if(selectedJobs.size()>0){
			refreshItem.setVisible(false);
			deleteItem.setVisible(true);
			shareItem.setVisible(true);
		}else{
			refreshItem.setVisible(true);
			deleteItem.setVisible(false);
			shareItem.setVisible(false);
		}
		if("".equals(fileId)){
			connectItem.setVisible(true);
			uploadItem.setVisible(false);
		}else{
			connectItem.setVisible(false);
			uploadItem.setVisible(true);
		}
	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	/**
	 * The j. and f. prefixes qualify columns in the query behind the jobs URI. A single filter
	 * sorts unseen jobs first and then by date; the all-jobs list sorts by date only.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = { "j._id", "title", "date",
				"color", "favorite", "jobId", "new" };
		Loader<Cursor> loader;
		if(filterId != -1){
			loader = new CursorLoader(getActivity(),
					JobSnifferProvider.jobsUri, projection, "f._id=?",
					new String[]{String.valueOf(filterId)}, "new DESC,date DESC");
		} else {
			loader = new CursorLoader(getActivity(),
					JobSnifferProvider.jobsUri, projection, null, null,
					"date DESC");
		}
		return loader;
	}

	/**
	 * Results come back under request code 2, where onActivityResult reruns the Drive sync while
	 * no file id is stored.
	 */
	@Override
	public void launchIntent(Intent intent) {
		startActivityForResult(intent, 2);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		jobsAdapter.swapCursor(null);
	}

	/**
	 * visitTimes limits the empty-list prompt to once. On a first visit with no jobs it goes from
	 * 0 to 1 and AddFollowing opens; later empty loads find a count of 1 and skip it.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		jobsAdapter.swapCursor(cursor);
		int visits = preferences.getInt("visitTimes", 0);
		if(visits < 1 && cursor.getCount() == 0){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("visitTimes", visits + 1);
			editor.commit();
			Intent mIntent = new Intent(getActivity(), AddFollowing.class);
			startActivity(mIntent);
		}
	}

	/**
	 * Clearing first means the menu holds exactly these items after every call, and
	 * updateMenuState can run because all five items have just been assigned.
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.options_followups, menu);
		refreshItem = menu.findItem(R.id.refresh);
		deleteItem = menu.findItem(R.id.deletejob);
		shareItem = menu.findItem(R.id.sharejob);
		connectItem = menu.findItem(R.id.action_connect);
		uploadItem = menu.findItem(R.id.action_upload);
		updateMenuState();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Only the step from an empty selection to one job changes which items show, so later
	 * additions skip the menu update.
	 */
	public void selectJob(String jobId){
		selectedJobs.add(jobId);
		if(selectedJobs.size() == 1){
			updateMenuState();
		}
	}

	/**
	 * A non-empty file id is kept and saved only when none is stored yet, so the first Drive file
	 * recorded stays in use; an error shows a toast instead. Either way the jobs are refreshed and
	 * the progress dialog is dismissed.
	 */
	@Override
	public void showStatus(boolean error, String fileId) {
		if(!error){
			if(!"".equals(fileId)&&"".equals(this.fileId)){
				this.fileId = fileId;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("jobSnifferFiltersFileId", this.fileId);
				editor.commit();
			}
		}else{
			Toast.makeText(getActivity(), getString(R.string.errorSynchroDrive), Toast.LENGTH_SHORT).show();
		}
		refreshJobs();
		progressDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if(item.getItemId() == R.id.deletejob){
			deleteSelectedJobs();
		} else if (item.getItemId() == R.id.refresh){
			refreshJobs();
		} else if(item.getItemId() == R.id.sharejob){
			if(selectedJobs.size() == 0){
				Toast.makeText(getActivity(), getString(R.string.selectOneJob),
						Toast.LENGTH_LONG).show();
			}else{
				JobUtils.shareJobs(selectedJobs, database, getActivity());
			}
		} else if(item.getItemId() == R.id.action_connect){
			startActivityForResult(credential.newChooseAccountIntent(), 1);
		} else if(item.getItemId() == R.id.action_upload){
			progressDialog = ProgressDialog.show(getActivity(), 
					getString(R.string.synchronizingWithDrive), 
					getString(R.string.synchronizingWithDriveMessage), true);
			DriveSyncTask syncTask = new DriveSyncTask(driveService,this,"JobSniffer");
			syncTask.execute();
		} else if(item.getItemId() == R.id.help){
			Intent mIntent = new Intent(getActivity(),SimpleContentActivity.class);
			if("es".equals(Locale.getDefault().getLanguage())){
				mIntent.putExtra("file", "file:///android_asset/help_follow_up_es.html");
			}else{
				mIntent.putExtra("file", "file:///android_asset/help_follow_up.html");
			}
			startActivity(mIntent);
		}
		return super.onOptionsItemSelected(item);
	}

	public void showLoading(){
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	public void deselectJob(String jobId) {
		selectedJobs.remove(jobId);
		if(selectedJobs.size() == 0){
			updateMenuState();
		}
	}
	
	/**
	 * The host activity must implement JobDataProvider, or this cast throws a ClassCastException.
	 */
	public void hideLoading(){
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		((JobDataProvider)getActivity()).refreshJobCounts();
	}
	
	public ArrayList<String> getSelectedJobs() {
		return selectedJobs;
	}
	
	public JobDatabase getDatabase() {
		return database;
	}
	
	public long getFilterId() {
		return filterId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		setRetainInstance(true);
		// Taken from each activity the instance is attached to, since an activity closes its
		// database when it is destroyed.
		database = ((JobDataProvider)getActivity()).getDatabase();
		// The "Settings" preferences hold the account name, the Drive file id and the first-visit
		// counter used in onLoadFinished.
		preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		fileId = preferences.getString("jobSnifferFiltersFileId", "");
		accountName = preferences.getString("account", null);
		// The credential is built for every new instance, since connect needs it, on the application
		// context, since the static Drive service outlives this activity. The saved account
		// reconnects without asking when no Drive service exists yet.
		credential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(),
				Arrays.asList(DriveScopes.DRIVE_FILE));
		if(driveService == null){
			if(accountName != null){
				initDrive(accountName);
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the account picker: a chosen account connects and is then saved. Request 2
		// comes from launchIntent. Any other code with RESULT_OK shows the progress bar if it is
		// hidden.
		if(requestCode==1){
			if(resultCode == Activity.RESULT_OK && data != null && 
					data.getExtras() != null){
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {	
					initDrive(accountName);
					saveAccountName(accountName);
				}
			}
		} else if (requestCode == 2) {
			if(resultCode == Activity.RESULT_OK && "".equals(fileId)){
				DriveSyncTask syncTask = new DriveSyncTask(driveService,this,"JobSniffer");
				syncTask.execute();
			}
		}else if(resultCode == Activity.RESULT_OK && progressBar.getVisibility() != View.VISIBLE){
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		selectedJobs.clear();
		// Read from the host each time the view is built; -1 makes onCreateLoader query every job.
		filterId = ((JobDataProvider)getActivity()).getFilterId();
		rootView = inflater.inflate(R.layout.followups, container, false);
		listView = (ListView)rootView.findViewById(R.id.followupsListId);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarFollowups);
		jobsAdapter = new FollowUpJobsAdapter(getActivity(), this);
		listView.setAdapter(jobsAdapter);
		// Loader id 1 is the only loader. On a rebuilt view, initLoader reconnects to the existing
		// loader instead of creating a new one.
		getLoaderManager().initLoader(1, null, this);
		// Created here but registered only in onResume, so no broadcasts arrive before the
		// fragment is resumed.
		syncReceiver = new FollowUpReceiver(this);
		return rootView;
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(syncReceiver);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		IntentFilter statusIntentFilter = new IntentFilter();
		statusIntentFilter.addAction("NEW_JOBS");
		getActivity().registerReceiver(syncReceiver, statusIntentFilter);
		super.onResume();
	}
}
