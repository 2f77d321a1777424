package app.note.sync;

import android.content.Context;

import java.io.File;

import app.common.file.ImageFileUtils;

/**
 * The note cache: the note image files cached on the device. The image rows keep their cache
 * paths, so a cleared file is cached again the next time its image is.
 */
public class NoteCacheManager {
    private static final NoteCacheManager INSTANCE = new NoteCacheManager();

    public static NoteCacheManager getInstance(Context context) {
        return INSTANCE;
    }

    public void clear() {
        File[] files = ImageFileUtils.getCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
