package core.util;

/**
 * A unit of work for BackgroundTaskRunner.
 */
public interface BackgroundTask {
    void run() throws Throwable;
}
