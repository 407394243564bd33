package com.talmezo.mobile;

/**
 * Receives every message that MMMobile logs.
 */
public interface MMLogProtocol {
    void log(String message);
}
