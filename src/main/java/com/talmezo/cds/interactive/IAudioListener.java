package com.talmezo.cds.interactive;

/**
 * Listener to the events of an IAudioEventSource. The native adapter reports each event through a JavaEventBridge, which calls the listener's public method of the same name.
 */
public interface IAudioListener {
}
