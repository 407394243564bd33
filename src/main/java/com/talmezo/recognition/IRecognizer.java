package com.talmezo.recognition;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.recognition.SpeakerManager;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IVoiceActivityDetector;

/**
 * Native speech recognizer; results are read through its contexts.
 */
public class IRecognizer extends RefObject {

    protected IRecognizer(long objHandle) {
        super(objHandle);
    }

    public native IRecognizerContext[] getContexts();

    /**
     * The native descriptor of this recognizer: its properties and the modules it needs.
     */
    public native Properties getObjectDescriptor();

    public native void setSpeedVsAccuracy(float speedVsAccuracy);

    public native void setCompleteTimeout(int completeTimeoutMs);

    public native int getCompleteTimeout();

    public native void setAudioSource(IAudioStream audioStream, boolean butterIt);

    /**
     * Decodes the audio that the audio source has delivered so far and updates the results of
     * the contexts; false once the source has ended.
     */
    public native boolean process();

    /**
     * The detector that cuts the live audio into speech segments, or null if there is none.
     */
    public native IVoiceActivityDetector getVoiceActivityDetector();

    /**
     * The profile store of the profile database this recognizer was configured with.
     */
    public native SpeakerManager getSpeakerManager();

    public native IUserProfile getUserProfile();

    public native void setUserProfile(IUserProfile userProfile);
}
