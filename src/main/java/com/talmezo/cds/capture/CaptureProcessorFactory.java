/*
 * Builds a native capture processor from device numbers and a sample configuration.
 */
package com.talmezo.cds.capture;

/**
 * Builds native capture processors.
 */
public class CaptureProcessorFactory {
    public static native ICaptureProcessor construct(int inputDevice, int outputDevice, ICaptureSampleConfig sampleConfig);
}
