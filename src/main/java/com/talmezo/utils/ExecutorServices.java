package com.talmezo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors. Network calls run on the IO executor, whose threads are daemons so they do
 * not keep the process alive.
 */
public final class ExecutorServices {
    private static ExecutorService ioExecutorService;

    private ExecutorServices() {
    }

    public static synchronized ExecutorService getIOExecutorService() {
        if (ioExecutorService == null) {
            ioExecutorService = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "talmezo-io");
                thread.setDaemon(true);
                return thread;
            });
        }
        return ioExecutorService;
    }
}
