/*
 * Supplies the message storage implementations. Each provide method returns a new object on every
 * call, and any reuse comes from the component's DoubleCheck providers that wrap these methods.
 */
package com.talmezo.fluencyflex.smessage_attachment;

///////////////////////////////////////////////////////////////////////////////
//  File: MessageDataModule.java
//
//  Description:
//      Dependency module for message related issues
//
///////////////////////////////////////////////////////////////////////////////
public class MessageDataModule {

    /**
     * Standard constructor.
     */
    public MessageDataModule() {
        super();
    }

    LocalMessageStorageLocationProvider provideLocalMessageStorageLocationProvider() {
        return new LocalMessageStorageLocationProviderImpl();
    }

    MessageFileHelper provideMessageFileHelper(){
        return new MessageFileHelperImpl();
    }

    AttachmentFileHelper provideAttachmentFileHelper(){
        return new AttachmentFileHelperImpl();
    }
}
