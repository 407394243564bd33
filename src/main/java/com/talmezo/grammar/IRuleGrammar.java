package com.talmezo.grammar;

import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

public class IRuleGrammar extends RefObject {

    protected IRuleGrammar(long objHandle) {
        super(objHandle);
    }

    public native String getGrammarName();

    public native void setEnabled(boolean enabled);

    public native void saveObject(ObjectOutputStream oos);
}
