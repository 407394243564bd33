package com.talmezo.fluencyflex.smessage_attachment;

import com.talmezo.fluencyflex.beans.Message;

/**
 * Per-message attachment file access. The one-argument deleteAttachmentFilesForMessage targets the
 * message folder, and the two-argument form targets a single attachment. In this package
 * getAttachmentDataInputStream, getAttachmentDataOutputStream and getAttachmentFileContent return
 * null when the file is missing or cannot be prepared.
 */
public interface AttachmentFileHelper {
    /**
     * @param message Message
     */
    public void deleteDownloadedAttachmentFile(Message message);

    /**
     * @param message Message
     */
    public void updateToDownloadedAttachmentFile(Message message);

    /**
     * this method determines the file name for the given message and attachment name
     * and then checks if the file exists on the local file system
     *
     * @param message        The message the attachment belongs to.
     * @param attachmentName The name of the attachment
     * @return true if the local system contains the attachment otherwise false
     */
    boolean haveAttachmentForMessage(Message message, String attachmentName);

    /**
     * Provides a Data Input Stream for a given attachment
     *
     * @param message        The Message
     * @param attachmentName The name of the attachment
     * @return The Attachment Data Input Stream
     */
    AttachmentDataInputStream getAttachmentDataInputStream(Message message, String attachmentName);

    /**
     * Provides the Data Output Stream
     *
     * @param message        The Message
     * @param attachmentName The name of the attachmnet
     * @return The Attachment Data Output Stream
     */
    AttachmentDataOutputStream getAttachmentDataOutputStream(Message message, String attachmentName);

    /**
     * @param message        The Message
     * @param attachmentName The name of the attachment
     * @return The attachment data in a byte[] (no stream)
     */
    byte[] getAttachmentFileContent(Message message, String attachmentName);

    /**
     * @param message        The Message
     * @param attachmentName The name of the attachment
     */
    void deleteAttachmentFilesForMessage(Message message, String attachmentName);
    /**
     * Delete the corresponding message folder for registered message
     *
     * @param message the Message to delete the folder for.
     */
    void deleteAttachmentFilesForMessage(Message message);
}
