package com.talmezo.fluencyflex.handoff_report_data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;

/**
 * Reads handoff data
 */
public abstract class HandoffDataInputStreamImpl implements HandoffDataInputStream {
    /**
     * Set by subclasses. Every method here dereferences inputStream, so it must be set first.
     */
    protected ByteArrayInputStream inputStream;
    /**
     * Cached after the first successful digest. Later calls return a copy of it.
     */
    protected byte[] md5Hash = null;
    protected long size;
    private final Logger logger;

    protected HandoffDataInputStreamImpl(Logger logger) {
        this.logger = logger;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
        }
    }

    @Override
    public Long getFileSize() {
        return size;
    }

    /**
     * Hashes from the stream's mark, then rewinds there again. Copies are returned so callers
     * cannot change the cache. Returns null if MD5 is unavailable or reading fails.
     */
    @Override
    public byte[] getMD5Hash() {
        if (md5Hash != null) {
            return Arrays.copyOf(md5Hash, md5Hash.length);
        }
        inputStream.reset();
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[8192];
            int byteCount;
            while ((byteCount = inputStream.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            md5Hash = digester.digest();
            return Arrays.copyOf(md5Hash, md5Hash.length);
        } catch (IOException e) {
            logger.error("Error reading file", e);
            return null;

        } catch (NoSuchAlgorithmException e) {
            logger.error("Can't do MD5", e);
            return null;

        } finally {
            inputStream.reset();
        }
    }

    @Override
    public byte[] read(Long length) {
        // The buffer always has length bytes. If the stream ends early, the rest stays zero:
        // asking for 10 with 6 left returns 6 bytes, then 4 zeros.
        byte[] byteBuffer = new byte[length.intValue()];
        int offset = 0;
        do {
            int bytesRead = inputStream.read(byteBuffer, offset, length.intValue() - offset);
            if (bytesRead == -1) {
                return byteBuffer;
            }
            offset += bytesRead;
        } while (offset != length);
        return byteBuffer;
    }

    @Override
    public void reset() {
        // Returns to the marked position first, then records it again as the mark, so later
        // resets, including those in getMD5Hash, come back there too.
        inputStream.reset();
        inputStream.mark(0);
    }

    public void skip(Long skipBytes) {
        long bytesAlreadySkipped;
        long bytesLeftToSkip = skipBytes;

        // skip may skip fewer bytes than asked, so it repeats until the full count is skipped or
        // the end of the stream is reached.
        while (bytesLeftToSkip > 0) {
            bytesAlreadySkipped = inputStream.skip(bytesLeftToSkip);
            if (bytesAlreadySkipped <= 0) {
                break;
            }
            bytesLeftToSkip -= bytesAlreadySkipped;
        }
    }
}
