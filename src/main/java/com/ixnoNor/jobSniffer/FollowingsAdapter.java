/*
 * Binds saved filters to rows from filter_item, showing a name built from the word, place and
 * country columns, a new-jobs count and a color strip. The count comes from JobSnifferMain's
 * per-filter map, keyed by row id. The check area toggles selection through
 * FilterCheckClickListener, and a row tap opens the filter through FilterClickListener.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.utils.JobUtils;

import java.util.ArrayList;
import java.util.Map;

public class FollowingsAdapter extends android.support.v4.widget.CursorAdapter {
	private LayoutInflater inflater;
	FollowingsFragment fragment;
	Context context;
	private ArrayList<Long> selectedIds;

	public FollowingsAdapter(Context context, FollowingsFragment fragment) {
		super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
		this.context = context;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.filter_item, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		long id = cursor.getLong(0);
		selectedIds = fragment.getSelectedIds();

		TextView mTitle = (TextView) view.findViewById(R.id.filterItemTitle);
		TextView mNewJobs = (TextView) view
				.findViewById(R.id.filterItemNewJobs);
		LinearLayout mColor = (LinearLayout) view
				.findViewById(R.id.filterItemColor);
		LinearLayout mClick = (LinearLayout) view
				.findViewById(R.id.clickItemColor);


		int col = this.context.getResources().getColor(
				JobUtils.getColorRes(cursor.getInt(4)));
		mTitle.setText(JobUtils.buildFilterName(cursor.getString(1),
				cursor.getString(2), cursor.getString(3),this.context));

		// Needs the fragment's host to be JobSnifferMain. A filter absent from the map shows a
		// count of 0.
		Map<Long, Integer> map = ((JobSnifferMain) fragment.getActivity()).getJobCounts();
		Integer newJobs = map.get(id);
		if (newJobs != null) {
			mNewJobs.setText(String.format(
					this.context.getString(R.string.newJobsFilter), newJobs));
		} else {
			mNewJobs.setText(String.format(
					this.context.getString(R.string.newJobsFilter), 0));
		}

		mColor.setBackgroundColor(col);
		// The id is tagged as a Long on both the check area and the row, since both listeners cast
		// the tag to Long.
		mClick.setTag(R.string.id, Long.valueOf(id));
		view.setTag(R.string.id, Long.valueOf(id));

		mClick.setTag(R.string.color, Integer.valueOf(col));

		mClick.setTag(R.string.filterCheck, mColor);

		// Selection is reread from the fragment on each bind, so a recycled row shows the check
		// state of the filter it now holds.
		if (selectedIds.contains(id)) {
			mColor.setBackgroundColor(Color.BLACK);
			mClick.setTag(R.string.checked, Boolean.valueOf(true));
		} else {
			mColor.setBackgroundColor(col);
			mClick.setTag(R.string.checked, Boolean.valueOf(false));
		}
		mClick.setOnClickListener(new FilterCheckClickListener(this));
		view.setOnClickListener(new FilterClickListener(this));

	}

}
