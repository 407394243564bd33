package com.jalmevan.xcalibur.util;

import com.jalmevan.xcalibur.itf.RefObject;

public class DbSpeaker extends RefObject {

    protected DbSpeaker(long objHandle) {
        super(objHandle);
    }
}
