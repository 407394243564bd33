package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.Properties;

/**
 * One recognition context of a recognizer (grammar or dictation); holds the current result.
 */
public class IRecognizerContext extends RefObject {

    protected IRecognizerContext(long objHandle) {
        super(objHandle);
    }

    public native boolean isResultAvailable();

    public native boolean isResultFinal();

    public native int getResultId();

    public native int getTokenN();

    public native int getFinalizedTokenN();

    public native String getSpokenForm(int i);

    public native String getWrittenForm(int i);

    public native float getConfidence();

    public native float getConfidence(int i);

    public native int getStartTime();

    public native int getStartTime(int i);

    public native int getEndTime();

    public native int getEndTime(int i);

    public native IResultGraphIterator getResultGraph();

    public native IConfidenceGraphIterator getConfidenceGraph();

    public native IDictionary getDictionary();

    public native Properties getObjectDescriptor();

    /**
     * Whether the context takes part in recognition.
     */
    public native void setActive(boolean active);

    /**
     * Replaces the tokens from index "from" up to, not including, "to" by the given text; with
     * accept set, the current result is confirmed as it stands.
     */
    public native void tokenCorrection(boolean accept, int from, int to, String text);
}
