package com.talmezo.recognition;

public class IRecognizerContextGrammar extends IRecognizerContext {

    protected IRecognizerContextGrammar(long objHandle) {
        super(objHandle);
    }
}
