package com.jalmevan.xcalibur.fsm;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;

/**
 * Java handle to a native weighted graph of arcs between numbered states, labelled with
 * the words of a vocabulary.
 */
public class FsmGraph extends RefObject {

    protected FsmGraph(long proxy) {
        super(proxy);
    }

    public FsmGraph(Vocab vocab) {
        super(FsmGraph_(vocab));
    }

    private static native long FsmGraph_(Vocab vocab);

    public native void setInitial(int state);

    /**
     * Adds an arc with the given label and cost.
     */
    public native void put(int from, String label, float cost, int to);

    /**
     * Makes the state final with the given cost.
     */
    public native void setCost(int state, float cost);
}
