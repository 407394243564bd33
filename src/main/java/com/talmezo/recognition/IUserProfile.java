/*
 * Native speaker profile handle exposing its name and adding or removing words.
 */
package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;

public class IUserProfile extends RefObject {

    protected IUserProfile(long objHandle) {
        super(objHandle);
    }

    public native String getProfileName();

    public native void addWord(IWord word);

    public native void removeWord(IWord word);
}
