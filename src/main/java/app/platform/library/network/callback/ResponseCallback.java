package app.platform.library.network.callback;

/**
 * Callback for a Retrofit call wrapped by a repository.
 */
public interface ResponseCallback<T> {
    void onResponse(T response);

    void onFailure(Throwable t);
}
