package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.JobSummary;

import java.io.Serializable;

/**
 * This class is used to store deficient jobs along with TAT Indicator for bean binding
 */
@SuppressWarnings("serial")
public class DeficientJobs implements Serializable {
  /**
   * Both fields are stored unchecked and never reassigned. Neither is transient, so their types
   * must be Serializable for serializing this bean to succeed.
   */
  private JobSummary jobSummary;
  private TATIndicator tatIndicator;

  /**
   * Constructor of the class
   * @param jobSummary: {@link JobSummary}
   * @param tatIndicator: {@link TATIndicator}
   */
  public DeficientJobs(JobSummary jobSummary, TATIndicator tatIndicator) {
    this.jobSummary = jobSummary;
    this.tatIndicator = tatIndicator;
  }

  /**
   * This method retrieves the Job Summary
   * @return JobSummary
   * @see JobSummary
   */
  public JobSummary getJobSummary() {
    return jobSummary;
  }
    
  /**
   * This method retrieves the TAT Status
   * @return TATIndicator
   * @see TATIndicator
   */
  public TATIndicator getTatIndicator() {
    return tatIndicator;
  }
  
}
