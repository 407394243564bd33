package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native i-vector extractor used by FeatSpeaker.
 */
public class FeatIvector extends RefObject {

    protected FeatIvector(long proxy) {
        super(proxy);
    }
}
