package app.common.file;

import java.io.File;

import lib.base.context.ContextHolder;
import lib.net.util.HashUtils;

/**
 * Where note images are cached.
 */
public class ImageFileUtils {

    /** The note image cache directory. */
    public static File getCacheDir() {
        File dir = new File(ContextHolder.getContext().getCacheDir(), "note");
        dir.mkdirs();
        return dir;
    }

    /** The cache file of the image at this URL; the same URL always gives the same path. */
    public static String getCachePath(String imgUrl) {
        return new File(getCacheDir(), HashUtils.hash(String.valueOf(imgUrl))).getPath();
    }
}
