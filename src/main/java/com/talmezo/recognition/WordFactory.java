/*
 * Creates native IWord handles from written and spoken forms.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public final class WordFactory extends RefObject {

    protected WordFactory(long objHandle) {
        super(objHandle);
    }

    public static native IWord construct(String writtenForm, String spokenForm);

    /**
     * This overload also takes explicit pronunciations.
     */
    public static native IWord construct(String writtenForm, String spokenForm, String[] pronunciations);
}
