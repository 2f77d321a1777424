/*
 * Wraps the output stream passed to writeTo so that every byte of the multipart body is counted in
 * transferred, which another thread may read for upload progress through the volatile field.
 */
package com.gartetor.loader;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that counts the bytes it writes, for upload progress.
 */
public class ProgressMultipartEntity extends MultipartEntity {
    public volatile long transferred;

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Reset on each write, so a repeated writeTo counts from zero again.
        transferred = 0;
        super.writeTo(new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
            }
        });
    }
}
