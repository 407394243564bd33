/*
 * Wraps a native recording device: recording, playback, positioning, compression and property
 * methods are native calls, while Java listeners share one lazily created event bridge whose
 * adapter is registered with the native object once. Mode and state travel as ints, so
 * startRecording takes a RecordingType.intValue() and getState() is matched against
 * RecorderState.intValue().
 */
package com.talmezo.cds.capture;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.interactive.IAudioEventSource;

/**
 * Implements a recording device
 *
 * For more information please see the documentation for:
 * - ICaptureRecorderListener
 */
public class ICaptureRecorder extends RefObject
{
    /**
     * Passed to startRecording(int) by its code, e.g.
     * startRecording(RecordingType.INSERT.intValue()) sends 1.
     */
    public enum RecordingType
    {
        /** Overwrites existing stream data. */
        OVERWRITE(0),
        /** Inserts the stream into existing stream data. */
        INSERT(1),
        /** Truncates existing stream data, then records. */
        TRUNCATE(2);

        public int intValue() { return value_; }

        private RecordingType(final int value) { this.value_ = value; }

        private final int value_;
    }


    /**
     * Codes start at 1 rather than 0, so ordinal() is always one less than intValue(); compare
     * getState() with intValue().
     */
    public enum RecorderState
    {
        /** Recorder inactive. */
        INACTIVE(1),
        /** Recorder available. */
        IDLE(2),
        /** Recorder recording. */
        RECORDING(3),
        /** Recorder playing. */
        PLAYING(4);

        public int intValue() { return value_; }

        private RecorderState(final int value) { this.value_ = value; }

        private final int value_;
    }


    protected ICaptureRecorder(long pointer) { super(pointer); }

    // Following methods are auto-generated
    private native void addRecorderListener_(RefObject listener);

    private native void removeRecorderListener_(RefObject listener);


    public native void abort();

    public native void addProperty(
        String key,
        String value,
        boolean encryptIt,
        int group,
        boolean stripIt);

    /**
     * Same parameters as addProperty except that group is a long rather than an int.
     */
    public native void addPropertyAbsolute(
        String key,
        String value,
        boolean encryptIt,
        long group,
        boolean stripIt);

    /**
     * The first call builds the bridge and adapter and registers the adapter with the native
     * recorder; every later call only adds to the bridge.
     */
    public void addRecorderListener(final ICaptureRecorderListener listener) {
        if (this.eventBridge_ == null) {
            this.eventBridge_ = new JavaEventBridge();
            this.eventAdapter_ = new CaptureRecorderListenerJavaAdapter(this.eventBridge_);
            addRecorderListener_(this.eventAdapter_);
        }
        this.eventBridge_.addListener(listener);
    }

    public native void concludeRecording();

    @Override
    protected void finalize() throws Throwable {
        // Drops the Java listeners held by the bridge before the superclass finalizes.
        if (this.eventBridge_ != null) {
            this.eventBridge_.removeAllListeners();
        }
        super.finalize();
    }

    public native IAudioEventSource getAudioEventSource();

    public native int getCompressionComplexity();

    public native int getCompressionQuality();

    public native int getCurrentPos();

    public native int getMaxPos();

    /**
     * Retrieves the current recording's properties.
     */
    @Pinvoke(ignore=true)
    public native EditStreamProperty[] getProperties();

    public native int getState();

    public native boolean isUseCompression();

    /**
     * Takes a position in seconds as a float, while setCurrentPos takes the int position unit
     * reported by getCurrentPos and getMaxPos.
     */
    public native void rePosition(float seconds);

    public void removeRecorderListener(final ICaptureRecorderListener listener) {
        // Without a bridge no listener was ever added, so there is nothing to remove.
        if (this.eventBridge_ == null)
            return;
        this.eventBridge_.removeListener(listener);
    }

    public native void setCompressionParameters(
        int compressionComplexity,
        int compressionQualityThreshold,
        boolean useAvcCompression);

    public native void setCurrentPos(int position );

    public native void setRecordingIndicators(
        boolean precede,
        boolean follow);

    public native void setRecordingSoundLength(int value);

    public native void
    setRecordingStartSound(String audioFile);

    public native void
    setRecordingStopSound(String audioFile);

    public native void setUseCompression(boolean useAvcCompression);

    /** @deprecated use {@link #startPlayback(float)}. */
    @Deprecated
    public native void startPlayback();

    /**
     * The playback start is given in seconds, like rePosition.
     */
    public native void startPlayback(float seconds);

    public native void startRecording(int recordingType);

    public native void stopPlayback();

    public native void stopRecording();


    /**
     * Keeps a Java reference to the adapter registered natively for as long as this recorder is
     * reachable.
     */
    private CaptureRecorderListenerJavaAdapter eventAdapter_ = null;

    private com.jalmevan.xcalibur.util.JavaEventBridge eventBridge_ = null;
}
