package com.talmezo.fluencyflex.smessage_attachment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.slf4j.Logger;

///////////////////////////////////////////////////////////////////////////////
//  File: MessageDataInputStreamImpl.java
//
//  Description:
//      Abstract implementation of MessageDataInputStream, base of
//      AttachmentDataInputStream
//
///////////////////////////////////////////////////////////////////////////////
public abstract class MessageDataInputStreamImpl implements MessageDataInputStream {
    /**
     * The logger
     */
    private final Logger logger;

    /**
     * input stream
     */
    protected ByteArrayInputStream inputStream;

    /**
     * file size
     */
    protected long size;

    /**
     * md5 hash of the document
     */
    protected byte[] md5Hash = null;

    /**
     * Default constructor
     *
     * @param logger The logger to use
     */
    protected MessageDataInputStreamImpl(final Logger logger) {
        // state what we need
        this.logger = logger;
    }

    @Override
    public void close() {
        // close the underlying stream
        try {
            this.inputStream.close();
        } catch (IOException e) {
            // ignore if close fails as there is nothing we can do about that anyway
        }
    }

    @Override
    public Long getFileSize() {
        return this.size;
    }

    @Override
    public byte[] getMD5Hash() {
        // The hash is cached after the first computation. A copy is returned so callers cannot
        // change the cached bytes.
        if (this.md5Hash != null) {
            return Arrays.copyOf(this.md5Hash, this.md5Hash.length);
        } else {
            // go back to the marked position
            this.inputStream.reset();
            // read everything into a digester
            try {
                // The stream was reset to its mark just before this. A ByteArrayInputStream mark
                // starts at position 0 unless it is moved.
                final MessageDigest digester = MessageDigest.getInstance("MD5");
                final byte[] buffer = new byte[8192];
                int count;
                // ByteArrayInputStream.read returns -1 at the end, which ends the loop.
                while ((count = this.inputStream.read(buffer)) > 0) {
                    digester.update(buffer, 0, count);
                }
                this.md5Hash = digester.digest();
                return Arrays.copyOf(this.md5Hash, this.md5Hash.length);
            } catch (IOException e1) {
                logger.error("Error reading file", e1);
            } catch (NoSuchAlgorithmException e) {
                logger.error("Can't do MD5", e);
            } finally {
                // go back to the marked position
                this.inputStream.reset();
            }
        }

        return null;
    }

    /**
     * Always returns exactly length bytes. If 10 are asked for and only 4 remain, the last 6 are
     * zero.
     */
    @Override
    public byte[] read(final Long length) {
        // get the byte array with the size we need
        final byte[] data = new byte[length.intValue()];
        // keep reading until the requested number of bytes is there
        int bytesRead = 0;
        int readNow;
        do {
            // Each read fills the array from where the previous read stopped.
            readNow = this.inputStream.read(data, bytesRead, length.intValue() - bytesRead);
            if (readNow == -1) {
                // ok, we have reached EOF
                return data;
            }
            bytesRead += readNow;

        } while (bytesRead != length);

        return data;
    }

    @Override
    public void reset() {
        // Return to the marked position first, then record it again as the mark.
        // ByteArrayInputStream ignores the argument to mark.
        this.inputStream.reset();
        this.inputStream.mark(0);
    }

    @Override
    public void skip(final Long count) {
        // skip may move fewer bytes than asked, so the loop subtracts only what was actually
        // skipped.
        for (long skipped = count; skipped > 0; ) {
            final long moved = this.inputStream.skip(skipped);
            if (moved <= 0) {
                break;
            }
            skipped -= moved;
        }
    }


}
