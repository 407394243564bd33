package com.talmezo.fluencyflex.smessage_attachment;

import android.util.Pair;

import com.getkeepsafe.relinker.ReLinker;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.cds.capture.ActionFactory;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

///////////////////////////////////////////////////////////////////////////////
//  File: AttachmentDataInputStream.java
//
//  Description:
//      This class handles all the data input for attachment file. You can read ,
//      skip etc.
//
///////////////////////////////////////////////////////////////////////////////

public class AttachmentDataInputStream extends MessageDataInputStreamImpl {

    static {
        // Runs once, when the class is first loaded, so the native capture library is ready before
        // any instance decrypts a file. It needs the data access component's application context,
        // so that component must be available before this class is touched.
        ReLinker.loadLibrary( DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), "AnyModalCapture" );
    }

    private static final Logger logger = LoggerFactory.getLogger(AttachmentDataInputStream.class.getSimpleName());

    public AttachmentDataInputStream() {
        super(logger);
    }

    @Override
    public boolean prepare(final Message message, final String attachmentFileName, final Pair<String, String> saviour) {

        final String attachmentStoragePath = DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage().getAttachmentStoragePath(message, attachmentFileName);
        // This is the same static lock that AttachmentFileHelperImpl hands out. It is held while
        // the whole file is decrypted into memory, and every path out of this method releases it
        // in the outer finally.
        final Lock fileLock = InternalDependencyInjectionDelegate.getInternalMessageDataComponent().attachmentFileHelper().getAttachmentFileAccessLock();
        fileLock.lock();
        try {

            // Opened after the lock is taken and inside its try, so a throw here still unlocks.
            final IInputStream stream = ActionFactory.getWavStreamForEncryptedWavFile(attachmentStoragePath, saviour.first, saviour.second);
            // we need the size
            final ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
            // Reset so that reusing an instance does not add to an earlier count.
            size = 0;
            try {

                boolean keepRead = true;
                do {
                    final byte[] data;
                    try {
                        // Decrypted data is pulled 8 bytes at a time. A read exception makes
                        // prepare return false, so partial content is never handed out.
                        data = stream.read(8);
                    } catch (Exception e) {
                        logger.error("Exception while reading attachment file", e);
                        return false;
                    }
                    try {
                        if (data.length > 0) {
                            keepRead = true;
                            size += data.length;
                            contentStream.write(data);
                        } else {
                            // An empty chunk marks the end of the data.
                            keepRead = false;
                        }
                    } catch (IOException e) {
                        logger.error("Error reading the attachment file into memory", e);
                        return false;
                    }

                } while (keepRead);
                // close the content stream and create a mem based stream
                // for whatever was read, including an empty result
                try {

                    // inputStream is always replaced, so a small or empty result never leaves it
                    // null or holding an earlier file's data.
                    inputStream = new ByteArrayInputStream(contentStream.toByteArray());
                    contentStream.close();

                } catch (IOException e) {
                    logger.error("Error reading the attachment file into memory", e);
                    return false;
                }

                return true;
            } finally {
                // This inner finally runs before the outer one, so the stream is closed while the
                // lock is still held.
                stream.close();
            }
        } finally {

            fileLock.unlock();
        }
    }


}
