package com.talmezo.grammar;

import com.jalmevan.xcalibur.itf.RefObject;

public class IRule extends RefObject {

    protected IRule(long objHandle) {
        super(objHandle);
    }
}
