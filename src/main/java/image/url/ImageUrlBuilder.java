package image.url;

import common.util.StringUtils;

/**
 * URLs of images scaled by the image server so that the longer side fits a target size.
 */
public class ImageUrlBuilder {

    public static String buildLitImageUrl(String litimg, int width, int height, int targetSize) {
        return build(litimg, width, height, targetSize);
    }

    public static String buildImageUrl(String imgUrl, int width, int height, int targetSize) {
        return build(imgUrl, width, height, targetSize);
    }

    private static String build(String url, int width, int height, int targetSize) {
        if (StringUtils.isEmpty(url) || width <= 0 || height <= 0 || Math.max(width, height) <= targetSize) {
            return url;
        }
        float scale = targetSize / (float) Math.max(width, height);
        return url + (url.contains("?") ? "&" : "?") + "w=" + Math.round(width * scale) + "&h=" + Math.round(height * scale);
    }
}
