/*
 * Binds the favorite-jobs cursor to list rows inflated from cool_item. Each row shows the title, a
 * relative age and a color strip, and shows the favorite icon when that column is 1. Each row also
 * gets a tap listener that opens the job and a long-press listener that toggles its favorite flag
 * through the fragment's database.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobUtils;

public class CoolJobsAdapter extends android.support.v4.widget.CursorAdapter {
	private LayoutInflater inflater;
	private CoolJobsFragment fragment;
	Context context;

	public CoolJobsAdapter(Context context, CoolJobsFragment coolFragment) {
		// Starts with no cursor; the fragment's loader supplies one through swapCursor().
		super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
		this.context = context;
		this.fragment = coolFragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.cool_item, parent, false);
		return v;
	}

	/**
	 * Column indexes follow the projection of CoolJobsFragment's loader: 0 row id, 1 title, 2
	 * date, 3 color code, 4 favorite flag, 5 jobId. Reordering that projection breaks these reads.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		long id = cursor.getInt(0);
		String jobId = cursor.getString(5);
		TextView mTitle = (TextView) view.findViewById(R.id.jobItemTitle);
		TextView mDate = (TextView) view.findViewById(R.id.jobFromCreation);
		LinearLayout mColor = (LinearLayout) view
				.findViewById(R.id.jobItemColor);
		LinearLayout mClick = (LinearLayout) view
				.findViewById(R.id.clickItemColor);
		ImageView mCool = (ImageView) view.findViewById(R.id.coolImage);

		long date = cursor.getLong(2);
		String timeAgo = JobUtils.formatTimeAgo(context, date);

		mTitle.setText(cursor.getString(1));
		mDate.setText(timeAgo);

		int col = this.context.getResources().getColor(
				JobUtils.getColorRes(cursor.getInt(3)));
		mColor.setBackgroundColor(col);
		// The color, the unchecked state and the strip are stored on the click area under the same
		// tag keys that FilterCheckClickListener and JobCheckClickListener read.
		mClick.setTag(R.string.color, Integer.valueOf(col));

		mClick.setTag(R.string.checked, Boolean.valueOf(false));
		mClick.setTag(R.string.filterCheck, mColor);
		int favorite = cursor.getInt(4);
		mCool.setVisibility(favorite == 1 ? ImageView.VISIBLE : ImageView.GONE);
		JobDatabase store = fragment.getStore();
		
		view.setOnLongClickListener(new CoolLongClickListener(this, store, id));
		view.setOnClickListener(new CoolClickListener(this, jobId));
	}
	
	
	
}
