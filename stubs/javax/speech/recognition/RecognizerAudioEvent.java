package javax.speech.recognition;

import javax.speech.AudioEvent;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public class RecognizerAudioEvent extends AudioEvent {

    public static final int SPEECH_STARTED = 1100;
    public static final int SPEECH_STOPPED = 1101;
    public static final int AUDIO_LEVEL = 1102;

    private final float audioLevel_;

    public RecognizerAudioEvent(Recognizer source, int id, float audioLevel) {
        super(source, id);
        audioLevel_ = audioLevel;
    }

    public float getAudioLevel() {
        return audioLevel_;
    }
}
