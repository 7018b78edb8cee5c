package com.ixnoNor.jobSniffer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.ixnoNor.jobSniffer.FollowUpJobsFragment;
import com.ixnoNor.jobSniffer.R;
import com.ixnoNor.jobSniffer.utils.Filter;
import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobSnifferProvider;
import com.ixnoNor.jobSniffer.utils.JobUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This task sync the filters to Google Drive in background.
 * After it executions, it sets the alarm manager with the new filters.
 * User may require to enter his credentials.
 */
public class DriveSyncTask extends AsyncTask<String, Void, Void> {
    private Drive driveService;
    private JobDatabase store;
    private ActivityHost fragment;
    private java.io.File cacheDir;
    private String folderName = null;
    private Intent authIntent;
    private boolean authRequired = false;
    private boolean networkError = false;
    /**
     * Stays null with the three-argument constructor; containsFilter then treats every remote line
     * as new.
     */
    private ArrayList<Filter> existingFilters;
    private String fileId = null;

    /**
     * Login the user and backup the filters
     * @param driveService
     * @param fragment
     * @param folderName
     */
    public DriveSyncTask(Drive driveService, ActivityHost fragment, String folderName) {
	this.fragment = fragment;
	this.driveService = driveService;
	this.folderName = folderName;
	// The database opened here is closed only in onSyncFinished, so every constructed task has to
	// reach onPostExecute.
	this.store = new JobDatabase(fragment.getHostActivity());
	this.cacheDir = fragment.getHostActivity().getCacheDir();
	this.store.openDatabase();
    }

    /**
     * Same as above, ignoring the remote filters that are already in existingFilters.
     * @param driveService
     * @param fragment
     * @param folderName
     * @param existingFilters
     */
    public DriveSyncTask(Drive driveService, ActivityHost fragment, String folderName, ArrayList<Filter> existingFilters) {
	this(driveService, fragment, folderName);
	this.existingFilters = existingFilters;
    }

    /**
     * 
     * @param parentFolderId The id of the sync folder
     * @return metadata associated to the txt file in Google Drive
     */
    private File createFileMetadata(String parentFolderId) {
	File body = new File();
	body.setTitle("jobSnifferFilters.txt");
	body.setParents(Arrays.asList(new ParentReference().setId(parentFolderId)));
	body.setMimeType("text/plain");
	return body;
    }

