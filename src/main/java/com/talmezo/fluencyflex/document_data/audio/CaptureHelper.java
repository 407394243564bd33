/*
 * Declares a document audio capture contract: creating, concluding or abandoning a job, recording,
 * playback, audio level and position access.
 */
package com.talmezo.fluencyflex.document_data.audio;

import com.talmezo.fluencyflex.beans.Document;

public interface CaptureHelper {
    void abandonJob(final Document document);
    boolean concludeJob(final Document document);
    boolean createNewJob(final Document document);
    float getAudioLevel();
    int getAvailableAudioLength();
    int getCurrentAudioPosition();
    boolean isPlaying();
    boolean isRecording();
    void setCurrentAudioPosition(int position);
    boolean startPlayback();
    boolean startRecording(RecordingType type);
    void stopPlayback();
    void stopRecording();

    /**
     * The recording mode passed to startRecording; it has two values, INSERT and OVERWRITE.
     */
    public static enum RecordingType {
        INSERT,
        OVERWRITE;
    }
}
