package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * Native audio stream added to a session log.
 */
public class AddedAudioStream extends RefObject {
    protected AddedAudioStream(long nativeHandle) { super(nativeHandle); }
}
