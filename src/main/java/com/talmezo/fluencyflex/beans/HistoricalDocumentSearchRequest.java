/*
 * Carries the optional filters of a historical document search: work type, client facility, date
 * range, patient, account number, job ID and author ID, all fixed at construction.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * This class abstracts the filter parameters in a historical documents search.
 */
public class HistoricalDocumentSearchRequest implements Serializable {

	/*
	 * fields
	 */

	private Worktype worktype;
	private ClientFacility clientFacility;
	private DateRange dateRange;
	private Patient patient;
	private String accountNumber;
  private Integer jobId;
  private String authorId;

	/*
	 * methods
	 */

	public HistoricalDocumentSearchRequest(final Worktype worktype,
	        final ClientFacility clientFacility,
	        final DateRange dateRange,
	        final Patient patient,
	        final String accountNumber,
          final Integer jobId,
          final String authorId
         ) {
		this.worktype = worktype;
		this.clientFacility = clientFacility;
		this.dateRange = dateRange;
		this.patient = patient;
		this.accountNumber = accountNumber;
		this.jobId = jobId;
    this.authorId=authorId;
	}

	/**
	 * Never returns null. A null account number becomes an empty string and any other is trimmed,
	 * so "  A12 " comes back as "A12". The other getters return their values as given, null
	 * included.
	 */
	public String getAccountNumber() { return accountNumber == null ? "" : accountNumber.trim(); }

  public String getAuthorId() {
    return authorId;
  }

  public ClientFacility getClientFacility() {
		return clientFacility;
	}

	public DateRange getDateRange() {
		return dateRange;
	}

  public Integer getJobId() { return jobId; }

	public Patient getPatient() {
		return patient;
	}

	public Worktype getWorktype() {
		return worktype;
	}
}
