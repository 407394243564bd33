package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native dictionary of HMMs built from the words of a Dict and the models of an
 * HmmMap, with a cache of cacheSize HMMs.
 */
public class HmmDict extends RefObject {

    public HmmDict(HmmMap map, Dict dict, int cacheSize) {
        super(HmmDict_(map, dict, cacheSize));
    }

    protected HmmDict(long proxy) {
        super(proxy);
    }

    private static native long HmmDict_(HmmMap map, Dict dict, int cacheSize);

    /**
     * Builds the HMMs of all words of the dictionary.
     */
    public native void putAll();
}
