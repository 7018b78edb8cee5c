/*
 * Lists jobs by title and recycles rows through convertView. Each row carries its job's URL as a
 * tag and gets a JobItemClickListener that opens that URL.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoNor.jobSniffer.utils.Job;

import java.util.List;

/**
 * Adapter to display job list items
 *
 */
public class JobListAdapter extends ArrayAdapter<Job> {

  private int resourceId;
  /**
   * Package-visible so JobItemClickListener can start activities with it.
   */
  Context context;

  public JobListAdapter(Context context, int resourceId, List<Job> list) {
    super(context, resourceId, list);
    this.resourceId = resourceId;
    this.context = context;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Job item = getItem(position);
    String title = item.getTitle();
    LinearLayout row;
    // A new row is a LinearLayout with the resource inflated into it, which is why a recycled
    // convertView can be cast back to LinearLayout.
    if (convertView == null) {
      row = new LinearLayout(getContext());
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
      li.inflate(resourceId, row, true);
    } else {
      row = (LinearLayout) convertView;
    }
    TextView titleView = (TextView) row.findViewById(R.id.jobItemTitle);
    titleView.setText(title);
    // The tag and listener are reset on every call, so a recycled row never keeps the previous
    // job's URL.
    row.setTag(item.getUrl());
    row.setOnClickListener(new JobItemClickListener(this));
    return row;
  }
}
