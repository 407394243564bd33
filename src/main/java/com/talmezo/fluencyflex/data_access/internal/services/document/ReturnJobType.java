/*
 * Lists the return actions a document request can carry; NONE is the default for requests built
 * without one.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

public enum ReturnJobType
{
    NONE,

    SUSPEND,
    SUSPEND_AWAITING_SIGNATURE,

    SIGN,

    SIGN_FESR,

    REJECT,
    REJECT_TO_ORIGINAL_SIGNER,

    SEND_TO_TRANSCRIPTION,
    SEND_TO_HIM,
    SEND_TO_RECOG,

    CANCEL,
    NO_SIGN_FINISH
}
