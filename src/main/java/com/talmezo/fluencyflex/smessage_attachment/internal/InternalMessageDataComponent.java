/*
 * Declares the three objects the message-data component exposes: the attachment file helper and
 * the attachment input and output streams.
 */
package com.talmezo.fluencyflex.smessage_attachment.internal;

import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataInputStream;
import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataOutputStream;

public interface InternalMessageDataComponent {

    InternalAttachmentFileHelper attachmentFileHelper();

    AttachmentDataInputStream attachmentDataInputStream();

    AttachmentDataOutputStream attachmentDataOutputStream();
}
