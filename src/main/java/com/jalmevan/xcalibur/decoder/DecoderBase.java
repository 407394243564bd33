package com.jalmevan.xcalibur.decoder;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;

/**
 * Java handle to a native Viterbi decoder.
 */
public abstract class DecoderBase extends RefObject {

    protected DecoderBase(long proxy) {
        super(proxy);
    }

    /**
     * The best hypothesis so far.
     */
    public native Hypo hypo();

    /**
     * The last frame up to which the best hypothesis can no longer change.
     */
    public native int getLastFinalizedFrame();

    public native void setTopN(int topN);
}
