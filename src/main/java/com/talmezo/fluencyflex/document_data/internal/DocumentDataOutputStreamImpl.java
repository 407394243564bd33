package com.talmezo.fluencyflex.document_data.internal;

import com.talmezo.fluencyflex.numbers.NumberProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;

/**
 * Base for download streams. Each chunk is counted and hashed as received, passed through
 * numberProvider, and the result is written to outputStream.
 */
public abstract class DocumentDataOutputStreamImpl
        implements DocumentDataOutputStreamPrepare {
    protected NumberProvider numberProvider;
    protected FileOutputStream outputStream;
    protected MessageDigest digester;
    private byte[] md5Hash = null;
    private long size = 0;

    private final Logger logger;

    protected DocumentDataOutputStreamImpl(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void close() {
        boolean finishFailed = false;
        try {
            byte[] finish;
            // Output from finish() must reach the file before it is closed. Its errors are only
            // logged, so the file is still closed, but no hash is taken.
            finish = numberProvider.finish();

            if (finish != null) {
                try {
                    outputStream.write(finish);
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

        // The digest is taken last, so getMD5Hash returns null until close() has run, and after
        // it when the cipher could not finish.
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
        return size;
    }

    @Override
    public byte[] getMD5Hash() {
        if (md5Hash != null) {
            return Arrays.copyOf(md5Hash, md5Hash.length);
        }

        return null;
    }

    @Override
    public void write(byte[] data) {
        byte[] decrypted = numberProvider.update(data);

        // A null result means there is nothing to write for this chunk.
        if (decrypted != null) {
            try {
                outputStream.write(decrypted);
            } catch (IOException e) {
                // The chunk is not counted, so size and hash no longer match the server's.
                logger.error("Error writing the downloaded data to file", e);
                return;
            }
        }
        // Size and hash cover the bytes as received, before numberProvider changes them. They
        // therefore describe the incoming data, not the file contents.
        size += data.length;
        digester.update(data);
    }
}
