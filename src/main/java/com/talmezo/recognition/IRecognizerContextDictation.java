/*
 * Dictation kind of recognizer context; it adds only a constructor to IRecognizerContext.
 */
package com.talmezo.recognition;

public class IRecognizerContextDictation extends IRecognizerContext {

    protected IRecognizerContextDictation(long objHandle) {
        super(objHandle);
    }
}
