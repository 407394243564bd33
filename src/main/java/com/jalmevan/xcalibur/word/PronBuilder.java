package com.jalmevan.xcalibur.word;

import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native builder of pronunciations for words missing from the dictionaries.
 */
public class PronBuilder extends RefObject {

    protected PronBuilder(long objHandle) {
        super(objHandle);
    }

    public native void saveObject(ObjectOutputStream oos);
}
