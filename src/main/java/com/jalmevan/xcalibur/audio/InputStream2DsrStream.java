package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.talmezo.audio.IDsrStream;

/**
 * Java handle to a native stream of feature frames read from an input stream.
 */
public class InputStream2DsrStream extends IDsrStream {

    protected InputStream2DsrStream(long proxy) {
        super(proxy);
    }

    /**
     * Reads a serialised feature stream.
     */
    public static native InputStream2DsrStream construct(ObjectInputStream in);

    /**
     * Reads raw frames of dimN values at the given frame rate, from the given byte offset on.
     */
    public static native InputStream2DsrStream construct(IInputStream in, int dimN, int samplingRate, long offset);
}
