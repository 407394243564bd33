/*
 * Manages the local attachment files of messages: it resolves paths through the message storage
 * provider, checks whether a file exists, hands out prepared encrypted input and output streams,
 * reads a whole attachment into a byte array and deletes attachment, thumbnail and message folder
 * files. Both streams are prepared with the document file saviour taken from the document data
 * component, and a stream whose prepare fails is returned as null. One static lock is handed out
 * through getAttachmentFileAccessLock for callers such as the input stream's prepare, which holds
 * it while decrypting.
 */
package com.talmezo.fluencyflex.smessage_attachment;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.document_data.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.smessage_attachment.internal.InternalAttachmentFileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

///////////////////////////////////////////////////////////////////////////////
//  File: AttachmentFileHelperImpl.java
//
//  Description:
//     Implementation of AttachmentFileHelper
//
///////////////////////////////////////////////////////////////////////////////

public class AttachmentFileHelperImpl implements AttachmentFileHelper, InternalAttachmentFileHelper {

    private static final Logger logger = LoggerFactory.getLogger( AttachmentFileHelperImpl.class.getSimpleName() );

    // lock for file access ONLY
    // DO NOT USE THIS LOCK FOR ANY OTHER PURPOSES!!
    private static final Lock fileLock = new ReentrantLock();

    /**
     * Constructor
     */
    public AttachmentFileHelperImpl() {
        super( );

    }


    @Override
    public void deleteAttachmentFilesForMessage(final Message message) {
        final String path = DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage().getMessageStoragePath( message );
        final File downloadedFile = new File(path);

        logger.info( "Checking if a downloaded Message file exists  " + message.getMessageId() );
        if ( downloadedFile.exists() ) {
            logger.info( "Will delete the downloaded message folder for message " + message.getMessageId() );
            // The folder is removed with its contents; a failure is ignored.
            FileUtils.deleteQuietly( downloadedFile );

        }
    }

    @Override
    public AttachmentDataInputStream getAttachmentDataInputStream(final Message message, final String attachmentFileName) {
        // The attachment must already be a regular file, so a missing path or a directory returns
        // null before any stream is requested.
        if ( haveAttachmentForMessage(message, attachmentFileName) ) {

            final AttachmentDataInputStream stream = InternalDependencyInjectionDelegate.getInternalMessageDataComponent().attachmentDataInputStream();
            // Prepare decrypts the whole file into memory while holding the file lock; if it
            // returns false the stream is dropped and null is returned.
            if ( stream.prepare( message, attachmentFileName, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour() ) ) {
                return stream;
            }

        } else {
            logger.debug( "input stream path not available" );
        }
        return null;
    }

    @Override
    public AttachmentDataOutputStream getAttachmentDataOutputStream(Message message, String attachmentFileNameWithExtension) {
        // There is no existence check here, because prepare opens the target with a
        // FileOutputStream in overwrite mode and so truncates any existing attachment; a missing
        // path or a failed crypt setup makes prepare fail, which returns null.
        final AttachmentDataOutputStream stream = InternalDependencyInjectionDelegate.getInternalMessageDataComponent().attachmentDataOutputStream();
        if ( stream.prepare( message, attachmentFileNameWithExtension, DependencyInjectionDelegate.getDocumentDataComponent().documentDataFileHelper().getDocumentFileSaviour() ) ) {
            return stream;
        }
        return null;
    }

    /**
     * The lock is static, so every instance hands out the same ReentrantLock, and a thread that
     * already holds it can lock it again without blocking.
     */
    @Override
    public Lock getAttachmentFileAccessLock() {
        // returns the lock for the attachment file access
        return fileLock;
    }

