/*
 * Serves bytes from a ByteArrayInputStream that subclasses must set, together with size, before
 * any method here runs, since each one dereferences inputStream. Reads and skips share one
 * position. getMD5Hash rewinds to the mark, hashes to the end and rewinds again, so later reads
 * restart at the mark.
 */
package com.talmezo.fluencyflex.document_data.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;

public abstract class DocumentDataInputStreamImpl implements DocumentDataInputStreamPrepare {
    protected ByteArrayInputStream inputStream;
    protected long size;
    /**
     * Cached after the first successful digest; callers get copies, so they cannot alter the
     * cache.
     */
    protected byte[] md5Hash = null;

    private final Logger logger;

    protected DocumentDataInputStreamImpl(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public Long getFileSize() {
        return this.size;
    }

    @Override
    public byte[] getMD5Hash() {
        if (md5Hash != null) {
            return Arrays.copyOf(md5Hash, md5Hash.length);
        }

        // Rewinding first makes the hash cover mark-to-end however far reads have got; on failure
        // md5Hash stays null and the next call tries again.
        inputStream.reset();

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] data = new byte[8192];
            int read = 0;

            while ((read = inputStream.read(data)) > 0) {
                digester.update(data, 0, read);
            }

            md5Hash = digester.digest();
            return Arrays.copyOf(md5Hash, md5Hash.length);
        } catch (IOException e) {
            logger.error("Error reading file", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            logger.error("Can't do MD5", e);
            return null;
        }
        finally {
            inputStream.reset();
        }
    }

    @Override
    public byte[] read(Long length) {
        // The result always holds length bytes; if the stream ends early the tail stays zero, e.g.
        // asking for 10 with 4 left gives 4 data bytes then 6 zeros.
        byte[] retVal = new byte[length.intValue()];
        int offset = 0;

        do {
            int readAmount = inputStream.read(retVal, offset, length.intValue() - offset);

            if (readAmount == -1) {
                break;
            }

            offset += readAmount;
        } while (offset != length);

        return retVal;
    }

    @Override
    public void reset() {
        inputStream.reset();
        // Sets the mark to the position just rewound to; ByteArrayInputStream ignores the
        // argument.
        inputStream.mark(0);
    }

    @Override
    public void skip(Long byteCount) {
        long toSkip = byteCount;

        // skip may move fewer bytes than asked, hence the loop.
        while (toSkip > 0) {
            long skipped = inputStream.skip(toSkip);

            // Stop once the end of the stream has been reached
            if (skipped <= 0) {
                break;
            }

            toSkip -= skipped;
        }
    }
}
