package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native step of lattice rescoring.
 */
public abstract class XLatticeRescorerStep extends RefObject {

    protected XLatticeRescorerStep(long proxy) {
        super(proxy);
    }
}
