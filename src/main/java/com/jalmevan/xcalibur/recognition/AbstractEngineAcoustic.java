package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.HmmSet;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native acoustic engine: the HMMs that the recognizer scores.
 */
public abstract class AbstractEngineAcoustic extends RefObject {

    protected AbstractEngineAcoustic(long proxy) {
        super(proxy);
    }

    public native HmmSet getHmmSet();

    /**
     * The HMM set as a map that builds HMMs on demand.
     */
    public native HmmMap getHmmMap();
}
