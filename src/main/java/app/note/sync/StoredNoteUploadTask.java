/*
 * Uploads one locally stored note to the server on a background thread and records the outcome
 * both in the local note store and in the shared NoteStatusManager. doInBackground checks the
 * network, account and note, may re-key the note under a fresh UUID, marks its cid as status 0 and
 * posts a NoteUploadEvent. Pending voice and video attachments are handed to their upload
 * managers, and in that case the note itself is not sent. Otherwise images are uploaded, a form
 * map is posted, and the server's reply decides whether the note is updated, replaced, deleted or
 * kept. Every path that reaches NoteStatusManager ends by setting or removing the cid's status.
 */
package app.note.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.client.mobile.attachment.upload.NoteStatusManager;
import app.client.mobile.attachment.upload.VideoUploadManager;
import app.client.mobile.attachment.upload.VoiceUploadManager;
import app.client.mobile.note.event.NoteUploadEvent;
import app.core.mobile.note.config.NoteCids;
import app.core.mobile.picture.ImageUploader;
import app.core.mobile.picture.ImageCompressor;
import app.core.mobile.database.NoteImageDao;
import common.util.StringUtils;
import app.core.support.helper.EditorContentConverter;
import core.log.DebugLogger;
import app.core.lib.net.http.ResponseDecoder;
import app.core.net.state.NetworkUtils;
import app.core.mobile.ApiUrls;
import app.core.mobile.constant.NoteConstants;
import app.core.mobile.note.store.NoteBookDao;
import app.core.mobile.note.store.NoteStore;
import app.common.json.JsonParser;
import app.common.file.ImageFileUtils;
import app.common.task.TaskListener;
import app.common.tools.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String parameter is the note's local id, progress values are strings, and the result is a
 * TData whose result field is 1 on success and 0 on failure; any guard that fails in
 * doInBackground returns null instead.
 */
public class StoredNoteUploadTask extends AsyncTask<String, String, TData<String>> {
    /**
     * Applies separately to the plain content, the attachments JSON and the files_url JSON; any
     * one of them going over this limit fails the whole upload with status 2.
     */
    public static final int MAX_TEXT_LENGTH = 65535;// 上传字段的最大长度
    /**
     * Limits the shorter side of a decoded image, because both decodeScaledBitmap and scaleBitmap
     * test the height when the image is landscape and the width otherwise.
     */
    public static final int MAX_IMAGE_SIDE = 1920;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the task, so the
     * attachment uploads posted from doInBackground run on that thread rather than the background
     * one.
     */
    public Handler handler = new Handler();
    public Context context;
    public NoteStore noteStore;
    public NoteImageDao noteImageDao;
    public NoteBookDao notebookDao;
    /**
     * Gets the pre-execute, progress and post-execute callbacks, and is cleared after
     * onPostExecute so each task reports its result once.
     */
    public TaskListener listener;

    public StoredNoteUploadTask(Context mContext) {
        this.context = mContext;
        noteStore = NoteStore.getInstance(mContext);
        noteImageDao = NoteImageDao.getInstance(context);
        notebookDao = NoteBookDao.getInstance(context);
    }

    /**
     * Lets the anonymous Runnables posted in doInBackground reach this task's context.
     */
    public static Context getContext(StoredNoteUploadTask task) {
        return task.context;
    }

    /**
     * Used for a note returned by the server; it overwrites the stored row and then records cache
     * paths for the note's images through cacheImage.
     */
    private void saveNote(Note note) {
        if(note == null) return;
        noteStore.updateNote(note);
        // 缓存笔记中的图片
        cacheNoteImages(note);
    }


