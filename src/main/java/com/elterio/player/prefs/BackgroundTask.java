package com.elterio.player.prefs;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a TaskAction off the caller's thread. Without an executor of its own, every task goes to one
 * shared background thread, so commands run in the order they were given.
 */
public class BackgroundTask {

    public interface TaskAction {
        void run();
    }

    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundTask");
            // A daemon thread never keeps the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * @param executor Where the action runs; null for the shared ordered thread.
     */
    public BackgroundTask(final TaskAction action, Executor executor) {
        (executor != null ? executor : SERIAL).execute(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        });
    }
}
