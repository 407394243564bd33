/*
 * Supplies the concrete objects behind the component: an AttachmentFileHelperImpl as the file
 * helper, plus new input and output streams.
 */
package com.talmezo.fluencyflex.smessage_attachment.internal;

import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataInputStream;
import com.talmezo.fluencyflex.smessage_attachment.AttachmentDataOutputStream;
import com.talmezo.fluencyflex.smessage_attachment.AttachmentFileHelperImpl;

public class InternalMessageDataModule {

    /**
     * Each call builds a new helper, and sharing comes only from the component's cached provider.
     */
    InternalAttachmentFileHelper provideInternalAttachmentFileHelper() {
        return new AttachmentFileHelperImpl();
    }

    AttachmentDataInputStream provideAttachmentDataInputStream() {
        return new AttachmentDataInputStream();
    }

    AttachmentDataOutputStream provideAttachmentDataOutputStream() {
        return new AttachmentDataOutputStream();
    }
}
