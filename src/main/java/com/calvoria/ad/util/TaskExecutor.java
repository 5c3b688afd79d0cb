package com.calvoria.ad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the storage writes, so that they run in the order they were queued.
 */
public final class TaskExecutor {
    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        // Synchronized so that concurrent first calls share one lazily created executor instead of
        // each making their own.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
