package com.jalmevan.xcalibur.grammar;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;

/**
 * Java handle to a native finite state machine compiled from the enabled rules of a grammar set,
 * over the words of a vocabulary.
 */
public class FsmGrammarSet extends RefObject {

    protected FsmGrammarSet(long proxy) {
        super(proxy);
    }

    public FsmGrammarSet(GrammarSet grammarSet, Vocab vocab) {
        super(FsmGrammarSet_(grammarSet, vocab));
    }

    private static native long FsmGrammarSet_(GrammarSet grammarSet, Vocab vocab);
}
