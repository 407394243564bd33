package com.jalmevan.xcalibur.jsapi;

import java.util.EventListener;

/**
 * Receives the changes of the speaker profiles that SpeakerManager keeps.
 */
public interface SpeakerManagerListener extends EventListener {
    void speakerCreated(SpeakerManagerEvent e);

    void speakerDeleted(SpeakerManagerEvent e);

    void speakerReverted(SpeakerManagerEvent e);

    void speakerSaved(SpeakerManagerEvent e);

    void speakerUpdated(SpeakerManagerEvent e);

    void speakerChanged(SpeakerManagerEvent e);
}
