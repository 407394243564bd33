/*
 * Holds one historical document's dictator, patient, work type, CDA text, creation date and stat
 * flag, plus a stage that is set separately. The constructor fills every field except stage, and
 * afterwards only the CDA text and the stage can change. Identity rests on the document OID alone,
 * which both equals and hashCode read, so the OID must be non-null.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.logging.PHITruncater;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * A class that aggregates information about a historical document.
 * The equality of two instances is determined solely by their document OID.
 * </p>
 * 
 */
public class HistoricalDocument implements Serializable {

	/*
	 * Fields
	 */

	private Physician mDictator;
	private String mDocumentOID;
	private Worktype mDocumentWorkType;
	private String mDocumentCdaText;
	private Date mDocumentCreationDate;
	private Patient mPatient;
  private boolean isStat=false;
  /**
   * Not set by the constructor, so it stays null until setStage is called.
   */
  private String stage;

	/*
	 * Constructor
	 */

	public HistoricalDocument(
	        String documentOID,
          Physician dictator,
          Patient patient,
          Worktype documentWorkType,
          String documentCdaText,
          Date documentCreationDate,
          boolean stat) {
		mDocumentOID = documentOID;
		mDictator = dictator;
		mDocumentWorkType = documentWorkType;
		mDocumentCdaText = documentCdaText;
		mDocumentCreationDate = documentCreationDate;
		mPatient = patient;
    isStat=stat;
	}

	/*
	 * Object lifecycle overrides
	 */

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class match means an instance of a subclass never equals a HistoricalDocument,
		// even when the OIDs match.
		if ((obj == null) || (obj.getClass() != HistoricalDocument.class))
			return false;
		final HistoricalDocument test = (HistoricalDocument) obj;
		return (mDocumentOID.equals(test.getDocumentOID()));
	}

	/*
	 * Public methods
	 */

	// Accessors

	public Physician getDictator() {
		return mDictator;
	}

	public String getDocumentCdaText() {
		return mDocumentCdaText;
	}

	public Date getDocumentCreationDate() {
		return mDocumentCreationDate;
	}

	public String getDocumentOID() {
		return mDocumentOID;
	}

	public Worktype getDocumentWorkType() {
		return mDocumentWorkType;
	}

	public Patient getPatient() {
		return mPatient;
	}

  public String getStage() {
    return stage;
  }

  public boolean getStat() {
    return isStat;
  }

  @Override
	public int hashCode() {
		// Hashes only the OID, which matches equals; a null OID throws NullPointerException here.
		return getDocumentOID().hashCode();
	}

	public void setDocumentCdaText(String documentCdaText) {
		mDocumentCdaText = documentCdaText;
	}

  public void setStage(String stage) {
    this.stage = stage;
  }

  @SuppressWarnings("StringBufferReplaceableByString")
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("HistoricalDocument{");
		int subLength = 2;
		int prefixLength = 2;
		sb.append("docId='");
		// Each value passes through PHITruncater.truncateStringInReleaseMode with a prefix length
		// and sub length of 2. Stage, stat, dictator, patient and CDA text are left out of the
		// string.
		sb.append(PHITruncater.truncateStringInReleaseMode(getDocumentOID(), prefixLength, subLength));
		sb.append('\'');
		// The work type part is skipped when there is no work type. The creation date below has no
		// such check, so toString needs a non-null date.
		if (getDocumentWorkType() != null)
		{
			sb.append(", worktype='");
			sb.append(PHITruncater.truncateStringInReleaseMode(getDocumentWorkType().getWorktypeName(), prefixLength, subLength));
			sb.append('\'');
		}
		sb.append(", createdOn='");
		sb.append(PHITruncater.truncateStringInReleaseMode(getDocumentCreationDate().toString(), prefixLength, subLength)).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
