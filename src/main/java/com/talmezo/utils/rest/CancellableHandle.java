package com.talmezo.utils.rest;

import com.talmezo.utils.CancellableRunnable;

import java.util.concurrent.Future;

/**
 * Handle to a submitted request: cancel() stops the running request and the queued task.
 */
public class CancellableHandle {
    private final CancellableRunnable runnable;
    private final Future<?> future;

    public CancellableHandle(CancellableRunnable runnable, Future<?> future) {
        this.runnable = runnable;
        this.future = future;
    }

    public void cancel() {
        runnable.cancel();
        future.cancel(false);
    }
}
