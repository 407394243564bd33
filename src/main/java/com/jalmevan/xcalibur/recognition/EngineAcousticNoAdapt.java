package com.jalmevan.xcalibur.recognition;

/**
 * Java handle to a native acoustic engine without speaker adaptation.
 */
public class EngineAcousticNoAdapt extends AbstractEngineAcoustic {

    protected EngineAcousticNoAdapt(long proxy) {
        super(proxy);
    }
}
