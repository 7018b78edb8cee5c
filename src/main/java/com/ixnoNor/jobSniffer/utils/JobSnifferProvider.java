package com.ixnoNor.jobSniffer.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

//**this is my ContentProvider subclass**//
public class JobSnifferProvider extends ContentProvider {

	private JobDatabase dbHelper;

	// Static Variables
	public final static Uri followingsUri = Uri
			.parse("content://com.ixnoNor.jobSniffer.utils.JobSnifferProvider/followings");
	public final static Uri jobsUri = Uri
			.parse("content://com.ixnoNor.jobSniffer.utils.JobSnifferProvider/jobs");

	/**
	 * Code 100 maps the followings path and 101 maps the jobs path. Any other URI gives NO_MATCH,
	 * and no table is chosen.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.ixnoNor.jobSniffer.utils.JobSnifferProvider",
				"followings", 100);
		uriMatcher.addURI("com.ixnoNor.jobSniffer.utils.JobSnifferProvider",
				"jobs", 101);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;
		// UriMathcer is what lets us match to a different case, a different
		// query or whatever
		// can choose based on the Uri we pass
		String table = "";
		// Only followings (100) sets a table, so inserts go to "filters". For any other URI the
		// table stays the empty string.
		int uriType = uriMatcher.match(uri);

		switch (uriType) {
		case 100:
			table = "filters";
			break;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(table, null, values);

		// the last line will either return the rowId number of the one inserted
		// if it worked which will be > 0
		// or if it doesn't work it returns -1
		if (id > 0) {
			newUri = ContentUris.withAppendedId(uri, id);
			// Only observers of the given URI are told. The jobs URI is not notified on insert.
			getContext().getContentResolver().notifyChange(uri, null);
		} else
			throw new SQLException("Failed to insert row into " + uri);
		return newUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new JobDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriType = uriMatcher.match(uri);
		String table = "";

		switch (uriType) {
		case 100:
			table = "filters";
			break;
		case 101:
			// Job rows are joined to their filter, so a job with no matching filters row is left
			// out. Projection and selection columns may need the j or f prefix to avoid clashing
			// names.
			table = "jobs j INNER JOIN filters f ON filter = f._id";
			break;
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);

		// this line makes the ContentProvider listen for any changes in the URI
		// that is passed to it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int rowCount = -1;
		SQLiteDatabase db;
		// Only followings URIs can be updated, and they always write to the filters table.
		if (uriMatcher.match(uri) != 100)
			throw new IllegalArgumentException("Invalid URI for insert");
		db = dbHelper.getWritableDatabase();
		try {
			rowCount = db.update("filters", values, selection, selectionArgs);
			// Zero matched rows counts as a failure and throws.
			if (rowCount <= 0)
				throw new SQLException("Failed to insert row into " + uri);
			else {
				getContext().getContentResolver().notifyChange(uri, null);
				// The jobs query joins filters, so a filter change must also refresh job cursors.
				getContext().getContentResolver().notifyChange(jobsUri, null);
			}
		} catch (SQLiteConstraintException e) {
			Log.i("Job Sniffer", "Ignoring constraint failure.");
		}
		return rowCount;

	}
}
