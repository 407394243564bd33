/*
 * Drives recording and playback on one editable audio stream through a three-state mode: IDLE,
 * RECORDING and PLAYING. initiateRecording must be called first, because every other method uses
 * editStream_. startRecording and startPlayback stop whichever other activity is running before
 * they start, and concludeRecording stops both and closes the stream. Recorded pieces are appended
 * to the editable stream with an offset from its last segment end.
 */
package com.jalmevan.xcalibur.audio;

import com.jalmevan.xcalibur.base.IInputStream;
import com.talmezo.audio.IPlayer;
import com.talmezo.audio.IRecorder;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.PlayerFactory;
import com.talmezo.audio.RecorderFactory;

public class EditableStreamRecorder {

    private static final int IDLE = 0;
    private static final int RECORDING = 1;
    private static final int PLAYING = 2;
    IRecorder recorder_ = RecorderFactory.construct(11025, -1, 0, false);
    IPlayer player_ = PlayerFactory.construct(-1);
    /**
     * Every transition goes through the synchronized start and stop methods, which are the only
     * code that changes this field.
     */
    int mode_ = IDLE;

    EditableAudioStream editStream_ = null;
    CombinedSampleStream playbackStream_ = null;
    int playbackStartTime_;

    public EditableStreamRecorder() {
    }

    public synchronized void concludeRecording() {
        System.err.println(" AnyModalCaptureCtrl    ConcludeRecording");

        if (mode_ == PLAYING) {
            stopPlayback();
        } else if (mode_ == RECORDING) {
            stopRecording();
        }

        // Runs even when already idle, so calling it twice closes the stream twice.
        editStream_.close();
    }

    public int getAudioDuration() {
        return this.editStream_.getDuration();
    }

    public EditableAudioStream getEditStream() {
        return this.editStream_;
    }

    /**
     * While playing, the position is the player's elapsed time since the stream start, shifted by
     * the requested start. For example, a start of 2000 and 500 elapsed gives 2500. Otherwise it
     * reports where the last recorded segment ends.
     */
    public synchronized int getPlaybackTime() {
        int result = 0;
        if (mode_ == PLAYING) {
            // Calculate the current position in the stream.
            result = (int) (player_.getCurrentTime()
                    - playbackStream_.getStartTime() + playbackStartTime_);
        } else if (mode_ == RECORDING || mode_ == IDLE) {
            result = editStream_.getLastSegmentEndTime();
        }
        System.err.println(" AnyModalCaptureCtrl    GetPlaybackTime "
                + result + " ( )");
        return result;
    }

    /**
     * Returns null when initiateRecording has not yet created the stream.
     */
    public IInputStream getUploadStream(short upload_valid_channels) {
        IInputStream serializer;
        System.err
                .println(" AnyModalCaptureCtrl    GetUploadStream  editStream is ");

        if (editStream_ != null) {
            serializer = editStream_.toInputStream(upload_valid_channels);
            System.err
                    .println(" AnyModalCaptureCtrl    GetUploadStream  constructing serializer "
                            + serializer.objPtr());
            return serializer;
        } else {
            return null;
        }

    }

    public void initiateRecording() {
        editStream_ = new EditableAudioStream(11025);
        System.err.println(" AnyModalCaptureCtrl    EditStream::construct");
    }

    public synchronized void startPlayback(int start) {
        if (mode_ == RECORDING) {
            System.err
                    .println("WARNING: StartPlayback was called while recording.");
            stopRecording();
        }

        if (mode_ == PLAYING) {
            System.err
                    .println("WARNING: StartPlayback was called while playing.");
            stopPlayback();
        }

        // This check is reached only after any recording or playback has been stopped above, so
        // the else branch is a fallback.
        if (mode_ == IDLE) {
            System.err.println("Starting playback.");

            playbackStream_ = editStream_.getCombinedStream(start);
            // Saved so getPlaybackTime can convert player time back to a stream position.
            playbackStartTime_ = start;
            playbackStream_.close();

            player_.play(playbackStream_);
            mode_ = PLAYING;
        } else {
            System.err
                    .println("WARNING: StartPlayback call received, but not IDLE.");
        }
    }

    public synchronized void startRecording(int start_time, int use_force_align) {
        if (mode_ == PLAYING) {
            System.err
                    .println("WARNING: StartRecording was called while playing.");
            stopPlayback();
        }

        if (mode_ == IDLE) {
            System.err.println(" AnyModalCaptureCtrl    StartRecording "
                    + start_time);

            // The gap between the requested start and the end of the last segment. Gaps of 1 to 9
            // in either direction are snapped to 0. For example, with a last end of 1000, a start
            // of 1005 gives delta 4, which becomes 0, while a start of 1020 keeps delta 19.
            int delta = start_time - this.editStream_.getLastSegmentEndTime()
                    - 1;
            if ((delta > 0 && delta < 10) || (delta < 0 && delta > -10)) {
                System.err
                        .println(" AnyModalCaptureCtrl  ignoring trivial delta of "
                                + delta);
                delta = 0;
            }
            System.err.println(" AnyModalCaptureCtrl    StartRecording delta"
                    + delta);

            // Normalize the flag to 0 or 1.
            if (use_force_align != 0) {
                use_force_align = 1;
            }

            // Resuming the shared recorder continues capture into a new sample stream, which is
            // handed to the edit stream as the next segment.
            ISampleStream recorded = recorder_.resume();

            editStream_.addAudioStream(recorded, delta, (short) use_force_align);

            mode_ = RECORDING;
        } else {
            System.err
                    .println("WARNING: StartRecording call received, but not IDLE.");
        }
    }

    public synchronized void stopPlayback() {
        if (mode_ == PLAYING) {
            player_.cancel();
            playbackStream_ = null;
            mode_ = IDLE;
        } else {
            System.err
                    .println("WARNING: StopPlayback call received, but not playing.");
        }
    }

    public synchronized void stopRecording() {
        System.err
                .println(" AnyModalCaptureCtrl  CRecording::StopRecording\n");

        if (mode_ == RECORDING) {
            // Suspends rather than closes the recorder, so a later startRecording can resume it.
            recorder_.suspend();
            mode_ = IDLE;
        } else {
            System.err
                    .println("WARNING: StopRecording call received, but not recording.");
        }
    }
}
