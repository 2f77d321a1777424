package app.core.mobile.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.file.ImageFileUtils;

/**
 * Shrinks a note image before upload.
 */
public class ImageCompressor {

    /** Writes a JPEG copy at quality 80 into the image cache; its path, or "" on failure. */
    public static String compress(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        File out = new File(ImageFileUtils.getCacheDir(), "compressed_" + new File(path).getName() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os) ? out.getPath() : "";
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
    }
}
