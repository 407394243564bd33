package com.talmezo.fluencyflex.data_access.internal.services.document;

import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.JobWorkflowState;

/**
 * Callbacks the worker service uses to report document outcomes. Each postReturn method takes the
 * Document itself; only broadcastListUpdated takes an id string. A sent outcome also carries the
 * job's workflow state.
 */
public interface DocumentManagerForWorkerService {

    /**
     * Notifies the list that a document was updated.
     *
     * @param documentId Id of document where update was performed.
     */
    public void broadcastListUpdated(String documentId);

    /**
     * Reports that the document was deleted.
     *
     * @param document Document concerned
     */
    public void postReturnDocumentDeleted(Document document);

    /**
     * Reports that the document was rejected.
     *
     * @param document Document concerned
     */
    public void postReturnDocumentRejected(Document document);

    /**
     * Reports that the document was sent.
     *
     * @param document Document concerned
     * @param currentWorkflowState Workflow state of the job
     */
    public void postReturnDocumentSent(Document document, JobWorkflowState currentWorkflowState);

    /**
     * Reports that the document was signed.
     *
     * @param document Document concerned
     */
    public void postReturnDocumentSigned(Document document);

    /**
     * Reports that the document was suspended.
     *
     * @param document Document concerned
     */
    public void postReturnDocumentSuspended(Document document);

    /**
     * Reports a version conflict for the document.
     *
     * @param document Document concerned
     */
    public void postReturnDocumentVersionConflict(Document document);

}
