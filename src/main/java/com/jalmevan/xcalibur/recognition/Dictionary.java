package com.jalmevan.xcalibur.recognition;

/**
 * Java handle to a native recognizer dictionary.
 */
public class Dictionary extends DictionaryBase {

    protected Dictionary(long proxy) {
        super(proxy);
    }
}
