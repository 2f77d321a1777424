package core.mobile.app.base;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folder: external files, or internal ones when there is no external storage.
 * reset picks it again (after the storage changed).
 */
public class StorageHelper {
    private static File path;

    public static File getPath(Context context) {
        if (path == null) {
            reset(context);
        }
        return path;
    }

    public static void reset(Context context) {
        File external = context.getExternalFilesDir(null);
        path = external != null ? external : context.getFilesDir();
    }
}
