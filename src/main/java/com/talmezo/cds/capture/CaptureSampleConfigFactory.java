package com.talmezo.cds.capture;

/**
 * Builds the native sample configuration of a capture.
 */
public class CaptureSampleConfigFactory {
    public static native ICaptureSampleConfig constructCaptureSampleConfig(int sampleRate);

    public static native ICaptureSampleConfig constructDefaultCaptureSampleConfig();
}
