package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native set of search parameters of a recognizer context: beams, top-N limits
 * and weights.
 */
public class RecognizerContextConfig extends RefObject {

    protected RecognizerContextConfig(long proxy) {
        super(proxy);
    }

    /**
     * Sets the beams and top-N limits from one trade-off value between speed and accuracy.
     */
    public native void setSpeedVsAccuracy(float speedVsAccuracy);

    public native float getBeamWidth();

    public native float getWordBeamWidth();

    public native float getHeapBeamWidth();

    public native int getHeapTopN();

    public native int getTopN();

    public native float getDictWeight();

    public native float getLmWeight();

    public native float getLmPenalty();

    public native float getFillerCost();
}
