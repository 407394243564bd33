package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native set of models, indexed from 0 and optionally named.
 */
public class Modeler extends RefObject {

    protected Modeler(long proxy) {
        super(proxy);
    }

    /**
     * The index that stands for no model.
     */
    public static native int getNullModel();

    public static native boolean isNullModel(int index);

    /**
     * True when the models can be looked up by name.
     */
    public native boolean hasNames();

    /**
     * The index of the named model, or the null model when there is none.
     */
    public native int indexOf(String name);
}
