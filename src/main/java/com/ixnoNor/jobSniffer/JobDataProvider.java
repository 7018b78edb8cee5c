package com.ixnoNor.jobSniffer;

import com.ixnoNor.jobSniffer.utils.JobDatabase;

/**
 * Gives access to a job's database and id, and saves the job
 *
 */
public interface JobDataProvider {
  public void saveJob();

  public JobDatabase getDatabase();

  public long getJobId();
}
