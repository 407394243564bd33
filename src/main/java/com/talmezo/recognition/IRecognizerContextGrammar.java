/*
 * Grammar kind of recognizer context. It adds native access to the matched rule name and its tags,
 * and lets a grammar set be attached.
 */
package com.talmezo.recognition;

import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleName;

public class IRecognizerContextGrammar extends IRecognizerContext {

    protected IRecognizerContextGrammar(long objHandle) {
        super(objHandle);
    }

    public native IRuleName getRuleName();

    public native String[] getTags();

    /**
     * The rule grammars whose enabled rules this context recognizes.
     */
    public native void setGrammarSet(IGrammarSet grammarSet);
}
