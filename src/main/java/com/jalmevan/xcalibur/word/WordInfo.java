package com.jalmevan.xcalibur.word;

import com.talmezo.recognition.IWord;

/**
 * The engine's own word entry: written and spoken form with pronunciations.
 */
public class WordInfo extends IWord {

    protected WordInfo(long objHandle) {
        super(objHandle);
    }

    public WordInfo(String writtenForm, String spokenForm) {
        super(WordInfo_(writtenForm, spokenForm));
    }

    private static native long WordInfo_(String writtenForm, String spokenForm);

    public native void setPronunciations(String[] pronunciations);
}
