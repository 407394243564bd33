package com.talmezo.grammar;

import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

public class IRuleGrammar extends RefObject {

    protected IRuleGrammar(long objHandle) {
        super(objHandle);
    }

    public native String getGrammarName();

    public native void setEnabled(boolean enabled);

    public native void setEnabled(String ruleName, boolean enabled);

    /**
     * Defines (or replaces) the named rule; isPublic makes it visible to other grammars.
     */
    public native void setRule(String ruleName, IRule rule, boolean isPublic);

    public native void saveObject(ObjectOutputStream oos);
}
