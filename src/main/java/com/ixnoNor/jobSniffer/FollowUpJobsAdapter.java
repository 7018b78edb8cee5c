/*
 * Binds job rows for FollowUpJobsFragment, drawing each with a title, an age, a color strip, a
 * favorite icon and a check area. Selection lives in the fragment and is reread on every bind, so
 * checked rows stay black after scrolling. When the fragment's filter id is not -1, unread rows
 * get a bold title and the selected border color. Tap, long-press and check listeners are attached
 * on each bind.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.utils.JobDatabase;
import com.ixnoNor.jobSniffer.utils.JobUtils;

import java.util.ArrayList;

public class FollowUpJobsAdapter extends android.support.v4.widget.CursorAdapter {
	private LayoutInflater inflater;
	FollowUpJobsFragment fragment;
	Context context;
	private ArrayList<String> checkedIds;
	private ArrayList<String> unreadIds;
	private boolean highlightNew;

	public FollowUpJobsAdapter(Context context, FollowUpJobsFragment fragment) {
		super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
		this.context = context;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		// Rows whose unread column is 1 add their jobId to the list from
		// JobSnifferMain.getPendingJobIds as they are bound.
		unreadIds=JobSnifferMain.getPendingJobIds();
		highlightNew = fragment.getFilterId() != -1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.job_item, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		long id = cursor.getInt(0);
		String jobId = cursor.getString(5);
		int unread = cursor.getInt(6);

		checkedIds = fragment.getSelectedJobs();
		if(unread==1){
			// The contains check keeps a jobId from being added twice when its row is bound again.
			if(!unreadIds.contains(jobId)){
				unreadIds.add(jobId);
			}
		}

		TextView mTitle = (TextView) view.findViewById(R.id.jobItemTitle);
		TextView mDate = (TextView) view.findViewById(R.id.jobFromCreation);
		LinearLayout mColor = (LinearLayout) view
				.findViewById(R.id.jobItemColor);
		LinearLayout mClick = (LinearLayout) view
				.findViewById(R.id.clickItemColor);
		ImageView mCool = (ImageView) view.findViewById(R.id.coolImage);

		// The row's background must be a GradientDrawable, or this cast throws.
		GradientDrawable bgShape = (GradientDrawable)view.getBackground();

		// Every branch sets both typeface and stroke, so a recycled view never keeps the previous
		// row's bold title or border.
		if (highlightNew) {
			//Check if is unread
			if(unread==1){
				mTitle.setTypeface(Typeface.DEFAULT_BOLD);
				bgShape.setStroke(3, this.context.getResources().getColor(R.color.jobBorderSelected));
			}else{
				mTitle.setTypeface(Typeface.DEFAULT);
				bgShape.setStroke(3, this.context.getResources().getColor(R.color.jobBorder));

			}
		}else{
			mTitle.setTypeface(Typeface.DEFAULT);
			bgShape.setStroke(3, this.context.getResources().getColor(R.color.jobBorder));
		}

		long date = cursor.getLong(2);
		String timeAgo = JobUtils.formatTimeAgo(context, date);

		mTitle.setText(cursor.getString(1));
		mDate.setText(timeAgo);

		int col = this.context.getResources().getColor(
				JobUtils.getColorRes(cursor.getInt(3)));
		if(checkedIds.contains(jobId)){
			mColor.setBackgroundColor(Color.BLACK);
			mClick.setTag(R.string.checked, Boolean.valueOf(true));
		}else{
			mColor.setBackgroundColor(col);
			mClick.setTag(R.string.checked, Boolean.valueOf(false));
		}

		// The jobId is tagged as a String, and JobCheckClickListener casts the tag back to String.
		mClick.setTag(R.string.id, jobId);
		mClick.setTag(R.string.color, Integer.valueOf(col));
		mClick.setTag(R.string.filterCheck, mColor);

		int favorite = cursor.getInt(4);
		mCool.setVisibility(favorite == 1 ? ImageView.VISIBLE : ImageView.GONE);

		mClick.setOnClickListener(new JobCheckClickListener(this));
		JobDatabase store = fragment.getDatabase();
		view.setOnLongClickListener(new JobLongClickListener(this, store, id));
		view.setOnClickListener(new JobClickListener(this, jobId));
	}	
}
