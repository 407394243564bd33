package com.talmezo.fluencyflex.data_access.internal.services.document;

/**
 * A stage of the work done to create the first 'Return Job'
 */
public enum ReturnJobStage
{
    /**
     * Document has not been pre-returned, has not had the "Return Job" created
     * and has not had a "Return File" uploaded
     */
    ReturnStart,
    /**
     * Document has been pre-returned (if needed to be)
     */
    ReturnPreReturned,
    /**
     * Document has had a "Return File" (re)uploaded
     */
    ReturnFileUploaded,
}
