package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public final class PlayerFactory extends RefObject {

    protected PlayerFactory(long objHandle) {
        super(objHandle);
    }

    /**
     * device -1 is the default playback device.
     */
    public static native IPlayer construct(int device);
}
