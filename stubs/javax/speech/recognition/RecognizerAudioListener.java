package javax.speech.recognition;

import javax.speech.AudioListener;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface RecognizerAudioListener extends AudioListener {
    void audioLevel(RecognizerAudioEvent e);

    void speechStarted(RecognizerAudioEvent e);

    void speechStopped(RecognizerAudioEvent e);
}
