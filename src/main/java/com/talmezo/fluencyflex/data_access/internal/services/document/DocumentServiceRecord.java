/*
 * Holds one queued document service request with its retry state: the current document, creation
 * time, earliest next attempt time, attempt count and a version-check flag. Identity comes from
 * the request alone, so equals and hashCode treat two records for the same request as the same,
 * whatever their retry state. copyUsingConstructor builds a copy through the all-fields
 * constructor and passes the document through CopyConstructor.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.util.CopyConstructable;
import com.talmezo.fluencyflex.util.CopyConstructor;

import java.io.Serializable;
import java.util.Date;

public class DocumentServiceRecord implements Serializable, CopyConstructable<DocumentServiceRecord> {

    /**
     * DocumentServiceRequest that defines the action to be performed.
     */
    private final DocumentServiceRequest documentServiceRequest;

    /**
     * The current state of the document.
     */
    private Document document;

    /**
     * Instant that this record was created.
     * Never updated -- only set at instantiation time.
     */
    private final Date addedOn;

    /**
     * Instant before which the requested operation should not be attempted.
     */

    private Date nextAttemptAfter;

    /**
     * The number of times we've attempted to perform the request operation.
     */
    private int numAttempt = 0;

    /**
     * Whether or not we must check version before making the attempt to perform this operation.
     */
    private boolean doVersionCheck = false;

    /**
     * A new record is due at once, since nextAttemptAfter and addedOn are both set to the creation
     * time, with no attempts made and no version check.
     */
    DocumentServiceRecord(DocumentServiceRequest documentServiceRequest) {
        this.documentServiceRequest = documentServiceRequest;
        this.nextAttemptAfter = new Date();
        this.addedOn = new Date();
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = false;

        // Only the exact class matches, so a subclass instance is never equal; the comparison then
        // uses the requests alone.
        if (this == other) {
            result = true;
        } else if (other != null && DocumentServiceRecord.class == other.getClass()) {
            final DocumentServiceRecord documentServiceRecord = (DocumentServiceRecord) other;
            result = this.documentServiceRequest.equals(documentServiceRecord.documentServiceRequest);
        }

        return result;
    }

    public Date getAddedOn() {
        return addedOn;
    }

    public boolean getDoVersionCheck() {
        return doVersionCheck;
    }

    Document getDocument() {
        return document;
    }

    DocumentServiceRequest getDocumentServiceRequest() {
        return documentServiceRequest;
    }

    public Date getNextAttemptAfter() {
        return nextAttemptAfter;

    }

    public int getNumAttempt() {
        return numAttempt;

    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so records that are equal by request land in
        // the same hash bucket.
        return this.documentServiceRequest.hashCode();
    }

    public void setDoVersionCheck(boolean doVersionCheck) {
        this.doVersionCheck = doVersionCheck;
    }

    void setDocument(Document document) {
        this.document = document;
    }

    public void setNextAttemptAfter(Date nextAttemptAfter) {
        this.nextAttemptAfter = nextAttemptAfter;
    }

    /**
     * The count is only stored here; this class checks no limit on it.
     */
    public void setNumAttempt(int numAttempt) {
        this.numAttempt = numAttempt;
    }

    @Override
    public String toString() {
        return "DocumentServiceRecord{" +
                "documentServiceRequest=" + documentServiceRequest +
                ", document=" + document +
                ", addedOn=" + addedOn +
                ", nextAttemptAfter=" + nextAttemptAfter +
                ", numAttempt=" + numAttempt +
                ", doVersionCheck=" + doVersionCheck +
                '}';
    }

    @Override
    public DocumentServiceRecord copyUsingConstructor() {
        // The request and both Date objects are passed as the same references; only the document
        // goes through CopyConstructor.
        return new DocumentServiceRecord(
                documentServiceRequest,
                CopyConstructor.copyUsingCopyConstructor(this.document),
                addedOn,
                nextAttemptAfter,
                numAttempt,
                doVersionCheck);
    }

    /**
     * Takes every field as given, with no defaults; copyUsingConstructor relies on it to carry the
     * full retry state over.
     */
    DocumentServiceRecord(final DocumentServiceRequest documentServiceRequest,
                          final Document document,
                          final Date addedOn,
                          final Date nextAttemptAfter,
                          final int numAttempt,
                          final boolean doVersionCheck
    ) {
        this.documentServiceRequest = documentServiceRequest;
        this.document = document;
        this.addedOn = addedOn;
        this.nextAttemptAfter = nextAttemptAfter;
        this.numAttempt = numAttempt;
        this.doVersionCheck = doVersionCheck;
    }
}
