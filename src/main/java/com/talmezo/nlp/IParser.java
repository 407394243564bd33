/*
 * Java handle to a native parser. Each method is a native call on the object whose handle the
 * constructor passes to RefObject. The parser is given a grammar set, an active flag and penalties
 * per label.
 */
package com.talmezo.nlp;

import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.grammar.IGrammarSet;

/**
 * Native parser of token graphs against a grammar set.
 */
public class IParser extends RefObject {

    protected IParser(long objHandle) {
        super(objHandle);
    }

    public native void setGrammarSet(IGrammarSet grammarSet);

    public native void setActive(boolean active);

    public native void setAnnotateParse(boolean annotate);

    public native void setInsertionPenalty(String label, float penalty);

    public native void setDeletionPenalty(String label, float penalty);
}
