package com.talmezo.fluencyflex.smessage_attachment.internal;

import com.talmezo.fluencyflex.beans.Message;

import java.util.concurrent.locks.Lock;

/**
 * Interface for working with message attachment files directly.
 * For concurrent use, clients lock and unlock the lock returned by
 * {@link #getAttachmentFileAccessLock()}.
 */
public interface InternalAttachmentFileHelper {

    /**
     * Callers hold this lock around the other two methods when files may be touched concurrently.
     */
    Lock getAttachmentFileAccessLock();

    boolean replaceAttachmentFileWithFileAtPath(Message message, String resourceFilePath);

    boolean haveAttachmentForMessage(Message message, String attachmentFileName);
}
