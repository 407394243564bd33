package com.talmezo.cds.capture;

/**
 * Listener to the events of an ICaptureJob. The native adapter reports each event through a JavaEventBridge, which calls the listener's public method of the same name.
 */
public interface IJobListener {
}
