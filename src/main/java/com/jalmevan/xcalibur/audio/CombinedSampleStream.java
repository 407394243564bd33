/*
 * Java wrapper around a native combined sample stream reached through the pointer given to the
 * superclass. Its native methods report read times, the save and revert position, and the editable
 * stream it came from, and close it.
 */
package com.jalmevan.xcalibur.audio;

import com.talmezo.audio.ISampleStream;

public class CombinedSampleStream extends ISampleStream {

    protected CombinedSampleStream(long objPtr) {
        super(objPtr);
    }

    public native void close();

    public native int getAbsoluteReadTime();

    public native EditableAudioStream getEditableAudioStream();

    public native int getRelativeReadTime();

    public native long getSaveRevertFrameN();

    public native int getSaveRevertTime();
}
