package com.talmezo.fluencyflex.smessage_attachment;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.document_data.DocumentDataInputStream;

/**
 * prepare must return true before any read. AttachmentDataInputStream holds the whole decrypted
 * attachment in memory after prepare.
 */
public interface MessageDataInputStream extends DocumentDataInputStream {

    /**
     * Prepare a document to read
     *
     * @param message          The message the attachment belongs to.
     * @param attachmentName The name of the attachment
     * @param saviour          The cryptography saviour
     * @return A logical boolean indicating success of the operation
     */
    boolean prepare(final Message message, final String attachmentName, final Pair<String, String> saviour);

}
