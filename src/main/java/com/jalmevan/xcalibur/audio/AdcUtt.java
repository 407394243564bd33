package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native utterance of audio samples held in memory.
 */
public class AdcUtt extends RefObject {

    protected AdcUtt(long proxy) {
        super(proxy);
    }

    public native int getSmpRate();

    public native int getSampleN();

    public native short getSample(int index);

    /**
     * The length in seconds.
     */
    public native float getLength();

    /**
     * The smallest and the largest of count samples from index from.
     */
    public native int[] getMinMax(int from, int count);

    /**
     * A new utterance with the samples from index from up to index to.
     */
    public native AdcUtt extractSamples(int from, int to);

    /**
     * A new utterance with the samples from ms from up to ms to.
     */
    public native AdcUtt extractMilliSecs(int from, int to);

    /**
     * Writes the utterance into the stream.
     */
    public native void save(ObjectOutputStream os);
}
