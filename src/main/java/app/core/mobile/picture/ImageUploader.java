package app.core.mobile.picture;

import android.content.Context;

import com.elnoren.mobile.note.NoteImage;
import com.gartetor.loader.ProgressMultipartEntity;
import com.gartetor.loader.Result;
import com.gartetor.loader.UploadTask;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import app.core.mobile.database.NoteImageDao;
import common.util.StringUtils;

/**
 * Uploads note images and attachment files to the upload service. Blocking: call it off the main
 * thread.
 */
public class ImageUploader {
    public static final String UPLOAD_URL = "https://upload.portal.example/upload";

    /**
     * Uploads the image's local file and records its URL in the image table; the object id, or ""
     * on failure.
     */
    public static String upload(Context context, NoteImage image) {
        JSONObject reply = uploadFile(context, image.getLocalPath());
        if (reply == null) {
            return "";
        }
        image.setImgUrl(reply.optString("url"));
        NoteImageDao.getInstance(context).save(image);
        return reply.optString("objectId");
    }

    /** Uploads a file; the service's reply (objectId, url), or null on failure. */
    public static JSONObject uploadFile(Context context, String path) {
        ProgressMultipartEntity entity = new ProgressMultipartEntity();
        entity.addPart("file", new FileBody(new File(path)));
        Result result = new UploadTask(context, 0, UPLOAD_URL, entity).doInBackground();
        try {
            JSONObject reply = StringUtils.isEmpty(result.getRawData()) ? null : new JSONObject(result.getRawData());
            return reply != null && reply.optInt("result") == 1 ? reply : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
