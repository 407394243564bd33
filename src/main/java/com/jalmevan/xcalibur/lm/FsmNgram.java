package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Java handle to a native n-gram language model compiled into a finite state machine.
 */
public class FsmNgram extends RefObject {

    protected FsmNgram(long proxy) {
        super(proxy);
    }
}
