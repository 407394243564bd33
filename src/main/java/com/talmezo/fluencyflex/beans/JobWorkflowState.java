/*
 * Lists the workflow states a job can hold, including drafting, signing, rejection and return from
 * recognition.
 */
package com.talmezo.fluencyflex.beans;

/*
 * Job Workflow states
 */

public enum JobWorkflowState {
    INVALID,
    SENTTOTX,
    SENTTOHIM,
		SENTTORECOG,
    DRAFT,
    AWAITING_SIGNATURE,
    SIGNED,
    CANCELLED,
    FINISHED_NO_SIGN,
		REJECTED,
		REJECTED_TO_ORIG_SIGNER,
  BACKFROMRECOG;
}
