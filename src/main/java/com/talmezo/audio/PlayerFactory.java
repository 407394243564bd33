package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class PlayerFactory extends RefObject {

    protected PlayerFactory(long objHandle) {
        super(objHandle);
    }
}
