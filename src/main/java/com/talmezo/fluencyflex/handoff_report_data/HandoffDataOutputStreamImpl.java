package com.talmezo.fluencyflex.handoff_report_data;

import android.util.Pair;

import com.talmezo.fluencyflex.data_access.internal.web_services.beans.HandoffReportListResponse;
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
 * Write the data to file
 */
public abstract class HandoffDataOutputStreamImpl implements DocumentDataOutputStream {
    /**
     * Set by a subclass's prepare. write and close use all three without null checks.
     */
    protected NumberProvider numberProvider;
    protected MessageDigest digester;
    protected FileOutputStream outputStream;
    /**
     * Null until close runs the digest.
     */
    private byte[] md5Hash = null;
    private final Logger logger;
    private long size = 0;

    protected HandoffDataOutputStreamImpl(Logger logger) {
        this.logger = logger;
    }

    /**
     * Order matters: the cipher's final bytes are written before the file is closed, and the
     * digest is taken last. Each failure is logged and the remaining steps still run, but no
     * digest is taken when the cipher could not finish.
     */
    @Override
    public void close() {

        boolean finishFailed = false;
        byte[] lastData;
        try {
            lastData = numberProvider.finish();
            if (lastData != null) {
                try {
                    outputStream.write(lastData);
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

        // The digest covers the plain bytes passed to write, not the encrypted file.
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

    /**
     * Returns null before close, and after it when the cipher could not finish.
     */
    @Override
    public byte[] getMD5Hash() {
        if (md5Hash != null) {
            return Arrays.copyOf(md5Hash, md5Hash.length);
        }

        return null;
    }

    /**
     * size and the MD5 count the plain input, so getFileSize is the unencrypted length. Writing
     * 100 bytes adds 100 even if the cipher emits a different number.
     */
    @Override
    public void write(byte[] data) {
        byte[] encryptedData = numberProvider.update(data);
        // A null result writes nothing here. finish at close writes whatever comes last.
        if (encryptedData != null) {
            try {
                outputStream.write(encryptedData);
            } catch (IOException e) {
                // The chunk is not counted, so size and hash no longer match the data passed in.
                logger.error("Error writing the downloaded attachment data to file", e);
                return;
            }
        }
        size += data.length;
        digester.update(data);
    }

    boolean prepare(HandoffReportListResponse resp, Pair<String, String> cipher) {
        return false;
    }
}
