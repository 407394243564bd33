package com.talmezo.fluencyflex.smessage_attachment;

import com.talmezo.fluencyflex.beans.Message;

/**
 * In this package a null path means there is no storage location for the current user, or the
 * attachment name resolves outside its message folder. getAttachmentDownloadPath returns null.
 */
public interface LocalMessageStorageLocationProvider {


    /**
     * Provides the local storage path for saving a message
     *
     * @param message Message
     * @return The local storage path for the message folder
     */
    public String getMessageStoragePath(Message message);

    /**
     * Provides the local storage path for an attachment
     *
     * @param message        Message
     * @param attachmentName Attachment filename
     * @return The local storage path for the attachment
     */
    public String getAttachmentStoragePath(Message message, final String attachmentName);

    /**
     * Provides the local storage path for temporary attachment files
     *
     * @return The local storage path for temporay attachment files
     */
    public String getAttachmentTempPath();

    /**
     * Provides the local path for the message to be downloaded.
     */
    public String getAttachmentDownloadPath();
}
