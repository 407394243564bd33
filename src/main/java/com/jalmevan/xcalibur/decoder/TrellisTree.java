package com.jalmevan.xcalibur.decoder;

import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native search tree of the words of an HmmDict, with its beams.
 */
public class TrellisTree extends RefObject {

    protected TrellisTree(long proxy) {
        super(proxy);
    }

    public TrellisTree(HmmDict hmmDict, float dictWeight, float lmWeight, float lmPenalty, float fillerCost) {
        super(TrellisTree_(hmmDict, dictWeight, lmWeight, lmPenalty, fillerCost));
    }

    private static native long TrellisTree_(HmmDict hmmDict, float dictWeight, float lmWeight,
                                            float lmPenalty, float fillerCost);

    /**
     * Adds the word to the tree; filler words are scored with the filler cost.
     */
    public native void put(String word, boolean isFiller);

    public native void setCostCacheSize(int size);

    /**
     * Caches the first instances of the words that the grammar can start with.
     */
    public native void createFirstInstCache(FsmGrammarSet fsm, int size);

    public native void setBeamWidth(float beam);

    public native void setWordBeamWidth(float beam);

    public native void setHeapBeamWidth(float beam);

    public native void setHeapN(int n);
}
