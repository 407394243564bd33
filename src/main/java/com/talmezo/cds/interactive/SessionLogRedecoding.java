/*
 * Exposes two native methods that redecode a recorded session log with a recognizer, one also
 * taking an audio producer, given a segment range and a mode for added audio.
 */
package com.talmezo.cds.interactive;

import com.talmezo.cds.audioRelay.AudioProducer;

/**
 * Redecoding of recorded session log.
 *
 */
public class SessionLogRedecoding {

    
    public static native int redecodeRecordedSessionLog(
            IAsyncRecognizer rec, AudioProducer audioProducer,
            SessionLog slog,
            int addAudioAtSegX, int addAudioUntilSegX,
            int addAudioMode);

    public static native int redecodeRecordedSessionLog(
            IAsyncRecognizer rec, SessionLog slog,
            int addAudioAtSegX, int addAudioUntilSegX,
            int addAudioMode);

}
