package com.ixnoNor.jobSniffer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLite database access for persisting jobs, filters, statistics and deleted entries.
 * Uses a single {@link android.database.sqlite.SQLiteOpenHelper} instance; saving
 * jobs and deleting filters are synchronized on a shared lock.
 */
public class JobDatabase {
    private JobsOpenHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    /**
     * The lock is static, so every JobDatabase instance in the process serializes saveJobs and
     * deleteFilter against each other.
     */
    private static String lock = "";

    /**
     * Create a database helper tied to the provided context.
     *
     * @param context Application or service context used for DB access
     */
    public JobDatabase(Context context) {
        // Version 22 is the schema version handed to the helper; raising it runs
        // JobsOpenHelper.onUpgrade on existing installs before the database is next opened.
        dbHelper = new JobsOpenHelper(context, "JobsDatabase.db", null, 22);
        this.context = context;
    }

    /**
     * Save a list of jobs for a given filter. Jobs that were previously
     * deleted for this filter are skipped. When inserting, the method will
     * also update the aggregated statistics table with the number of saved
     * jobs for the filter.
     *
     * @param jobs   List of jobs to insert
     * @param filter The filter these jobs belong to
     * @param context Context used to resolve resources (e.g. filter naming)
     * @return number of jobs inserted
     */
    public int saveJobs(ArrayList<Job> jobs, Filter filter, Context context) {
        int result = 0;
        // Holding the lock keeps the insert, statistics update, deleted-table pruning and trim of
        // one filter from interleaving with another save or a filter deletion.
        synchronized (lock) {

            int max = JobUtils.toMaxJobs(filter.getMaxJobs());
            ArrayList<String> ids = new ArrayList<String>();

            for (int i = 0; i < jobs.size(); i++) {
                Job job = jobs.get(i);
                // A job already recorded as deleted for this filter is not re-inserted; its key is
                // kept in ids so its deleted row survives the pruning below.
                if (!isDeleted(job.getId(), filter.getId())) {
                    ContentValues values = new ContentValues();
                    values.put("jobId", job.getId());
                    values.put("title", job.getTitle());
                    values.put("link", job.getUrl());
                    values.put("date", job.getPostedDate());
                    values.put("filter", job.getFilterId());
                    values.put("new", 1);
                    values.put("latitud", job.getLatitude());
                    values.put("longitud", job.getLongitude());
                    values.put("comments", "");
                    values.put("favorite", 0);
                    // insert returns -1 on failure, so result counts only rows actually written.
                    if (database.insert("jobs", null, values) != -1) {
                        result++;
                    }
                } else {
                    ids.add(job.getId());
                }
            }

            // The statistics row is only touched when something was inserted, so a save with no
            // new rows leaves the counter unchanged.
            if (result > 0) {
                String sql = "select number from statistics where filter=" + filter.getId();
                Cursor d = database.rawQuery(sql, null);
                int quantity = 0;
                if (d.moveToFirst()) {
                    quantity = d.getInt(0);
                }
                d.close();
                ContentValues values = new ContentValues();
                // A stored count of 0 is treated the same as a missing row, so an existing row at
                // 0 gets a second statistics row inserted rather than updated.
                if (quantity == 0) {
                    values.put("filter", filter.getId());
                    values.put("name", JobUtils.buildFilterName(filter.getKeyword(), filter.getLocation(), filter.getCountry(), context));
                    values.put("color", filter.getColor());
                    values.put("number", result);
                    database.insert("statistics", null, values);
                } else {
                    values.put("number", quantity + result);
                    database.update("statistics", values, "filter = '" + filter.getId() + "'", null);
                }
            }

            // This prunes deleted entries for this filter whose job did not come back in this
            // batch; only the keys seen again stay blocked. With three skipped jobs the clause
            // reads "job not in (?,?,?) and filter = ?".
            String clause = "delete from deleted where job not in (";
            for (int i = 0; i < ids.size(); i++) {
                if (i == ids.size() - 1) {
                    clause = clause + "?";
                } else {
                    clause = clause + "?,";
                }
            }
            clause = clause + ") and " + "filter" + " = ?";

            // The last parameter is the filter id, matching the final placeholder; the first
            // ids.size() slots match the in-list in order.
            String[] params = new String[ids.size() + 1];
            for (int i = 0; i < ids.size(); i++) {
                params[i] = ids.get(i);
            }
            params[ids.size()] = String.valueOf(filter.getId());
            database.execSQL(clause, params);

            // A maximum of 0 disables trimming for this filter.
            if (max != 0) {
                trimJobs(filter.getId(), max);
            }
        }

        // Observers of the jobs URI are notified after the lock is released, even when nothing was
        // inserted.
        this.context.getContentResolver().notifyChange(
                JobSnifferProvider.jobsUri, null);

        return result;
    }