    /**
     * 
     * @param filters to transfer
     * @return the txt file that is going to be uploaded
     * @throws IOException
     */
    private java.io.File writeFiltersToFile(ArrayList<Filter> filters) throws IOException {
	// The temp file goes in the app cache dir, and syncWithDrive deletes it after each upload.
	java.io.File tempFilter = java.io.File.createTempFile("jobSnifferFilters", "txt", cacheDir);
	OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(tempFilter));
	for (Filter f : filters) {
	    // One filter per line; downloadFilters splits each line on |#| into at least six columns,
	    // so this text and that parser must agree.
	    out.write(f.toString()+"\n");
	}
	out.close();
	return tempFilter;
    }

    /**
     * Download the file filters, ignoring those already in existingFilters.
     * @param file in Google Drive
     * @return the downloaded filters
     * @throws IOException when the file cannot be read; such a file must not be merged and sent
     * back over the remote one
     */
    private ArrayList<Filter> downloadFilters(File file) throws IOException {
	ArrayList<Filter> filters = new ArrayList<Filter>();
	// With no download URL the result is empty, and the caller then uploads the db filters over
	// the remote file.
	if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
	    HttpResponse resp = driveService.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
	    BufferedReader in = new BufferedReader(new InputStreamReader(resp.getContent()));
	    String currentLine;
	    while ((currentLine = in.readLine()) != null) {
		// Get the filter and see if it's an existing filter
		// if so ignore it
		String[] columns = currentLine.split("\\|#\\|");
		if (!containsFilter(columns)) {
		    // Columns 3 to 5 must parse as integers, and they are passed in the order 4, 5, 3.
		    filters.add(new Filter(columns[0], columns[1], columns[2], Integer.parseInt(columns[4]), Integer.parseInt(columns[5]), Integer.parseInt(columns[3])));
		}
	    }
	    // Disconnect runs only after every line has been read.
	    resp.disconnect();
	}
	return filters;
    }

    /**
     * Diff filters with the db.
     * Add to filters the db filters it lacks, and return the filters that are not in db.
     * @param filters from google drive
     * @param dbFilters from db
     * @return the filters missing from db
     */
    private ArrayList<Filter> diffFilters(ArrayList<Filter> filters, ArrayList<Filter> dbFilters) {
	// This mutates filters. Afterwards it holds the remote filters plus the db filters. Example:
	// remote {A,B} and db {B,C} leave filters as {A,B,C} and return {A}.
	ArrayList<Filter> toDownload = new ArrayList<Filter>();

	// Traitement des filtres locaux et des filtres distants
	for (Filter f : dbFilters) {
	    // contains relies on Filter.equals.
	    if (!filters.contains(f)) {
		filters.add(f);
	    }
	}

	for (Filter f : filters) {
	    if (!dbFilters.contains(f)) {
		toDownload.add(f);
	    }
	}

	return toDownload;
    }

    /**
     * Show toast if context is not null
     * @param c
     * @param message
     */
    private void showToast(Context c, int message) {
	if (c != null) {
	    Toast.makeText(c, c.getString(message), Toast.LENGTH_SHORT).show();
	}
    }

    /**
     * Schedule the new filters into the database and alarmManager
     * @param filter
     * @param alarmManager
     */
    private void scheduleFilter(Filter filter, AlarmManager alarmManager) {
	ContentValues values = new ContentValues();
	values.put("frequency", filter.getFrequency());
	values.put("maxjobs", filter.getMaxJobs());
	values.put("color", filter.getColor());
	values.put("word", filter.getKeyword());
	values.put("place", filter.getLocation());
	values.put("country", filter.getCountry());
	// The new row is inserted before its alarm, because its id becomes the alarm's filter id.
	Uri f = fragment.getHostActivity().getContentResolver().insert(JobSnifferProvider.followingsUri, values);

	// This assumes the returned Uri ends with the numeric row id.
	long idFilter = Long.parseLong(f.getLastPathSegment());
	int interval = JobUtils.toIntervalMillis(filter.getFrequency());

	// A frequency that maps to a zero interval gets a db row but no alarm.
	if (interval != 0) {
	    Intent i = new Intent(fragment.getHostActivity(), JobSnifferDBService.class);
	    i.putExtra("filterId", idFilter);
	    i.putExtra("isBackground", true);

	    // The row id is the request code, so each filter gets its own PendingIntent. Extras alone
	    // would not make two intents distinct.
	    PendingIntent pending = PendingIntent.getService(fragment.getHostActivity(), (int)idFilter, i, 0);
	    // The first run comes one interval from now, then it repeats; elapsed time wakes the
	    // device.
	    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pending);
	}
    }

    /**
     * Verify if a filter exist
     * @param columns
     * @return true if on db
     */
    private boolean containsFilter(String[] columns) {
	// Only keyword, location and country are compared; the numeric columns are ignored.
	if (existingFilters != null) {
	    for(Filter f : existingFilters){
		if (columns[0].equals(f.getKeyword()) && columns[1].equals(f.getLocation()) && columns[2].equals(f.getCountry())) { return true; }
	    }
	}
	return false;
    }
    
    /**
     * Synchronise filters background.
     */
    protected Void syncWithDrive(String...params) {
	String query;
	File folder;
	try {

	    query = "mimeType='application/vnd.google-apps.folder' and trashed=false and title='"+folderName+"'";
	    FileList fileList = driveService.files().list().setQ(query).execute();
	    if (fileList.getItems().size() == 0) {
		// if there is no folder, create it
		File body = new File();
		body.setTitle(folderName);
		body.setMimeType("application/vnd.google-apps.folder");
		folder = driveService.files().insert(body).execute();
	    }
	    else {
		// When several folders share the title, the first one listed is used.
		folder = fileList.getItems().get(0);
	    }

	    query = "mimeType='text/plain' and trashed=false and title='jobSnifferFilters.txt' and '"+folder.getId()+"' in parents";
	    FileList searchedFile = driveService.files().list().setQ(query).execute();
	    // On the first sync all db filters are uploaded and nothing is scheduled, since none can
	    // be new.
	    if (searchedFile.getItems().size() == 0) {
		// If there is no filters saved, upload them

		// get the filters
		ArrayList<Filter> filters = store.getFilters(null);

		// Send the file with the content
		java.io.File filtersFile = writeFiltersToFile(filters);
		FileContent mediaContent = new FileContent("text/plain", filtersFile);

		File body = createFileMetadata(folder.getId());
		File file = driveService.files().insert(body, mediaContent).execute();
		filtersFile.delete();
		// fileId is kept for showStatus in onSyncFinished.
		fileId = file.getId();
	    }
	    else { // the file exists
		File file = searchedFile.getItems().get(0);
		fileId = file.getId();

		// Check the existing filters with the db
		ArrayList<Filter> filters = downloadFilters(file);
		// After this, filters holds the remote and db filters merged, and newFilters holds only
		// the remote ones missing from db.
		ArrayList<Filter> newFilters = diffFilters(filters, store.getFilters(null));

		// Send back the filters
		java.io.File filtersFile = writeFiltersToFile(filters);
		FileContent mediaContent = new FileContent("text/plain", filtersFile);

		File body = createFileMetadata(folder.getId());
		// The remote content is replaced by the merged list, so local-only filters reach Drive
		// too.
		driveService.files().update(file.getId(), body, mediaContent).execute();
		filtersFile.delete();

		// New filters are inserted create the alarm manager
		AlarmManager[] alarms = new AlarmManager[newFilters.size()];
		int i = 0;
		for(Filter f : newFilters) {
		    alarms[i] = (AlarmManager)fragment.getHostActivity().getSystemService(Context.ALARM_SERVICE);
		    scheduleFilter(f, alarms[i]);
		    i++;
		}

	    }
	} catch (UserRecoverableAuthIOException e) {
	    authIntent = e.getIntent();
	    authRequired = true;
	} catch (IOException e) {
	    // fileId may still be null here if listing or upload failed.
	    networkError = true;
	}
	return null;
    }

    /**
     * Runs on the UI thread. Only FollowUpJobsFragment can start the auth intent; other hosts just
     * get an error toast.
     */
    protected void onSyncFinished(Void result) {
	if (authRequired) {
	    // check which fragment launched the sync
	    if (fragment instanceof FollowUpJobsFragment) {
		fragment.launchIntent(authIntent);
	    }
	    else {
		showToast(fragment.getHostActivity(), R.string.errorSynchroDrive);
	    }
	}
	else {
	    // check which fragment launched the sync
	    if (fragment instanceof FollowUpJobsFragment) {
		fragment.showStatus(networkError, fileId);
	    }
	    else {
		// on another fragment, we inform the user with a toast
		if (networkError) {
		    showToast(fragment.getHostActivity(), R.string.errorSynchroDrive);
		}
		else {
		    showToast(fragment.getHostActivity(), R.string.okSynchroDrive);
		}
	    }
	}

	store.close();
    }

    @Override
    protected Void doInBackground(String... params) {
	return syncWithDrive(params);
    }

    /** 
     * The result of the AsyncTask
     */
    @Override
    protected void onPostExecute(Void result) {
	onSyncFinished(result);
    }
}
