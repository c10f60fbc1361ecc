/*
 * Starts a BackgroundTask with the given parameters on the given executor, and falls back to
 * BackgroundTask.THREAD_POOL_EXECUTOR when the executor is null.
 */
package com.lanmetia.main.session;

import java.util.concurrent.Executor;

/**
 * Utility class for running background tasks on an executor.
 */
public class TaskRunner {

    public static void executeWithExecutor(BackgroundTask backgroundTask, Executor executor, Object... params) {
        if (executor != null) {
            backgroundTask.executeOnExecutor(executor, params);
        } else {
            backgroundTask.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, params);
        }
    }

}