    /**
     * Load a filter by its row id.
     *
     * @param id row id of the filter
     * @return Filter instance or null if not found
     */
    public Filter getFilter(long id) {
        Cursor c = database.query("filters", new String[]{"_id", "word", "place", "country", "frequency", "maxjobs", "color"}, "_id=" + id, null,
                null, null, null);
        Filter filter = null;
        // The cursor is closed on both branches so no path leaks it.
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                long rowId = c.getLong(0);
                String word = c.getString(1);
                String location = c.getString(2);
                String country = c.getString(3);
                int frequency = c.getInt(4);
                int maxjobs = c.getInt(5);
                int color = c.getInt(6);
                filter = new Filter(word, location, country, frequency, maxjobs, color);
                filter.setId(rowId);
            }
            c.close();
        } else {
            c.close();
        }
        return filter;
    }

    /**
     * Close the SQLite database connection.
     */
    public void close() {
        database.close();
    }

    /**
     * Trim the number of jobs for a filter by deleting up to the excess
     * number of oldest non-favorite jobs.
     *
     * @param filter row id of the filter
     * @param max    maximum number of jobs to keep
     */
    public void trimJobs(long filter, int max) {
        // Counting is done by fetching every _id row for the filter and reading the cursor size.
        Cursor c = database.query("jobs", new String[]{"_id"}, "filter=" + filter, null, null, null, null);
        int quantity = c.getCount();
        c.close();
        // Favorites are excluded from deletion, so a filter may stay above max when the excess
        // rows are mostly favorites. Example: 12 jobs with max 10 deletes up to the 2 oldest
        // non-favorites by date.
        if (quantity > max) {
            int excess = quantity - max;
            String sql = "select _id from jobs where filter=" + filter + " and favorite != 1  order by date ASC limit " + excess;
            Cursor c2 = database.rawQuery(sql, null);
            ArrayList<Long> ids = new ArrayList<Long>();
            if (c2.moveToFirst()) {
                do {
                    ids.add(c2.getLong(0));
                } while (c2.moveToNext());
            }
            c2.close();
            String clause = "delete from jobs where _id in (";
            for (int i = 0; i < ids.size(); i++) {
                if (i == (ids.size() - 1)) {
                    clause = clause + "?";
                } else {
                    clause = clause + "?,";
                }
            }
            clause = clause + ")";
            String[] params = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                params[i] = String.valueOf(ids.get(i));
            }
            database.execSQL(clause, params);
        }
    }

    /**
     * Update the notes/comments field for the provided job.
     *
     * @param job Job whose note value should be persisted
     */
    public void updateComments(Job job) {
        ContentValues updatedComment = new ContentValues();
        updatedComment.put("comments", job.getNote());
        // The where clause matches _id against getId, which getJob fills from _id, while saveJobs
        // stores getId in jobId.
        database.update("jobs", updatedComment, "_id = ?", new String[]{String.valueOf(job.getId())});
    }

    /**
     * Delete a list of jobs by their identifier fields and record them in the
     * `deleted` table so they will not be re-imported.
     *
     * @param ids list of job identifiers (jobId)
     */
    public void deleteJobs(ArrayList<String> ids) {
        // The key and filter of each matched row are collected so each deleted entry is recorded
        // under the filter of its own row.
        String clause = "select jobId, filter from jobs where ";
        for (int i = 0; i < ids.size(); i++) {
            if (i == 0) {
                clause = clause + "jobId" + " = ?";
            } else {
                clause = clause + " OR " + "jobId" + " = ?";
            }
        }
        String[] selectArgs = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            selectArgs[i] = String.valueOf(ids.get(i));
        }
        Cursor c = database.rawQuery(clause, selectArgs);
        ArrayList<String> jobs = new ArrayList<String>();
        ArrayList<Long> filters = new ArrayList<Long>();
        if (c.moveToFirst()) {
            do {
                jobs.add(c.getString(0));
                filters.add(c.getLong(1));
            } while (c.moveToNext());
        }
        c.close();
        clause = "delete from jobs where ";
        for (int i = 0; i < ids.size(); i++) {
            if (i == 0) {
                clause = clause + "jobId" + " = ? ";
            } else {
                clause = clause + " OR " + "jobId" + " = ? ";
            }
        }
        String[] params = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            params[i] = String.valueOf(ids.get(i));
        }
        database.execSQL(clause, params);
        // Each removed key is written to the deleted table with its filter so saveJobs skips it on
        // later imports for that filter.
        for (int i = 0; i < jobs.size(); i++) {
            params = new String[]{jobs.get(i),
                    String.valueOf(filters.get(i))};
            database.execSQL("insert into deleted (job, filter) values (?,?)",
                    params);
        }
        context.getContentResolver().notifyChange(JobSnifferProvider.jobsUri,
                null);
    }

    /**
     * Check whether a job already exists in the `jobs` table.
     *
     * @param jobId identifier of the job
     * @return true when job exists
     */
    public boolean hasJob(String jobId) {
        Cursor c = database.query("jobs", new String[]{"jobId"}, "jobId= ?", new String[]{String.valueOf(jobId)}, null, null, null);
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * Determine whether a job was previously deleted for a given filter.
     *
     * @param job    job identifier
     * @param filter filter id
     * @return true if the job is present in the `deleted` table for that filter
     */
    public boolean isDeleted(String job, long filter) {
        Cursor c = database.query("deleted", new String[]{"job"}, "job= ? and filter=" + filter, new String[]{String.valueOf(job)}, null, null, null);
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * Toggle the favorite flag for a job and return the new value.
     *
     * @param id row id of the job
     * @return new favorite value (1 or 0)
     */
    public int toggleFavorite(long id) {
        Cursor c = database.query("jobs", new String[]{"favorite"}, "_id= '" + id + "'", null, null, null, null);
        int result = 0;
        if (c.moveToFirst()) {
            int favorite = c.getInt(0);
            // Any stored value other than 0 toggles to 0; a missing row also yields 0.
            if (favorite == 0) {
                result = 1;
            }
        }
        c.close();
        ContentValues values = new ContentValues();
        values.put("favorite", result);
        database.update("jobs", values, "_id = '" + id + "'", null);
        context.getContentResolver().notifyChange(JobSnifferProvider.jobsUri,
                null);
        return result;
    }

    /**
     * Load a job instance by its identifier.
     *
     * @param job identifier string
     * @return Job object or null if not found
     */
    public Job getJob(String job) {
        Cursor c = database.query("jobs", new String[]{"_id", "jobId", "title", "link", "date", "filter", "new", "favorite", "latitud", "longitud", "comments"}, "jobId=?", new String[]{String.valueOf(job)}, null, null, null);
        Job j = null;
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                String title = c.getString(2);
                // The id passed to Job is the _id column, not jobId.
                String id = c.getString(0);
                String url = c.getString(3);
                long postedDate = c.getLong(4);
                int latitude = c.getInt(8);
                int longitude = c.getInt(9);
                int favorite = c.getInt(7);
                String note = c.getString(10);
                long filterId = c.getLong(5);
                j = new Job(id, title, url, postedDate);
                j.setLatitude(latitude);
                j.setLongitude(longitude);
                j.setFavorite(favorite);
                j.setNote(note);
                j.setFilterId(filterId);
            }
            c.close();
        } else {
            c.close();
        }
        return j;
    }

    /**
     * Return a list of filters matching the provided ids or all filters when
     * ids is null.
     *
     * @param ids optional list of filter ids
     * @return list of Filter objects
     */
    public ArrayList<Filter> getFilters(ArrayList<Long> ids) {
        ArrayList<Filter> filters = new ArrayList<Filter>();
        Cursor c = null;
        if (ids != null) {
            // A non-null list must have at least one element; ids.get(0) fails on an empty list.
            String filterList = ids.get(0).toString();
            for (int i = 1; i < ids.size(); i++) {
                filterList = filterList + "," + ids.get(i);
            }
            String where = "_id in (" + filterList + ")";
            c = database.query("filters", new String[]{"word", "place", "country", "color", "frequency", "maxjobs"}, where, null,
                    null, null, null);
        } else {
            c = database.query("filters", new String[]{"word", "place", "country", "color", "frequency", "maxjobs"}, null, null,
                    null, null, null);
        }
        if (c.moveToFirst()) {
            do {

                String word = c.getString(0);
                String location = c.getString(1);
                String country = c.getString(2);
                int color = c.getInt(3);
                int frequency = c.getInt(4);
                int maxjobs = c.getInt(5);

                // Filters built here carry no id because _id is not selected.
                Filter filter = new Filter(word, location, country, frequency, maxjobs, color);
                filters.add(filter);
            } while (c.moveToNext());
        }
        c.close();
        return filters;
    }

    /**
     * Open the database for reading/writing, falling back to read-only if needed.
     */
    public void openDatabase() {
        try {
            // If the writable open fails with SQLiteException, a read-only handle is used and
            // later writes will fail.
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Update the color value for a filter's statistics row.
     *
     * @param filter filter id
     * @param color  color value
     */
    public void updateColor(long filter, int color) {
        ContentValues values = new ContentValues();
        values.put("color", color);
        database.update("statistics", values, "filter = '" + filter + "'", null);
    }

    /**
     * Acquire a readable SQLite database from the helper.
     *
     * @return readable SQLiteDatabase
     */
    public SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Delete a filter and all related jobs, statistics and deleted rows.
     *
     * @param filter filter id to delete
     */
    public void deleteFilter(long filter) {
        synchronized (lock) {
            database.delete("filters", "_id=" + filter, null);
            database.delete("jobs", "filter=" + filter, null);
            database.delete("deleted", "filter=" + filter, null);
            database.delete("statistics", "filter=" + filter, null);
            // VACUUM rebuilds the file to reclaim the space freed by the four deletes; it runs
            // inside the same lock as saveJobs.
            database.execSQL("VACUUM");
            context.getContentResolver().notifyChange(
                    JobSnifferProvider.jobsUri, null);
            context.getContentResolver().notifyChange(
                    JobSnifferProvider.followingsUri, null);
        }
    }

    /**
     * Mark a set of jobs as read (new=0).
     *
     * @param ids list of job identifiers to mark as read
     */
    public void markAsRead(ArrayList<String> ids) {
        ContentValues values = new ContentValues();
        values.put("new", 0);
        // The clause always starts with one placeholder, so an empty ids list produces one "?"
        // with no argument.
        StringBuffer where = new StringBuffer("jobId" + " in " + "(?");
        for (int i = 1; i < ids.size(); i++) {
            where.append(", ?");
        }
        where.append(")");
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        database.update("jobs", values, where.toString(), args);
    }

    /**
     * Acquire a writable SQLite database from the helper.
     *
     * @return writable SQLiteDatabase
     */
    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Return a cursor containing all filter ids (_id).
     *
     * @return Cursor with filter ids
     */
    public Cursor queryFilterIds() {
        return database.query("filters", new String[]{"_id"}, null, null, null,
                null, null);
    }

    /**
     * Count new jobs per filter.
     *
     * @return map of filter id to number of new jobs
     */
    public HashMap<Long, Integer> countNewJobsPerFilter() {
        HashMap<Long, Integer> result = new HashMap<Long, Integer>();
        Cursor f = database.query("filters", new String[]{"_id"}, null, null,
                null, null, null);
        if (f.moveToFirst()) {
            do {
                // One count query runs per filter; filter is matched as a quoted integer and new =
                // 1 selects unread jobs.
                Cursor j = database.query("jobs", new String[]{"_id"},
                        "filter='" + f.getInt(0) + "' and new = 1", null, null,
                        null, null);
                int count = j.getCount();
                j.close();
                result.put(f.getLong(0), count);
            } while (f.moveToNext());
        }
        f.close();
        return result;
    }

    /**
     * Delete jobs older than the configured recency threshold and not
     * marked as favorite.
     */
    public void deleteOldJobs() {
        // Only non-favorite jobs older than the cutoff are removed, and deleteJobs records each in
        // the deleted table so they are not re-imported.
        String sql = "select jobId from jobs where favorite != 1 and date < " + JobUtils.getRecentCutoffTime();
        Cursor c = database.rawQuery(sql, null);
        ArrayList<String> jobs = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                jobs.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        if (jobs.size() > 0) {
            deleteJobs(jobs);
        }
    }

    /**
     * Return a cursor with filter ids and frequencies.
     *
     * @return Cursor with (_id, frequency)
     */
    public Cursor queryFilterFrequencies() {
        return database.query("filters", new String[]{"_id", "frequency"},
                null, null, null, null, null);
    }

    /**
     * Return aggregated statistics rows for all filters.
     *
     * @return Cursor with statistics rows
     */
    public Cursor queryStatistics() {
        return database.query("statistics", new String[]{"filter", "name",
                "color", "number"}, null, null, null, null, null);
    }
}
