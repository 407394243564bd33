package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class IPlayer extends RefObject {

    protected IPlayer(long objHandle) {
        super(objHandle);
    }
}
