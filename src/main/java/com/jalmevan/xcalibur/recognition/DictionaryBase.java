package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.inducer.Dict;
import com.talmezo.recognition.IDictionary;

/**
 * Java handle to a native recognizer dictionary over an inducer Dict.
 */
public class DictionaryBase extends IDictionary {

    protected DictionaryBase(long proxy) {
        super(proxy);
    }

    public native Dict getDict();
}