    /**
     * Uploads only the images parsed from the note content that have no remote URL yet, and
     * returns false if any of them failed. When there is nothing to upload it returns true.
     */
    private boolean uploadNoteImages(Note note) {
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List noteImages = items.getNoteImages();
        boolean uploadImageSuccess = true;
        // Once an image without a remote URL exists, every queued item either succeeds and
        // continues, or skips ahead, or falls through to the failure assignment at the bottom of
        // the loop.
        if (!noteImages.isEmpty()) {
            List<NoteImage> mNewNoteImage = new ArrayList<NoteImage>();
            if (noteImages != null && noteImages.size() > 0) {
                for (Object item : noteImages) {
                    NoteImage img = (NoteImage) item;
                    if (TextUtils.isEmpty(img.getImgUrl())) {
                        mNewNoteImage.add(img);
                    }
                }
            }
            // Processes the list as a queue from the front, so the list is empty when the loop
            // ends.
            while (mNewNoteImage.size() > 0) {
                NoteImage noteImage = mNewNoteImage.get(0);
                mNewNoteImage.remove(0);
                // An image with no local path is skipped and does not count as a failure.
                if(TextUtils.isEmpty(noteImage.getLocalPath())) {
                    continue;
                }
                DebugLogger.log("---NoteUploadTask----uploadNoteImage---------uploadNoteImage=====" + noteImage.getLocalPath());
                try {
                    File file = new File(noteImage.getLocalPath());
                    if (file.exists()) {
                        // Files larger than 204800 bytes are compressed unless the image asks for
                        // its original. For example, a 300 KiB photo is replaced by the
                        // compressor's output file before upload, and the new path is stored on
                        // the image.
                        if (!noteImage.isUploadOriginal() && file.length() > 200 * 1024) {
                            String compressFilePath = ImageCompressor.compress(noteImage.getLocalPath());
                            if (TextUtils.isEmpty(compressFilePath)) {
                                uploadImageSuccess = false;
                                continue;
                            }
                            file = new File(compressFilePath);
                            if (file.exists()) {
                                noteImage.setLocalPath(compressFilePath);
                            } else {
                                DebugLogger.log("---NoteUploadTask----uploadNoteImage---------!file.exists()");
                                //壓縮後的文件不存在時，按上傳圖片失敗處理
                                uploadImageSuccess = false;
                                continue;
                            }
                        }
                        DebugLogger.log("---NoteUploadTask----uploadNoteImage---------file=====" + file.getPath());
                        // A non-empty result counts as success. An empty result, a local file that
                        // does not exist, or any exception all reach the failure assignment below.
                        String result = ImageUploader.upload(context, noteImage);
                        if (!TextUtils.isEmpty(result)) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadImageSuccess = false;
            }
        }
        return uploadImageSuccess;
    }


    /**
     * Returns null if the UTF-8 charset is rejected, so callers must tolerate a null body.
     */
    private ContentBody createStringBody(String name) {
        StringBody body = null;
        try {
            body = new StringBody(name, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * The uid is checked here, while the form sent in doInBackground carries the account's puid.
     * An empty uid or the literal "guest" counts as not logged in.
     */
    private boolean isUserLoggedIn() {
        String puid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(puid) || "guest".equals(puid)) {
            return false;
        }
        return true;
    }

    /**
     * Decodes only the header to read the MIME type and drops the first six characters, so
     * "image/png" gives "png" and "image/jpeg" gives "jpeg". It returns an empty string when the
     * type cannot be determined.
     */
    private String getImageFormat(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只读取图片尺寸和类型
        BitmapFactory.decodeFile(path, options);
        String mimeType = options.outMimeType;
        if(TextUtils.isEmpty( mimeType ) ) {
            return "";
        } else {
            return mimeType.substring(6, mimeType.length());
        }
    }

    /**
     * Each early guard returns null before any status is touched, so onPostExecute then passes
     * null to the listener and no NoteUploadEvent is posted.
     */
    @Override
    public TData<String> doInBackground(String... params) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        String localId = params[0];
        Note note = noteStore.getNote(localId);
        // A missing note, or one whose edit status is 5, is not uploaded.
        if ( note == null || note.getEditStatus() == 5) {
            return null;
        }
        if (TextUtils.equals(localId, NoteCids.RESERVED_CID)) {
            return null;
        }
        if ( AccountManager.getInstance().isGuest()) {
            return null;
        }
        if (!isUserLoggedIn()) {
            return null;
        }

        // A note with a relation id, or whose local id is not 36 characters long (the length of a
        // standard UUID string), is saved again with the relation id cleared. A non-36-character
        // id such as "abc" also has its stored row deleted and gets a fresh random UUID as its
        // cid, so everything below uses the new cid.
        if(!TextUtils.isEmpty(note.getRelationId()) || (localId.length() != 36)) {
            note.setRelationId("");
            if(localId.length() != 36) {
                noteStore.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteStore.insertNote(note);
        }

        String noteCid = note.getCid();
        int currentStatus = NoteStatusManager.getInstance().getStatus(noteCid);
        DebugLogger.log("---NoteUploadTask----currentStatus=====" + currentStatus);
        // This task sets status 0 for the cid just below before doing any work, so a second task
        // for the same cid that starts while the first is still running returns here without doing
        // anything.
        if (currentStatus == 0) {
            return null;
        }
        DebugLogger.log("---NoteUploadTask----noteCid=====" + noteCid + "---------note.getEditStatus()===" + note.getEditStatus());
        NoteStatusManager.getInstance().setStatus(noteCid, 0);
        EventBus.getDefault().post(new NoteUploadEvent(noteCid, 0));

        // Editor content is converted before sending, except when the edit status is 4. An empty
        // conversion result ends the upload with status 2, a cleared current cid and an event for
        // the cid.
        if (note.getEditorData() != null && note.getEditStatus() != 4 && !TextUtils.isEmpty(note.getEditorData().getContent())) {
            String transBase64Content = EditorContentConverter.getInstance(context).convert(note.getEditorData().getContent());
            if (TextUtils.isEmpty(transBase64Content)) {
                DebugLogger.log("---NoteUploadTask----note=====null");
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                return null;
            } else {
                note.getEditorData().setContent(transBase64Content);
            }
        }
        ArrayList<Attachment> attachments = note.getAttachment();
        boolean isExistFileUpload = false;

        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment att : attachments) {
                // Type 26 goes to VoiceUploadManager and type 29 to VideoUploadManager. Items
                // without their voice or video part, whose status is 2, or that already have an
                // objectId2, or that lack a local file, are not uploaded; for the last two cases
                // the local path is also cleared on the in-memory attachment.
                if (att.getAttachmentType() == 26) {
                    if (att.getAtt_voice() == null || att.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(att.getAtt_voice().getObjectId2()) || TextUtils.isEmpty(att.getAtt_voice().getLocal_Path())) {
                        att.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    isExistFileUpload = true;
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(att);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(NoteConstants.FROM_NOTE);
                    uploadAttachment.setAttachmentType(26);
                    // The upload is posted to the handler rather than run here, so it happens
                    // asynchronously on the handler's thread after doInBackground continues.
                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(getContext(StoredNoteUploadTask.this)).upload(uploadAttachment);
                        }
                    });
                } else if (att.getAttachmentType() == 29) {
                    if (att.getAtt_video() == null || att.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(att.getAtt_video().getObjectId2()) || TextUtils.isEmpty(att.getAtt_video().getFile_path())) {
                        att.getAtt_video().setFile_path(null);
                        continue;
                    }
                    isExistFileUpload = true;
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(att);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(NoteConstants.FROM_NOTE);
                    uploadAttachment.setAttachmentType(29);
                    // Mirrors the voice branch but hands the attachment to the video upload
                    // manager.
                    handler.post( new Runnable() {
                        @RequiresApi(api = 19)
                        @Override
                        public void run() {
                            VideoUploadManager.getInstance(getContext(StoredNoteUploadTask.this)).upload(uploadAttachment);
                        }
                    });
                }
            }
        }

        // While any attachment upload is pending, the note itself is not posted. The cid is left
        // at status 3 and the current cid is cleared, and no NoteUploadEvent is posted on this
        // path.
        if (isExistFileUpload) {
            NoteStatusManager.getInstance().setStatus(noteCid, 3);
            NoteStatusManager.getInstance().setCurrentCid("");
            return null;
        }

        // Notes with editor data count as having their pictures uploaded without uploading
        // anything; for other notes the flag records whether uploadNoteImages succeeded.
        if(note.getEditorData() != null) {
            note.setPicture_uploaded(1);
        } else {
            boolean uploadImageSuccess = uploadNoteImages(note);
            DebugLogger.log("---NoteSyncTask----uploadImageSuccess=====" + uploadImageSuccess);
            note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
        }
        // When the stored copy has edit status 4, its notebook, top and sort values are copied
        // onto the note being sent.
        Note newNote = NoteStore.getInstance(context).getNote(note.getCid());//分组、置顶、排序以数据库中的为准
        if (newNote != null && newNote.getEditStatus() == 4) {
            note.setNotebookCid(newNote.getNotebookCid());
            note.setTop(newNote.getTop());
            note.setSort(newNote.getSort());
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String notebookId = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();
        // The content is parsed again so that files_url can be built from the images' current
        // URLs.
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List noteImages = items.getNoteImages();

        String url = ApiUrls.getNoteUploadUrl(noteCid);
        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(puid)) {
            map.put("puid", puid);
        }
        // Server replies below overwrite this version on success, so the next upload sends the
        // version the server last returned.
        map.put("version", note.getVersion() + "");

        if (!StringUtils.isEmpty(notebookId)) {
            map.put("notebookCid", notebookId);
        } else {
            map.put("notebookCid", "0");
        }
        if (!StringUtils.isEmpty(title)) {
            map.put("title", title);
        } else {
            map.put("title", "");
        }
        if (!StringUtils.isEmpty(content)) {
            // Content longer than 65535 characters fails the upload before anything is sent, with
            // the same status 2 reset and event as other failures.
            if (content.length() > MAX_TEXT_LENGTH) {
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                return null;
            }
            map.put("content", content);
        } else {
            map.put("content", "");
        }
        // The describes and rtf_content fields are sent only for editor-based notes; plain notes
        // omit both keys.
        EditorData editorData = note.getEditorData();
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getDescribe())) {
                map.put("describes", editorData.getDescribe());
            } else {
                map.put("describes", "");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                DebugLogger.log("---NoteUploadTask----editorData.getContent()=====" + editorData.getContent());
                map.put("rtf_content", editorData.getContent());
            } else {
                map.put("rtf_content", "");
            }
        }
        // The attachments JSON string is subject to the same length limit as the content.
        if (note.getAttachments() != null) {
            if (note.getAttachments().length() > MAX_TEXT_LENGTH) {
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                return null;
            }
            map.put("attachment", note.getAttachments());
        } else {
            map.put("attachment", "");
        }
        map.put("top", top + "");

        map.put("category", note.getCategory() + "");
        map.put("sort", note.getSort() + "");
        map.put("isRtf", note.getIsRtf() + "");
        // Edit status 4 always sends action 2 regardless of the note's own action; edit status 2
        // is sent as delete=1 a few lines below.
        if (note.getEditStatus() == 4) {
            map.put("action", "2");
        } else {
            map.put("action", note.getAction() + "");
        }
        map.put("resourcesType", note.getResourcesType() + "");
        map.put("resourcesId", note.getResourcesId());
        map.put("extension", note.getExtension());

        if (!StringUtils.isEmpty(note.getTag())) {
            map.put("tag", note.getTag());
        } else {
            map.put("tag", "");
        }

        map.put("delete", (note.getEditStatus() == 2) ? "1" : "0");

        // faild drives the TData result, while status drives the NoteStatusManager entry and the
        // final event; they start as failure, 2, and only a server result of 1 changes them.
        String result = null;
        boolean faild = true;
        int status = 2;
        try {
            List<NoteImage> mNewNoteImage = null;
            // Images that already have a remote URL are sent as a JSON object keyed by image code,
            // so an image with code c1 and URL u1 becomes {"c1":"u1"}. Images without a URL are
            // not included.
            if (noteImages != null && noteImages.size() > 0) {
                JSONObject jsonImages = new JSONObject();
                mNewNoteImage = new ArrayList<NoteImage>();
                for (Object item : noteImages) {
                    NoteImage img = (NoteImage) item;
                    if (TextUtils.isEmpty( img.getImgUrl() )) {
                        mNewNoteImage.add(img);
                    } else {
                        jsonImages.put( img.getCode(), img.getImgUrl() );
                    }
                }
                if(!TextUtils.isEmpty( jsonImages.toString() ) && jsonImages.toString().length() > MAX_TEXT_LENGTH  ) {
                    NoteStatusManager.getInstance().setStatus(noteCid, 2);
                    NoteStatusManager.getInstance().setCurrentCid("");
                    EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                    return null;
                }
                map.put("files_url", jsonImages.toString());
            } else {
                map.put("files_url", "");
            }
            // An empty response is treated as a failure and handled like the other early failures,
            // with status 2 and an event.
            result = ResponseDecoder.post(url, map);
            if (TextUtils.isEmpty(result)) {
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                return null;
            }

            JSONObject json = new JSONObject(result);
            int res = json.optInt("result", 0);
            // result 1 is success. An empty data action applies the server version and update
            // time, resets action and isNormalSave, caches the returned images and saves the note.
            // "update" replaces the note with the server copy, "delete" removes it, and "check"
            // removes it only if its notebook no longer exists locally. Any other action string
            // changes nothing locally but still counts as success.
            if (res == 1) {
                status = 1;
                JSONObject data = json.optJSONObject("data");
                String actionFromServ = data.optString("action");
                if (TextUtils.isEmpty(actionFromServ)) {
                    int serverVersion = data.optInt("version");
                    long updateTime = data.optLong("updateTime");
                    note.setVersion(serverVersion);
                    note.setUpdateTime(updateTime);
                    note.setAction(0);
                    note.setIsNormalSave(0);
                    JSONArray imageArray = data.optJSONArray("imgs");
                    cacheImagesFromJson(imageArray);
                    noteStore.updateNote(note);
                } else if ("update".equals(actionFromServ)) {
                    String serverNote = data.optString("note");
                    Note remoteNote = JsonParser.getInstance().fromJson(serverNote, Note.class);
                    if (remoteNote != null && !TextUtils.isEmpty(remoteNote.getCid())) {
                        // The server copy carries no information about local uploads, so the
                        // picture-uploaded flag computed above is copied onto it before it is
                        // saved.
                        remoteNote.setPicture_uploaded(note.getPicture_uploaded());
                        saveNote(remoteNote);
                    }
                } else if ("delete".equals(actionFromServ)) {
                    noteStore.deleteNote(note);
                } else if ("check".equals(actionFromServ)) {
                    String notebookCid = note.getNotebookCid();
                    if (!notebookDao.exist(notebookCid)) {
                        noteStore.deleteNote(note);
                    }
                }
                faild = false;
            } else {
                // On a server-side failure the server's errorMsg becomes the TData error message.
                result = json.optString("errorMsg");
            }
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        TData<String> data = new TData<String>();
        if (faild) {
            data.setResult(0);
            data.setErrorMsg(result);
        } else {
            data.setResult(1);
        }

        // On success the cid's entry is removed from NoteStatusManager. Otherwise it is set to 2
        // and the current cid is cleared. In both cases an event with the final status is posted.
        if (status == 1) {
            NoteStatusManager.getInstance().remove(noteCid);
        } else {
            NoteStatusManager.getInstance().setStatus(noteCid, 2);
            NoteStatusManager.getInstance().setCurrentCid("");
        }
        EventBus.getDefault().post(new NoteUploadEvent(noteCid, status));
        return data;
    }

    /**
     * 保存服务端返回的图片记录
     */
    private void cacheImagesFromJson(JSONArray remoteImages) {
        // Each array element is parsed into a NoteImage and passed to cacheImage, which skips
        // elements that parse to null or have no code.
        if(remoteImages == null || remoteImages.length() == 0) {
            return;
        }

        for(int i =0; i < remoteImages.length(); i++) {
            JSONObject obj = remoteImages.optJSONObject( i );
            NoteImage noteImage = JsonParser.getInstance().fromJson( obj.toString(), NoteImage.class);
            cacheImage( noteImage );
        }
    }

    /**
     * 为图片记录本地缓存路径
     */
    private void cacheImage(NoteImage noteImage) {
        // Records are matched by code. If a stored record exists and its URL differs, the new
        // record is saved with the old local path. If the URL is the same, the stored record is
        // used as it is. In either case, when that local path is an existing file, nothing more is
        // done.
        if(noteImage == null || TextUtils.isEmpty( noteImage.getCode() )) return;
        NoteImage image = noteImageDao.getByCode( noteImage.getCode() );
        //检查本地是否已有记录
        if(image != null) {
            //检查remoteUrl是否和缓存中的相同
            if(!TextUtils.equals( noteImage.getImgUrl(), image.getImgUrl() )) {
                noteImage.setLocalPath( image.getLocalPath() );
                noteImageDao.save( noteImage );
            } else {
                noteImage = image;
            }
            //检查本地路径是否都存在
            String localPath = noteImage.getLocalPath();
            if(!TextUtils.isEmpty( localPath )) {
                File file = new File(localPath);
                if(file.isFile()) {
                    return ;
                }
            }
        }
        //记录图片的本地缓存路径
        String filePath = ImageFileUtils.getCachePath( noteImage.getImgUrl() );
        noteImage.setLocalPath( filePath );
        File file = new File( filePath );
        noteImageDao.save( noteImage );
        if(file.isFile()) {
        }
    }



    /**
     * Produces a multipart byte body from an image file. The file is decoded at reduced size, its
     * shorter side is scaled down to at most 1920 pixels, it is rotated according to its EXIF
     * orientation and then compressed. It returns null if decoding runs out of memory or yields no
     * bitmap.
     */
    private ContentBody createImageBody(String name, String path) {
        Bitmap mBitmap = null;
        try {
            mBitmap = decodeScaledBitmap(path);
        } catch (OutOfMemoryError e) {
            DebugLogger.error("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }
        Bitmap bitmap = scaleBitmap(mBitmap);
        if (bitmap == null) {
            return null;
        }
        // The rotation is read from the file path because the decoded bitmap carries no EXIF data;
        // after rotating, the unrotated bitmap is recycled and replaced.
        int imageRotated = getImageRotation(path);
        if (imageRotated > 0) {
            Matrix m = new Matrix();
            m.postRotate(imageRotated);
            Bitmap bm = Bitmap
                    .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bitmap.recycle();
            bitmap = bm;
        }
        // The bitmap is recycled only after its bytes have been copied into the body, because
        // compressing needs the bitmap pixels.
        ByteArrayOutputStream bos = compressBitmap(bitmap, path);
        ContentBody body = new ByteArrayBody(bos.toByteArray(), name);
        bitmap.recycle();
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        return body;
    }

    /**
     * PNG sources stay PNG, where the quality value has no effect because PNG is lossless. JPEG
     * and any unrecognised or empty format are written as JPEG at quality 80.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, String path) {
        String format = getImageFormat(path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ( TextUtils.equals( "png", format ) ) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
        } else if( TextUtils.equals( "jpeg", format ) ) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } else {
            //默认按照jpeg格式处理
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        }
        return bos;
    }

    /**
     * Only the shorter side is limited. For example, a 3000x2000 bitmap has its height scaled to
     * 1920 and its width scaled proportionally, while a 1500x1000 bitmap is returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < width) {
            if (height > MAX_IMAGE_SIDE) {
                bitmap = BitmapUtils.scaleToHeight(bitmap, MAX_IMAGE_SIDE);
            }
        } else {
            if (width > MAX_IMAGE_SIDE) {
                bitmap = BitmapUtils.scaleToWidth(bitmap, MAX_IMAGE_SIDE);
            }
        }
        return bitmap;
    }

    /**
     * Only the three plain rotation orientations map to degrees; every other EXIF orientation, a
     * missing file, or an IOException while reading EXIF gives 0.
     */
    public static int getImageRotation(String filepath) {
        int rotate = 0;
        try {
            File imageFile = new File(filepath);
            if (!imageFile.isFile() || !imageFile.exists()) {
                return 0;
            }

            ExifInterface exif = new ExifInterface(filepath);
            // 获取图片的旋转信息
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Reads only the dimensions on the first decode, then decodes for real with an integer sample
     * size. For example, a 6000x4000 image has 4000 / 1920 = 2 as its sample size and decodes to
     * about 3000x2000. A 3000x2000 image gives 1, so it decodes at full size and scaleBitmap
     * reduces it afterwards.
     */
    public Bitmap decodeScaledBitmap(String file) {
        int size = MAX_IMAGE_SIDE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (height < width) {
            if (height > size) {
                options.inSampleSize = height / size;
            }
        } else {
            if (width > size) {
                options.inSampleSize = width / size;
            }
        }
        // The bounds-only flag must be cleared before this second decode, or no pixels would be
        // returned.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Records cache paths for every image listed on the note through cacheImage; a null list is
     * ignored.
     */
    public void cacheNoteImages(Note note) {
        if(note == null) return;
        List images = note.getImgs();
        if(images != null) {
            for(NoteImage image : (List<NoteImage>) images) {
                cacheImage( image );
            }
        }
    }


    /**
     * Progress is dropped after cancellation; otherwise the first value is forwarded to the
     * listener.
     */
    @Override
    public void onProgressUpdate(String... progress) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(progress[0]);
        }
    }

    /**
     * Delivers the result, which is null whenever an early guard or early failure path returned,
     * and then drops the listener reference.
     */
    @Override
    public void onPostExecute(TData<String> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
