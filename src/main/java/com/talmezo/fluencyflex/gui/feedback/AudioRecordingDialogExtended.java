/*
 * Builds its layout in code: a status line, a record toggle and an OK button. The toggle calls
 * startRecording or stopRecording depending on whether a MediaRecorder is live, and dismiss stops
 * a live recording first. recorded is set only by a successful stop, so hasRecording reports a
 * usable file only after one. The output file is fixed when the factory creates the dialog.
 */
package com.talmezo.fluencyflex.gui.feedback;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * Records a voice note for a feedback report into a file in the app's cache directory. The
 * button starts and stops the microphone; a finished recording stays in the file until the next
 * one replaces it.
 */
public class AudioRecordingDialogExtended extends Dialog {
    private static final Logger logger = LoggerFactory.getLogger(AudioRecordingDialogExtended.class.getSimpleName());

    private final File recording;
    /**
     * Non-null exactly while the microphone is recording; it is released and nulled on every stop
     * and on a failed start.
     */
    private MediaRecorder recorder;
    private boolean recorded = false;
    private final TextView statusText;
    private final Button recordButton;

    private AudioRecordingDialogExtended(Context context, File recording) {
        super(context);
        this.recording = recording;
        setTitle(R.string.feedback_recording_title);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels as raw pixels: on a screen with density 2.0 the padding is
        // 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        statusText = new TextView(context);
        statusText.setText(R.string.feedback_recording_idle);
        recordButton = new Button(context);
        recordButton.setText(R.string.feedback_recording_start);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        Button doneButton = new Button(context);
        doneButton.setText(R.string.string_ok);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(statusText);
        content.addView(recordButton);
        content.addView(doneButton);
        setContentView(content);
    }

    public static AudioRecordingDialogExtended forRecordingInTempDir(Context context, String fileName) {
        // Files live in the cache directory, so the same name reuses and overwrites one file
        // across dialogs.
        return new AudioRecordingDialogExtended(context, new File(context.getCacheDir(), fileName));
    }

    public boolean hasRecording() {
        // Needs a successful stop and a non-empty existing file; a failed stop leaves recorded
        // false.
        return recorded && recording.exists() && recording.length() > 0;
    }

    public File getRecording() {
        return recording;
    }

    private void startRecording() {
        // MediaRecorder requires this order: source, then format, then encoder and output file,
        // then prepare and start; a call out of order throws.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Cleared at start so an earlier recording no longer counts while the file is being
            // overwritten.
            recorded = false;
            statusText.setText(R.string.feedback_recording_active);
            recordButton.setText(R.string.feedback_recording_stop);
        } catch (Exception e) {
            // Any failure releases the half-set recorder so the next press tries a fresh start;
            // the button text was not changed and still reads start.
            logger.error("could not start recording", e);
            recorder.release();
            recorder = null;
            statusText.setText(R.string.feedback_recording_failed);
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
            recorded = true;
            statusText.setText(R.string.feedback_recording_done);
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured; the file is then unusable.
            logger.error("no audio was recorded", e);
            statusText.setText(R.string.feedback_recording_failed);
        } finally {
            recorder.release();
            recorder = null;
            recordButton.setText(R.string.feedback_recording_start);
        }
    }

    @Override
    public void dismiss() {
        // A recording still running when the dialog closes is stopped and kept rather than lost.
        if (recorder != null) {
            stopRecording();
        }
        super.dismiss();
    }
}
