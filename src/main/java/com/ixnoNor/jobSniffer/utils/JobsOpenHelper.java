/*
 * Creates the SQLite schema with four tables (filters, jobs, deleted and statistics) and migrates
 * older databases to it. onCreate builds all four tables in their current layout. For databases
 * older than version 20, onUpgrade reads the old filters and jobs rows by column position, drops
 * and recreates those tables, reinserts the rows, and recreates deleted empty. For version 20 it
 * only converts the stored filter colours. Every upgrade then creates statistics and inserts one
 * row per filter with that filter's job count.
 */
package com.ixnoNor.jobSniffer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixnoNor.jobSniffer.R;

import java.util.ArrayList;

class JobsOpenHelper extends SQLiteOpenHelper {
	/**
	 * Kept so onUpgrade can pass it to JobUtils.buildFilterName when naming statistics rows.
	 */
	private Context context;

	public JobsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		database.execSQL("create table filters (_id integer primary key autoincrement, word text not null, place text, country text not null, color integer not null, frequency integer not null, maxjobs integer not null)");
		// jobId holds the job's own key and _id is the row key; filter refers to filters._id;
		// saveJobs sets new to 1 and markAsRead sets it to 0.
		database.execSQL("create table jobs (_id integer primary key autoincrement, jobId text not null, title text not null, link text not null, date integer not null, filter integer not null,new integer not null,latitud integer,longitud integer, comments text, favorite integer not null)");
		// Each row pairs a job key with a filter so saveJobs can skip jobs deleted under that
		// filter.
		database.execSQL("create table deleted (_id integer primary key autoincrement, job text not null,filter integer not null)");
		// number is a running job count per filter, which saveJobs increases by the number of jobs
		// it inserts.
		database.execSQL("create table statistics (_id integer primary key autoincrement, filter integer not null,name text not null,color integer not null,number integer not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.i("JobSniffer", "oldVersion:" + oldVersion + " newVersion:"
				+ newVersion);
		// Versions before 20 get filters, jobs and deleted rebuilt; old rows are read by position
		// before each drop because the old column layout differs. Each filter gets the index of the
		// next colour of positions, the order of JobUtils.getColorRes.
		if (oldVersion < 20) {
			int positions[] = { R.color.green, R.color.red, R.color.blue,
					R.color.brown, R.color.yellow, R.color.violet,
					R.color.pink, R.color.orange, R.color.purple,
					R.color.magenta };
			int index = 0;

			ArrayList<Filter> filters = new ArrayList<Filter>();
			// separamos los filtros creados anteriormente
			Cursor c = database.rawQuery("select * from filters", null);
			if (c.moveToFirst()) {
				do {
					// The old filters columns are read by position: 0 is the id, and 2, 3 and 4
					// are word, place and country; position 1 is never read.
					long id = c.getLong(0);
					String word = c.getString(2);
					String place = c.getString(3);
					String country = c.getString(4);
					// Frequency and maxjobs start at 0, and the colour is the current index, so
					// the first filter gets 0 and the second gets 1.
					Filter filter = new Filter(word, place, country, 0, 0,
							index);
					filter.setId(id);
					filters.add(filter);
					index++;
					// With ten colours the eleventh filter wraps back to index 0.
					if (index == positions.length) {
						index = 0;
					}
				} while (c.moveToNext());
			}
			c.close();
			// recreo los filtros
			database.execSQL("DROP TABLE IF EXISTS filters");
			database.execSQL("create table filters (_id integer primary key autoincrement, word text not null, place text, country text not null, color integer not null, frequency integer not null, maxjobs integer not null)");
			for (Filter filter : filters) {
				ContentValues values = new ContentValues();
				// The old _id is reinserted explicitly so jobs.filter values still point at the
				// same filter after the rebuild.
				values.put("_id", filter.getId());
				values.put("word", filter.getKeyword());
				values.put("place", filter.getLocation());
				values.put("country", filter.getCountry());
				values.put("frequency", filter.getFrequency());
				values.put("maxjobs", filter.getMaxJobs());
				values.put("color", filter.getColor());
				database.insert("filters", null, values);
			}

			ArrayList<Job> jobs = new ArrayList<Job>();
			c = database.rawQuery("select * from jobs", null);
			if (c.moveToFirst()) {
				do {
					// Position 0, the old _id, is not read, so each reinserted job gets a fresh
					// _id.
					String jobId = c.getString(1);
					String title = c.getString(2);
					String url = c.getString(3);
					long date = c.getLong(4);
					long filter = c.getLong(5);
					int unread = c.getInt(6);
					int latitude = c.getInt(7);
					int longitude = c.getInt(8);
					String note = c.getString(9);
					int favorite = c.getInt(10);

					// The Job's id here is the old jobId, and getId is stored back into jobId
					// below.
					Job job = new Job(jobId, title, url, date);
					job.setFilterId(filter);
					job.setUnread(unread);
					job.setLatitude(latitude);
					job.setLongitude(longitude);
					job.setNote(note);
					job.setFavorite(favorite);
					jobs.add(job);
				} while (c.moveToNext());
			}
			c.close();

			// recreo los trabajos
			database.execSQL("DROP TABLE IF EXISTS jobs");
			database.execSQL("create table jobs (_id integer primary key autoincrement, jobId text not null, title text not null, link text not null, date integer not null, filter integer not null,new integer not null,latitud integer,longitud integer, comments text, favorite integer not null)");
			for (Job job : jobs) {
				ContentValues values = new ContentValues();
				values.put("jobId", job.getId());
				values.put("title", job.getTitle());
				values.put("link", job.getUrl());
				values.put("date", job.getPostedDate());
				values.put("filter", job.getFilterId());
				values.put("new", job.getUnread());
				values.put("latitud", job.getLatitude());
				values.put("longitud", job.getLongitude());
				values.put("comments", job.getNote());
				values.put("favorite", job.getFavorite());
				database.insert("jobs", null, values);
			}

			// recreo tabla deleted
			database.execSQL("DROP TABLE IF EXISTS deleted");
			database.execSQL("create table deleted (_id integer primary key autoincrement, job text not null,filter integer not null)");

		}
		// Only version 20 converts stored colors with resIdToIndex; versions below 20 were given
		// indices above.
		if (oldVersion == 20) {
			// cambiamos el color
			Cursor c = database.rawQuery("select * from filters", null);
			if (c.moveToFirst()) {
				do {
					long id = c.getLong(0);
					// Position 4 is the colour column in the filters layout created above.
					int color = c.getInt(4);
					color = JobUtils.resIdToIndex(color, 0);
					ContentValues values = new ContentValues();
					values.put("color", color);
					database.update("filters", values, "_id=?",
							new String[] { Long.toString(id) });
				} while (c.moveToNext());
			}
			c.close();
		}

		// Runs on every upgrade path, after the table rebuilds and colour conversion, so the
		// counts reflect the migrated jobs.
		database.execSQL("create table statistics (_id integer primary key autoincrement, filter integer not null,name text not null,color integer not null,number integer not null)");
		Cursor c = database.rawQuery("select * from filters", null);
		if (c.moveToFirst()) {
			do {
				// Counts the jobs stored for this filter. For example, a filter with 3 rows in
				// jobs gets a statistics number of 3.
				Cursor d = database.rawQuery(
						"select count(*) from jobs where filter = "
								+ c.getInt(0), null);
				d.moveToFirst();
				int quantity = d.getInt(0);
				d.close();
				ContentValues values = new ContentValues();
				values.put("filter", c.getInt(0));
				// Positions 1, 2 and 3 are word, place and country in the current filters layout.
				values.put("name", JobUtils.buildFilterName(c.getString(1),
						c.getString(2), c.getString(3), context));
				values.put("color", c.getInt(4));
				values.put("number", quantity);
				database.insert("statistics", null, values);
			} while (c.moveToNext());
		}
		c.close();
	}

}
