package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.audio.ISampleStream;

/**
 * Java handle to a native audio stream made of recorded segments: a segment is inserted at a time
 * offset, overwriting or shifting the audio after it. Times are in ms.
 */
public class EditableAudioStream extends RefObject {

    protected EditableAudioStream(long proxy) {
        super(proxy);
    }

    public EditableAudioStream(int samplingRate) {
        super(EditableAudioStream_(samplingRate));
    }

    private static native long EditableAudioStream_(int samplingRate);

    /**
     * Reads a stream written by toInputStream; the two flags are options of the native reader.
     */
    public EditableAudioStream(int samplingRate, IInputStream in, boolean flag1, boolean flag2) {
        super(EditableAudioStream_(samplingRate, in, flag1, flag2));
    }

    private static native long EditableAudioStream_(int samplingRate, IInputStream in, boolean flag1, boolean flag2);

    /**
     * Adds a recorded segment delta ms after the end of the last segment; forceAlign selects how
     * it is aligned.
     */
    public native void addAudioStream(ISampleStream stream, int delta, short forceAlign);

    public native int getStreamN();

    public native ISampleStream getStream(int index);

    /**
     * The audio of all segments, from the given time on.
     */
    public native CombinedSampleStream getCombinedStream(int start);

    public native int getLastSegmentEndTime();

    public native int getDuration();

    public native int getEffectiveDuration();

    /**
     * Serialises the stream; validChannels selects the channels written.
     */
    public native IInputStream toInputStream(short validChannels);

    public native void close();
}
