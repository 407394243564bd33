package com.talmezo.fluencyflex.data_access.internal.services.document;

/**
 * The type of Pre-Return actions, performed before a 'Return Job' is sent.
 * {@link ReturnJobType} describes the 'Return Job' itself.
 */
public enum PreReturnJobType
{
    /**
     * NONE is used when no pre-return action applies.
     */
    NONE,
    ES_ONLY,
    CDA_ONLY,
    ES_AND_CDA,
}
