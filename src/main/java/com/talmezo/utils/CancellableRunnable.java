package com.talmezo.utils;

/**
 * A task that can be told to stop from another thread.
 */
public interface CancellableRunnable extends Runnable {
    void cancel();
}
