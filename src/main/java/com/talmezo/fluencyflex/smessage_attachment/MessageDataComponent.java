/*
 * Declares the three objects that the message storage code gets through dependency injection: the
 * storage path provider, the attachment file helper and the message file helper.
 */
package com.talmezo.fluencyflex.smessage_attachment;

///////////////////////////////////////////////////////////////////////////////
//  File: MessageDataComponent.java
//
//  Description:
//      Dependency map for message related issues
//
///////////////////////////////////////////////////////////////////////////////

public interface MessageDataComponent {
    public LocalMessageStorageLocationProvider localMessageStorage();
    public AttachmentFileHelper attachmentFileHelper();
    public MessageFileHelper messageFileHelper();
}
