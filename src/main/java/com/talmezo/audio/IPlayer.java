/*
 * Handle onto a native audio player: play a sample stream, cancel, poll busy state, block until
 * finished or read the current time.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native audio player.
 */
public class IPlayer extends RefObject {

    protected IPlayer(long objHandle) {
        super(objHandle);
    }

    public native void play(ISampleStream stream);

    public native void cancel();

    public native boolean isBusy();

    public native void waitUntilFinished();

    public native long getCurrentTime();
}
