/*
 * Reads a file and returns its bytes as Base64 text.
 */
package app.core.feature.image;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image file helpers.
 */
public class ImageUtils {

    /** The image file's bytes as Base64 text. */
    public static String toBase64(String path) throws IOException {
        // The whole file is held in memory and then encoded, adding about a third more; each 3
        // bytes become 4 characters.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(path);
        try {
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // NO_WRAP gives one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
