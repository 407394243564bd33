package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.util.Properties;

/**
 * Java handle to the native descriptor of a recognizer object: its properties and the modules it
 * needs.
 */
public class ObjectDescriptor extends Properties {

    protected ObjectDescriptor(long proxy) {
        super(proxy);
    }

    /**
     * Takes over all properties of the given bag.
     */
    public native void merge(Properties properties);

    /**
     * Adds a native module to load with the object.
     */
    public native void addDll(String dllName);
}
