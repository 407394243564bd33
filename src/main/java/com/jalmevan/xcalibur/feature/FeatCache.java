package com.jalmevan.xcalibur.feature;

/**
 * Java handle to a native feature that caches the frames of its source, so that they can be read
 * again after a reset.
 */
public class FeatCache extends Feature {

    protected FeatCache(long proxy) {
        super(proxy);
    }
}
