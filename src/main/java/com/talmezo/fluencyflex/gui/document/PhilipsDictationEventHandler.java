/*
 * Translates Philips dictation hardware into the generic actions of
 * DeviceSpecificDictationEventHandler: slider positions and key presses become interface constants
 * and ButtonAction values. The start and stop callbacks keep recording and playing flags, which
 * decide what the stop key does, and switch the green LED with recording.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.KeyEvent;

import com.sps.slidekey.SlideKey;
import com.sps.switchled.SwitchLed;

/**
 * This class collects all the special cases of the dictation event handling for Philips devices.
 */

public class PhilipsDictationEventHandler implements DeviceSpecificDictationEventHandler
{

    public final int KEYCODE_DICTATION_PLAY = 0x84;
    public final int KEYCODE_DICTATION_RECORD = 0x86;
    public final int KEYCODE_DICTATION_REWIND = 0x83;
    public final int KEYCODE_DICTATION_STOP = 0x85;

    /**
     * Volatile so flag changes made in the callbacks are visible to any thread that reads them.
     */
    private volatile boolean recording = false;
    private volatile boolean playing = false;

    @Override
    public int getSliderState()
    {

        // Any slider value other than the four known codes maps to KEYCODE_NOSTATE.
        switch (SlideKey.getSliderState())
        {
            case KEYCODE_DICTATION_PLAY:
                return KEYCODE_PLAY;
            case KEYCODE_DICTATION_RECORD:
                return KEYCODE_RECORD;
            case KEYCODE_DICTATION_STOP:
                return KEYCODE_STOP;
            case KEYCODE_DICTATION_REWIND:
                return KEYCODE_REWIND;
            default:
                return KEYCODE_NOSTATE;
        }
    }


    @Override
    public ButtonAction hardwareButtonPressed(KeyEvent keyEvent)
    {
        // Cases have no break: a key event that is not ACTION_DOWN runs on through the later
        // cases, each also guarded by ACTION_DOWN, and ends in default with NoAction. A stop press
        // while neither recording nor playing ends there too.
        switch (keyEvent.getKeyCode())
        {

            case KEYCODE_DICTATION_REWIND:
            {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ButtonAction.StartRewind;
                }
            }
            case KEYCODE_DICTATION_RECORD:
            {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ButtonAction.StartRecord;
                }
            }

            case KEYCODE_DICTATION_PLAY:
            {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return ButtonAction.StartPlayback;
                }
            }
            case KEYCODE_DICTATION_STOP:
            {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Recording is checked first; each start callback clears the other flag, so
                    // normally only one is set.
                    if (recording)
                    {
                        return ButtonAction.StopRecord;
                    }
                    else if (playing)
                    {
                        return ButtonAction.StopPlayback;
                    }
                }
            }

            default:
            {
                return ButtonAction.NoAction;
            }
        }
    }

    @Override
    public void playbackStopped()
    {
        playing = false;
    }

    @Override
    public void playbackStarted()
    {
        playing = true;
        recording = false;
    }

    @Override
    public void recordingStopped()
    {
        recording = false;
        SwitchLed.turnOffGreenLED();
    }

    @Override
    public void recordingStarted()
    {
        recording = true;
        playing = false;
        SwitchLed.turnOnGreenLED();
    }


}
