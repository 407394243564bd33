package com.talmezo.mobile;

/**
 * Told by AudioRouteMonitor when the audio route changes.
 */
public interface MMAudioDeviceDelegate {
    void routeChanged(String route);
}
