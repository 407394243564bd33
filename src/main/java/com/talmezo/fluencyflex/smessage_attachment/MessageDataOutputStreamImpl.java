package com.talmezo.fluencyflex.smessage_attachment;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Message;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;

/**
 * Abstract implementation of {@link DocumentDataOutputStream} for message attachments.
 */
public abstract class MessageDataOutputStreamImpl implements MessageDataOuputStream {

    /**
     * This class never assigns these three fields; they must be set before write(), flush() or
     * close() is called.
     */
    protected FileOutputStream outputStream;
    protected MessageDigest digester;
    protected NumberProvider numberProvider;
    /**
     * Stays null until close() runs, and after it when the cipher could not finish.
     */
    private byte[] md5Hash = null;
    /**
     * Counts bytes passed to write(), not bytes written to the file, since numberProvider may
     * return a different amount.
     */
    private long size = 0;
    private final Logger logger;

    protected MessageDataOutputStreamImpl(Logger logger){
       this.logger = logger;
    }

    /**
     * Order matters: the provider's final bytes go out before the flush and close. The digest is
     * taken last, even if a write or close failed, but not when the cipher could not finish.
     * Errors are only logged, never rethrown.
     */
    @Override
    public void close() {
        boolean finishFailed = false;
        try {
            // A null result here writes nothing extra.
            byte[] finalData = numberProvider.finish();
            if (finalData != null) {
                try {
                    outputStream.write(finalData);
                } catch (IOException e) {
                    logger.error("Error writing the final part of the downloaded data to file", e);
                }
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            logger.error("Crypt finish error", e);
            finishFailed = true;
        }
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            logger.error("Error flushing and closing the downloaded file", e);
        }
        // Calculate the md5 hash of all data passed to write()
        md5Hash = finishFailed ? null : digester.digest();
    }

    @Override
    public void flush() {
        try {
            outputStream.flush();
        } catch (IOException e) {
            logger.error("Error flushing downloaded file", e);
        }
    }

    @Override
    public Long getFileSize() {
        return this.size;
    }

    /**
     * Returns a copy so callers cannot change the stored hash; the result is null before close()
     * and when the cipher could not finish.
     */
    @Override
    public byte[] getMD5Hash() {
        if(md5Hash!=null)
            return Arrays.copyOf(md5Hash, md5Hash.length);
        else
            return null;
    }

    /**
     * Hash and size reflect the input bytes before numberProvider transforms them. A failed file
     * write is logged, and that input counts toward neither.
     */
    @Override
    public void write(byte[] buffer) {
        byte[] output = numberProvider.update(buffer);
        // A null result means the provider produced no bytes for this chunk yet.
        if (output != null) {
            try {
                outputStream.write(output);
            } catch (IOException e) {
                logger.error("Error writing the downloaded attachment data to file", e);
                return;
            }
        }
        size = size + buffer.length;
        digester.update(buffer);
    }

    public boolean prepare(Message message, String attachmentFileNameWithExtension, Pair<String, String> outputKeys)
    {
        return false;
    }
}
