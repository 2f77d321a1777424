/*
 * OkHttp request body that copies a file to the sink in 8 KB chunks and tells an optional
 * UploadListener the running byte count after each one.
 */
package app.core.feature.user;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file and reports each chunk sent to the UploadListener.
 */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private UploadListener listener;

    public ProgressRequestBody(String filePath) {
        this.file = new File(filePath);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Total comes from the file's current length; each writeTo call reopens the file and
        // counts from zero.
        long total = contentLength();
        long uploaded = 0;
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(file);
        try {
            for (int read; (read = in.read(buffer)) != -1; ) {
                sink.write(buffer, 0, read);
                uploaded += read;
                if (listener != null) {
                    // Runs on the thread writing the request. Example: a 20000-byte file usually
                    // reports 8192, 16384, then 20000 of 20000.
                    listener.onProgress(uploaded, total);
                }
            }
        } finally {
            in.close();
        }
    }
}
