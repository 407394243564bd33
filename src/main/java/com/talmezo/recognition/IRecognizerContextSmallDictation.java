/*
 * Small-dictation kind of dictation context; it adds only a constructor.
 */
package com.talmezo.recognition;

public class IRecognizerContextSmallDictation extends IRecognizerContextDictation {

    protected IRecognizerContextSmallDictation(long objHandle) {
        super(objHandle);
    }
}
