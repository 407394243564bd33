package com.talmezo.mobile;

/**
 * Told by MMReachability when the network goes away or comes back.
 */
public interface MMReachabilityDelegate {
    void networkRestored();

    void networkLost();
}
