package app.common.task;

/**
 * Pre, progress and post callback of background tasks and loaders.
 */
public interface TaskListener {
    default void onPreExecute() {
    }

    default void onUpdateProgress(Object... values) {
    }

    void onPostExecute(Object result);
}
