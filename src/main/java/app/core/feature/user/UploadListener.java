package app.core.feature.user;

/**
 * Progress of an upload: bytes sent so far of the total.
 */
public interface UploadListener {
    void onProgress(long uploaded, long total);
}
