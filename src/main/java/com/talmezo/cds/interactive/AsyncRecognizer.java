package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.ISampleStream;

/**
 * Asynchronous recognizer that wraps an IRecognizerProvider. Both public constructors go through
 * the static AsyncRecognizer_ factory.
 */
public class AsyncRecognizer extends IAsyncRecognizer {
    protected AsyncRecognizer(long nativeHandle) { super(nativeHandle); }

    /**
     * Create an instance of AsyncRecognizer that selects its own ISampleStream (AudioRecorder).
     * @param recognizer source to create the results. This interface encapsulates objects such as LocalRecognizer or Cloud recognizer.
     * @param recMode mode to set.
     */
    public AsyncRecognizer(IRecognizerProvider recognizer, int recMode) { super(AsyncRecognizer_(recognizer, recMode, null, 0, AudioEventSource.RecordingMode.NAIVE_PUSH_TO_TALK.intValue(), null)); }

    /**
     * Create an instance of AsyncRecognizer that selects its own ISampleStream (AudioRecorder).
     * @param recognizer source to create the results. This interface encapsulates objects such as LocalRecognizer or Cloud recognizer.
     * @param recMode mode to set.
     * @param task default is null.
     * @param port default is 0.
     * @param format the audio format in which to accept audio.
     */
    public AsyncRecognizer(IRecognizerProvider recognizer, int recMode, TaskExecutionContext task, int port, int format) { super(AsyncRecognizer_(recognizer, recMode, task, port, format, null)); }

    @Override
    public native String getConnectionDetailJson();

    public native DataTransfer getDataTransfer();
    public native IRecognizerProvider getRecognizerProvider();

    /**
     * Static helper that works on an array of results, without needing a recognizer instance.
     */
    public static native String getSpokenPortionOfFinalCorrectedText(String correctedText, AsyncResult[] resultArray);
    /**
     * Static because constructors call it inside super(...). Both public constructors pass null
     * for mgr, so only direct callers of this factory can supply a user manager.
     */
    public static native long AsyncRecognizer_(IRecognizerProvider recognizer, int recMode, TaskExecutionContext task, int port, int intFormat, IUserManager mgr);
    public native void testWithAudioStream(ISampleStream stream);
    public native void submitEncodedAudio(IInputStream audioStream, int mode, long startTime, int encodedAudioFormat);
    /**
     * Defaults the encoded format to Opus.
     */
    public void submitEncodedAudio(IInputStream audioStream, int mode, long startTime) { submitEncodedAudio(audioStream, mode, startTime, AudioSegment.EncodedAudioFormat.ENCODEDAUDIOFORMAT_OPUS.intValue()); }
    /**
     * Defaults startTime to 0, so submitEncodedAudio(s, m) ends as submitEncodedAudio(s, m, 0L,
     * OPUS value).
     */
    public void submitEncodedAudio(IInputStream audioStream, int mode) { submitEncodedAudio(audioStream, mode, 0L); }
}
