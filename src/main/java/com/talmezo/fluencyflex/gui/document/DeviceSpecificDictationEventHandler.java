/*
 * Contract for a device's hardware dictation buttons: it maps a key event to a ButtonAction, is
 * told when recording and playback start and stop, and reports a slider state as an int. It also
 * declares numeric codes for play, record, rewind, stop and no state.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.KeyEvent;

public interface DeviceSpecificDictationEventHandler {
    int KEYCODE_NOSTATE = 5;
    int KEYCODE_PLAY = 1;
    int KEYCODE_RECORD = 2;
    int KEYCODE_REWIND = 3;
    int KEYCODE_STOP = 4;

    ButtonAction hardwareButtonPressed(KeyEvent event);
    void recordingStarted();
    void recordingStopped();
    void playbackStarted();
    void playbackStopped();
    int getSliderState();

    enum ButtonAction {
        StartRecord,
        StopRecord,
        StartPlayback,
        StopPlayback,
        StartRewind,
        NoAction
    }
}
