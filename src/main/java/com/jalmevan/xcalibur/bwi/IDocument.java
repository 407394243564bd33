package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native tokenised document. Labels mark token positions by name; each label
 * holds an ascending list of positions.
 */
public class IDocument extends RefObject {

    protected IDocument(long proxy) {
        super(proxy);
    }

    public native IDetectorVocab getVocab();

    public native int getTokenN();

    public native String getToken(int index);

    public native String[] getTokens();

    /**
     * The character offset of each token in the text.
     */
    public native int[] getTokenStartChar();

    /**
     * The text of the tokens from index from up to index to.
     */
    public native String toString(int from, int to);

    /**
     * The whole text; with labels true the labels are written into it.
     */
    public native String toString(boolean labels);

    public native String[] getLabelNames();

    public native boolean hasLabel(String name);

    public native int[] getLabels(String name);

    public native void setLabels(String name, int[] positions);

    public native void removeLabel(String name);
}
