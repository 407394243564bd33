package com.talmezo.fluencyflex.smessage_attachment;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;

/**
 * Message attachment data output stream that can be prepared for a {@link Message}
 * and its attachment.
 */
public interface MessageDataOuputStream extends DocumentDataOutputStream {
    /**
     * Returns a boolean that reports whether the stream is ready to receive the message's
     * attachment data.
     */
    boolean prepare(Message message, String attachmentFileNameWithExtension, Pair<String, String> outputKeys);
}
