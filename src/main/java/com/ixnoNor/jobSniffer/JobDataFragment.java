/*
 * Shows a job's title and an editable note and writes a non-empty note back to the database when
 * the fragment stops. onCreate takes the job and the database from the hosting JobInformation
 * activity. onCreateView fills the two views. onStop reads the edit text and saves it through that
 * same Job object.
 */
package com.ixnoNor.jobSniffer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixnoNor.jobSniffer.utils.CommentsEditText;
import com.ixnoNor.jobSniffer.utils.Job;
import com.ixnoNor.jobSniffer.utils.JobDatabase;

/**
 * Fragment containing job general data
 *
 */
public class JobDataFragment extends SherlockFragment {
  private View rootView;
  private TextView titleView;
  private CommentsEditText commentsView;

  private Job job;
  private JobDatabase database;

  /**
   * The position goes into the arguments, but nothing in this fragment reads it back.
   */
  static JobDataFragment newInstance(int position) {
    JobDataFragment fragment = new JobDataFragment();
    Bundle args = new Bundle();
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
  }

  static String getTitle(Context context) {
    return context.getString(R.string.jobDataFragmentTitle);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the soft keyboard hidden when this page's window gets focus.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // The host must be a JobInformation or this cast throws ClassCastException; the job it returns
    // may be null, which onCreateView allows for.
    job = ((JobInformation) getActivity()).getJob();
    database = ((JobInformation) getActivity()).getDatabase();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.job_data, container, false);
    titleView = (TextView) rootView.findViewById(R.id.jobTitleId);
    commentsView = (CommentsEditText) rootView.findViewById(R.id.comments);
    // set up title and comments; a job that is gone leaves them empty while the activity closes
    if (job != null) {
      titleView.setText(job.getTitle());
      commentsView.setText(job.getNote());
    }
    return rootView;
  }

  /**
   * When the fragment stops, the content of the editText is recorded
   * in the database unless it is empty
   */
  @Override
  public void onStop() {
    // commentsView is set only in onCreateView, so this relies on the view having been created.
    // Empty text is skipped, so clearing the field leaves the stored note as it was.
    String currentText = commentsView.getText().toString();
    if (!"".equals(currentText)) {
      job.setNote(currentText);
      database.updateComments(job);
    }
    super.onStop();
  }


}
