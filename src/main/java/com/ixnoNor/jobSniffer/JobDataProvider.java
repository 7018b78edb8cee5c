package com.ixnoNor.jobSniffer;

import com.ixnoNor.jobSniffer.utils.JobDatabase;

/**
 * Gives the fragments their host's database and filter id, and refreshes the new-job counts
 *
 */
public interface JobDataProvider {
  /**
   * Everything a fragment may ask of its host activity.
   */
  public void refreshJobCounts();

  public JobDatabase getDatabase();

  public long getFilterId();
}
