package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native map of instances (phones, states and their symbols). Instances are
 * referred to by index; descriptions such as "a" or "a/middle" name them.
 */
public abstract class AbstractInstMap extends RefObject {

    protected AbstractInstMap(long proxy) {
        super(proxy);
    }

    /**
     * The index that stands for no instance.
     */
    public native int getNull();

    public native boolean isNull(int index);

    /**
     * The index of the instance with the given description.
     */
    public native int getIndex(String desc);

    /**
     * The indices of the whitespace-separated instance descriptions.
     */
    public native int[] getIndices(String descs);

    /**
     * The index of the instance with the given description, or the null index.
     */
    public native int forDesc(String desc);

    /**
     * Parses a pronunciation into instance indices: the text is split at the separators and each
     * token is read with the given attribute list.
     */
    public native int[] parse(String pron, String separators, String attribs);

    /**
     * The description of the instance at index.
     */
    public native String toString(Integer index);

    public native int getAttribIndex(String attrib);

    public native int getAttribValueIndex(int attrib, String value);
}