    @Override
    public byte[] getAttachmentFileContent(Message message, String attachmentFileName){

        byte[] buffer ;

        AttachmentDataInputStream attachmentDataInputStream = getAttachmentDataInputStream( message , attachmentFileName);
        System.out.println("input stream"+attachmentDataInputStream);
        if ( attachmentDataInputStream != null ) {
            // The size is the decrypted byte count that prepare added up while pulling the file
            // into memory.
            final long fileSize = attachmentDataInputStream.getFileSize();
            long alreadyRead = 0;
            final int totalByteToBeRead = (int)fileSize;

            buffer = new byte[totalByteToBeRead];

            final ByteArrayOutputStream bo = new ByteArrayOutputStream();

            // The content is copied in chunks of at most 8192 bytes; for example, a 20000-byte
            // attachment is read as 8192, 8192 and then 20000 - 16384 = 3616 bytes.
            while (alreadyRead < fileSize) {

                // read in chunks of at most 8192 bytes
                long bytesToBeRead = ( alreadyRead + 8192L ) <= fileSize ?
                        8192L :  ( fileSize- alreadyRead);

                try {
                    byte [] read = attachmentDataInputStream.read(bytesToBeRead);
                    bo.write(read);
                    // The stream's read always returns an array of exactly the requested length,
                    // so the chunks add up to fileSize and the loop ends.
                    alreadyRead += bytesToBeRead;
                }
                catch (IOException e){

                    logger.error("Error in copying the attachment to buffer");
                    // A failed write discards everything collected so far, and the caller gets
                    // null instead of partial content.
                    return null;
                }

            }

            try{

                // Closing a ByteArrayOutputStream has no effect, so the empty catch loses nothing.
                bo.close();
            }
            catch (IOException e){

            }

            // Arrays.copyOf fixes the result at exactly fileSize bytes, trimming a longer array or
            // zero-padding a shorter one.
            buffer=Arrays.copyOf(bo.toByteArray(), buffer.length);

            return buffer;

        }

        return null;
    }


    @Override
    public boolean haveAttachmentForMessage(final Message message, final String attachmentFileName) {

        // The path is null when the current user has no local storage or when the name does not
        // resolve inside the message folder.
        final String attachmentStoragePath = DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage().getAttachmentStoragePath(message, attachmentFileName);
        if (attachmentStoragePath == null) {
            return false;
        }

        final File file = new File(attachmentStoragePath);
        // isFile is false both for a missing path and for a directory, so neither one counts as an
        // attachment.
        return file.isFile();
    }




    @Override
    public void deleteAttachmentFilesForMessage(final Message message, final String attachmentFileName){

        final LocalMessageStorageLocationProvider messagePaths = DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage();

        // A null path returns at once, so in that case the thumbnail is not looked up either.
        final String attachmentFilePath = messagePaths.getAttachmentStoragePath(message, attachmentFileName);
        if (attachmentFilePath == null) {
            return;
        }
        final File downloadedFile =  new File (attachmentFilePath);

        logger.info("Checking if a downloaded Message file exists  " + message.getMessageId());
        if( downloadedFile.exists()) {
            logger.info("Will delete the downloaded message file for message " + message.getMessageId());
            downloadedFile.delete();
        }

        // The thumbnail's name is the attachment name with "_thumbnail" added, so "photo.jpg" maps
        // to "photo.jpg_thumbnail"; the results of both delete calls are ignored.
        final String thumbnailFilePath = messagePaths.getAttachmentStoragePath(message, attachmentFileName + "_thumbnail");
        if (thumbnailFilePath == null) {
            return;
        }
        final File downloadedThumbnailFile =  new File (thumbnailFilePath);

        logger.info("Checking if a downloaded thumbnail Message file exists  " + message.getMessageId());
        if( downloadedThumbnailFile.exists()) {
            logger.info("Will delete the thumbnail message file folder for message " + message.getMessageId());
            downloadedThumbnailFile.delete();
        }
    }

    @Override
    public void deleteDownloadedAttachmentFile(Message message) {
        //TODO add implementation as per need
    }

    @Override
    public void updateToDownloadedAttachmentFile(Message message){
        //TODO add implementation as per need
    }

    @Override
    public boolean replaceAttachmentFileWithFileAtPath( Message message, String path ) {
            return false; //TODO add implementation as per need
    }


}
