package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native buffer that holds one frame of feature values.
 */
public class FeatureFrame extends RefObject {

    protected FeatureFrame(long proxy) {
        super(proxy);
    }

    /**
     * Creates an empty frame, filled by Feature.getCurrentFrame.
     */
    public FeatureFrame() {
        super(FeatureFrame_());
    }

    private static native long FeatureFrame_();
}
