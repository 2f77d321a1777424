package core.util;

import android.os.Handler;
import android.os.Looper;

import core.log.DebugLogger;

/**
 * Runs a BackgroundTask after the current work of the main thread and swallows what it throws.
 * Its callers touch views and windows inside the task, so it runs on the main thread.
 */
public class BackgroundTaskRunner {

    public static void execute(final BackgroundTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    DebugLogger.error("BackgroundTaskRunner", String.valueOf(t));
                }
            }
        });
    }
}
