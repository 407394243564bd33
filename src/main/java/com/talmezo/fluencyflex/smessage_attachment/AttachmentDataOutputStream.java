package com.talmezo.fluencyflex.smessage_attachment;

import android.util.Pair;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

///////////////////////////////////////////////////////////////////////////////
//  File: AttachmentDataOutputStream.java
//
//  Description:
//      Handles the data output for an attachment file. You can append to the
//      file, encrypt it etc.
//
///////////////////////////////////////////////////////////////////////////////

public class AttachmentDataOutputStream extends MessageDataOutputStreamImpl {
    private static final Logger logger = LoggerFactory.getLogger(AttachmentDataOutputStream.class.getSimpleName());

    /**
     * Standard constructor.
     */
    public AttachmentDataOutputStream() {
        super(logger);
    }

    /**
     * Returns false when there is no path, the file cannot be created or the crypt setup fails.
     * MD5 setup failures are logged, and true is still returned.
     */
    @Override
    public boolean prepare(final Message message, final String attachmentFileNameWithExtension, final Pair<String, String> saviour) {
        // get the path
        final String attachmentStoragePath = DependencyInjectionDelegate.getMessageDataComponent().localMessageStorage().getAttachmentStoragePath(message, attachmentFileNameWithExtension);
        // The path is null when no user storage exists or the name resolves outside the message
        // folder.
        if (attachmentStoragePath == null) {

            this.logger.error("Could not get the attachment path");

        } else {

            // setup the output stream
            try {
                // false means any existing attachment file is truncated, not appended to.
                this.outputStream = new FileOutputStream(attachmentStoragePath, false);

                // we also want some crypt behaviour
                this.numberProvider = new NumberProvider();
                try {
                    // saviour is the same pair that AttachmentFileHelperImpl passes to the input
                    // stream's prepare.
                    this.numberProvider.open(saviour);
                } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException
                        | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
                    logger.error("Crypt setup error", e);
                    return false;
                }

                // getting some md5 on the way through
                try {
                    // A new digester is created on every prepare, so a reused instance starts a
                    // fresh MD5.
                    this.digester = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    logger.error("Can't do MD5", e);
                }

                return true;
            } catch (FileNotFoundException e) {
                logger.error("Error creating file to store downloaded message attachment", e);
            }

        }

        return false;
    }


}
