/*
 * Sample stream that mixes two input streams with separate weights. The public constructor builds
 * the native mix and passes its pointer to the superclass, while the protected one wraps an
 * existing pointer.
 */
package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

public class MixSampleStream extends ISampleStream {

    protected MixSampleStream(long objPtr) {
        super(objPtr);
    }

    public MixSampleStream(ISampleStream left, ISampleStream right, double leftWeight, double rightWeight) {
        super(MixSampleStream_(left, right, leftWeight, rightWeight));
    }

    private static native long MixSampleStream_(ISampleStream left,
                                                ISampleStream right,
                                                double leftMultiVal,
                                                double rightMultiVal);
}
