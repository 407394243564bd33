package javax.speech.recognition;

import java.awt.Component;

/*
 * Stand-in for JSAPI 1.0 (Java Speech API), which no registry serves: the real names, with only
 * the members that this project calls.
 */
public interface SpeakerManager {
    SpeakerProfile getCurrentSpeaker();

    Component getControlComponent();

    void saveCurrentSpeakerProfile();
}
