/*
 * Runs a two-way note sync in the background, one task at a time through a shared lock. It first
 * checks the network and login, then pages through the server's version records since the last
 * stored update time. Next it uploads every locally unsynced note and fetches the changed notes
 * from the server in batches of ten. Every step can only clear the shared syncSuccess flag, and
 * the new update time is saved, status tracking reset and sync-pending notebooks cleared only if
 * the flag is still true at the end. Progress for each note goes out through NoteStatusManager and
 * EventBus. Voice and video attachments are handed to upload managers through the Handler. Helpers
 * at the end decode, downscale, EXIF-rotate and JPEG-encode image files.
 */
package note.sync;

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
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;

import app.core.net.state.NetworkUtils;
import app.core.lib.net.http.ResponseDecoder;
import core.log.DebugLogger;
import app.core.support.helper.EditorContentConverter;
import app.core.mobile.ApiUrls;
import app.client.mobile.attachment.upload.NoteStatusManager;
import app.client.mobile.attachment.upload.VideoUploadManager;
import app.client.mobile.attachment.upload.VoiceUploadManager;
import app.core.mobile.constant.NoteConstants;
import app.core.mobile.database.NoteImageDao;
import app.note.sync.NoteCacheManager;
import app.core.mobile.note.store.NoteBookDao;
import app.core.mobile.note.store.NoteStore;
import app.client.mobile.note.event.NoteUpdatedEvent;
import app.client.mobile.note.event.NoteUploadEvent;
import app.client.mobile.note.event.SyncStatusEvent;
import app.core.mobile.note.config.NoteCids;
import app.core.mobile.picture.ImageCompressor;
import app.core.mobile.picture.ImageUploader;
import app.client.mobile.util.PrefUtils;
import app.common.file.ImageFileUtils;
import app.common.json.JsonParser;
import app.common.task.TaskListener;
import app.common.tools.BitmapUtils;
import common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * The String result of a run is "true" or "false" from checkAndSync; the execute parameters are
 * never read.
 */
public class NoteSyncTask extends AsyncTask<String, String, String> {
    public static final String TYPE_COMMIT_NOTE = "type_commit_note";
    public static final String TYPE_COMMIT_NOTEBOOK = "type_commit_notebook";
    /**
     * Pixel cap on the shorter side of a bitmap, used both for the decode sample size and for the
     * final scale.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    /**
     * syncNotes adds the account puid to this key, so each account keeps its own last update
     * time.
     */
    public static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";
    /**
     * The longest content, attachments JSON and files_url that uploadNote sends.
     */
    public static final int MAX_CONTENT_LENGTH = 65535;
    /**
     * How many notes fetchNotesInBatches asks for in one request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Static, so doInBackground of every instance shares it; a second task started during a sync
     * waits for the first to finish instead of running alongside it.
     */
    public static final Object SYNC_LOCK = new Object();

    public static boolean isSyncing;

    /**
     * Loaded from preferences at the start of syncNotes, replaced by the server value when the
     * last page is read, and written back only when the whole sync succeeded.
     */
    public long lastUpdateTime;

    public Context context;
    public NoteStore noteDao;
    /**
     * Starts true and is only ever ANDed with later results, so one failed step anywhere makes the
     * whole run report failure.
     */
    public boolean syncSuccess = true;
    public NoteImageDao imageCache;
    public TaskListener listener;
    /**
     * Created with the task, so it posts to the looper of the thread that constructed the task;
     * attachment uploads run there, not on the background thread.
     */
    public Handler handler = new Handler();

    public NoteBookDao noteBookDao;

    public NoteSyncTask(Context context, TaskListener listener) {
        this.context = context;
        this.noteDao = NoteStore.getInstance(context);
        this.imageCache = NoteImageDao.getInstance(context);
        this.noteBookDao = NoteBookDao.getInstance(context);
        this.listener = listener;
    }


    /**
     * Checks the network and the login state, then syncs notes.
     */
    private String checkAndSync() {
        // Without a network the status event is still posted, with the current syncSuccess and its
        // last argument false, so listeners learn the attempt ended.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            EventBus.getDefault().postSticky(new SyncStatusEvent(null, System.currentTimeMillis(), this.syncSuccess, false));
            return "false";
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        // An empty uid or the literal "guest" counts as not logged in, the same test isLoggedIn
        // applies before each page, upload and batch.
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return "false";
        }
        if (!syncNotes()) {
            return "false";
        }
        return "true";
    }

    // Upload images of note.
    private boolean uploadNoteImages(Note note) {
        // Parses the note's stored content text to find the images embedded in it.
        ContentItems contentItems = new ContentItems(this.context);
        contentItems.setContentText(note.getContent());
        List items = contentItems.getNoteImages();
        if (items.isEmpty()){
            return true;
        }

        // Only images with no remote URL yet need uploading; those already carrying one are left
        // alone.
        List imgItems = new ArrayList();
        if (null!=items && items.size()>0){
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                NoteImage image = (NoteImage)iterator.next();
                if (TextUtils.isEmpty(image.getImgUrl())) {
                    imgItems.add(image);
                }
            }
        }

        if (imgItems.isEmpty()){
            return true;
        }

        boolean success = true;

        // Works through the list as a queue, taking and removing the head each pass, so every
        // `continue` moves on to the next image.
        while(imgItems.size() > 0){
            NoteImage noteImage = (NoteImage)imgItems.get(0);
            imgItems.remove(0);
            // An image with no local path is dropped without touching success, since there is
            // nothing to send.
            if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
                DebugLogger.log("---NoteSyncTask----uploadNoteImage---------uploadNoteImage====="+noteImage.getLocalPath());

                try {
                    File file = new File(noteImage.getLocalPath());
                    if (file.exists()) {
                        // Images over 204800 bytes are compressed unless the original is wanted: a
                        // 500,000-byte photo is compressed first, a 150,000-byte one is sent as
                        // is.
                        if (!noteImage.isUploadOriginal() && file.length() > 204800L) {
                            String compressedPath = ImageCompressor.compress(noteImage.getLocalPath());
                            // An image that could not be compressed is not sent and counts as a
                            // failure.
                            if (TextUtils.isEmpty(compressedPath)){
                                success = false;
                                continue;
                            }
                            file = new File(compressedPath);
                            if (!file.exists()){
                                DebugLogger.log("---NoteSyncTask----uploadNoteImage---------!file.exists()=====");
                                success = false;
                                continue;
                            }
                            // Points the image at the compressed file so the uploader sends that
                            // file instead of the original.
                            noteImage.setLocalPath(compressedPath);
                        }

                        // A non-empty uploader result counts as success and skips the failure line
                        // below.
                        if (!TextUtils.isEmpty(ImageUploader.upload(context, noteImage))) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The image could not be uploaded.
                success = false;
            }
        }

        return success;

    }

    /**
     * Wraps text as a UTF-8 multipart part and returns null if the constructor throws.
     */
    private ContentBody createStringBody(String text) {
        StringBody body = null;

        try {
            body = new StringBody(text, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return body;
    }

    @Override
    public void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (this.listener != null) {
            // Forwards published progress values to the callback, when one was given.
            this.listener.onUpdateProgress(values);
        }

    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onPreExecute() {
        if (this.listener != null) {
            this.listener.onPreExecute();
        }

    }

    @Override
    public String doInBackground(String... params) {
        // The whole check-and-sync runs while holding the static lock, so network reads, uploads
        // and database writes of two tasks never interleave.
        synchronized(SYNC_LOCK) {
            return this.checkAndSync();
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (StringUtils.isEmpty(result)) {
            DebugLogger.log("结果异常");
        } else {
            DebugLogger.log(result);
        }

        if (this.listener != null) {
            // The callback receives the same "true"/"false" string that was logged above.
            this.listener.onPostExecute(result);
        }

    }

    /**
     * Filters one page of server version records down to the note cids that must be downloaded,
     * and changes both the versions list and the local database along the way. For example, with
     * versions A v3, B v2 marked deleted, C v5 and C stored locally at v5, and A among the
     * unsynced local notes: A is dropped so the local edit gets uploaded, B's local copy is
     * deleted, and C is dropped because its stored version is already 5.
     */
    private List<String> findChangedCids(List<NoteVersion> versions, List<Note> localNotes) {
        ArrayList changedCids = new ArrayList();

        Iterator iterator;
        NoteVersion version;
        for(int i = 0; i < versions.size(); ++i) {
            version = versions.get(i);
            boolean found = false;
            iterator = localNotes.iterator();

            while(iterator.hasNext()) {
                Note localNote = (Note)iterator.next();
                // A server record whose cid matches an unsynced local note is discarded, so the
                // local copy is later uploaded rather than overwritten.
                if (TextUtils.equals(version.getNoteCid(), localNote.getCid())) {
                    found = true;
                    versions.remove(version);
                    // Removing the record shifts the later entries left, so the index is stepped
                    // back to avoid skipping the next one.
                    --i;
                    break;
                }
            }

            if (!found) {
                // A deleted record with no unsynced local counterpart removes any stored copy, and
                // is never downloaded.
                if (version.getDeleted() == 1) {
                    versions.remove(version);
                    --i;
                    Note deletedNote = this.noteDao.getNote(version.getNoteCid());
                    if (deletedNote != null) {
                        this.noteDao.deleteNote(deletedNote);
                    }
                } else {
                    changedCids.add(version.getNoteCid());
                }
            }
        }

        // Second pass: among the remaining cids, notes already stored at the server's version or
        // newer need no download.
        List storedNotes = this.noteDao.getNotesByCids(changedCids);
        if (!storedNotes.isEmpty()) {
            for(int j = 0; j < versions.size(); ++j) {
                version = versions.get(j);
                iterator = storedNotes.iterator();

                while(iterator.hasNext()) {
                    Note storedNote = (Note)iterator.next();
                    if (TextUtils.equals(version.getNoteCid(), storedNote.getCid())) {
                        if (version.getVersion() <= storedNote.getVersion()) {
                            versions.remove(version);
                            changedCids.remove(version.getNoteCid());
                            --j;
                        }
                        // Cids are matched once; after the first stored note with this cid the
                        // inner loop stops.
                        break;
                    }
                }
            }
        }

        return changedCids;
    }

    private void saveNoteAndImages(Note note) {
        if (note == null){
            return;
        }
        // Writes the note row first, then records its images in the image table.
        noteDao.updateNote(note);
        cacheNoteImages(note);
    }

    /**
     * Query note data from web server based on note cids.
     */
    private void fetchNotesByCids(String cids) {

        // The list query arguments are fixed; the cids to fetch go in the POST body as noteCids, a
        // comma-joined string with a trailing comma.
        String url = ApiUrls.getNotesUrl(this.context, "", "", 1, PAGE_SIZE, 1000);
        // Stays false unless saveNotes runs, so an exception while parsing also clears syncSuccess
        // at the end.
        boolean saved = false;

        try {
            HashMap params = new HashMap();
            params.put("noteCids", cids);
            String response = ResponseDecoder.post(url, params);
            if (TextUtils.isEmpty(response)) {
                this.syncSuccess = false;
                return;
            }

            JSONObject jsonObj = new JSONObject(response);
            int result = jsonObj.optInt("result", 0);
            // A missing or zero result field counts as failure.
            if (result == 0) {
                this.syncSuccess = false;
                return;
            }

            // Builds the runtime type TListData<Note> so the parser can fill the generic list.
            Type type = newParameterizedType(TListData.class, new Type[]{Note.class});
            TListData data = JsonParser.getInstance().fromJson(jsonObj.optString("data"), type);
            if (data == null) {
                this.syncSuccess = false;
                return;
            }

            saved = this.saveNotes(data.getList());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only clears the flag, never sets it back to true.
        this.syncSuccess = saved && this.syncSuccess;
    }

    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    private boolean saveNotes(List<Note> notes) {
        // A null or empty list counts as saved; otherwise the result of the batch update decides.
        return notes != null && !notes.isEmpty() ? this.noteDao.updateNotes(notes) : true;
    }

    // Upload note text data and images.
    private void uploadNote(Note note) {
        if (note == null) {
            return;
        }

        // Notes with edit status 5 are not uploaded at all.
        if(note.getEditStatus()==5){
            return;
        }

        if (note.getEditStatus()==0){
            // Edit status 0 drops any tracking entry and returns without uploading.
            NoteStatusManager.getInstance().remove(note.getCid());
            return;
        }

        String cid = note.getCid();
        // The default cid is never sent to the server.
        if (TextUtils.equals(cid, NoteCids.RESERVED_CID)) {
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        // A note with a relation id, or with a cid that is not 36 characters long (the length of a
        // hyphenated UUID string), is rewritten first. A cid such as "abc" has its row deleted,
        // gets a fresh random UUID and is saved again under the new cid.
        if (!TextUtils.isEmpty(note.getRelationId()) || cid.length() != 36) {
            note.setRelationId("");
            if (cid.length() != 36) {
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteDao.insertNote(note);
        }

        final String noteCid = note.getCid();
        int currentStatus = NoteStatusManager.getInstance().getStatus(noteCid);
        DebugLogger.log("---NoteSyncTask----currentStatus====="+currentStatus);
        // 0 is the status this method sets while a note's upload runs, so a note already at 0 is
        // not started a second time.
        if (currentStatus == 0){
            return;
        }

        DebugLogger.log("---NoteSyncTask----noteCid====="+noteCid+"---------note.getEditStatus()==="+note.getEditStatus());
        NoteStatusManager.getInstance().setStatus(noteCid, 0);
        EventBus.getDefault().post(new NoteUploadEvent(noteCid, 0));

        // Convert the rich text content of the editor before uploading
        if (note.getEditorData() != null && note.getEditStatus() != 4 && !TextUtils.isEmpty(note.getEditorData().getContent())) {
            String content = EditorContentConverter.getInstance(context).convert(note.getEditorData().getContent());
            if (TextUtils.isEmpty(content)) {
                DebugLogger.log("---NoteSyncTask----note====="+"null");
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                syncSuccess = false;
                return;
            } else {
                note.getEditorData().setContent(content);
            }
        }

        // Queue voice and video attachments that still have to be uploaded
        ArrayList<Attachment> atts = note.getAttachment();
        // Type 26 entries go through the voice fields and VoiceUploadManager, type 29 through the
        // video fields and VideoUploadManager.
        boolean isUpload = false;
        if (atts != null && !atts.isEmpty()) {
            for (Attachment att : atts) {
                if (att.getAttachmentType() == 26) {
                    if (att.getAtt_voice()==null || att.getAtt_voice().getStatus() == 2) {
                        continue;
                    }

                    // An entry that already has objectId2, or has no local path, is not queued;
                    // its local path is cleared and the loop moves on.
                    if(!TextUtils.isEmpty(att.getAtt_voice().getObjectId2())
                            || TextUtils.isEmpty(att.getAtt_voice().getLocal_Path())){
                        att.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(att);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(NoteConstants.FROM_NOTE);
                    uploadAttachment.setAttachmentType(26);

                    // The upload is posted to the Handler, so it runs on the Handler's thread
                    // after this method has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(context).upload(uploadAttachment);
                        }
                    });
                    isUpload = true;
                } else if (att.getAttachmentType() == 29) {
                    if (att.getAtt_video()==null || att.getAtt_video().getStatus() == 2) {
                        continue;
                    }

                    if(!TextUtils.isEmpty(att.getAtt_video().getObjectId2())
                            || TextUtils.isEmpty(att.getAtt_video().getFile_path())){
                        att.getAtt_video().setFile_path(null);
                        continue;
                    }
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(att);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(NoteConstants.FROM_NOTE);
                    uploadAttachment.setAttachmentType(29);

                    handler.post(new Runnable() {
                        @RequiresApi(api = 19)
                        @Override
                        public void run() {
                            VideoUploadManager.getInstance(context).upload(uploadAttachment);
                        }
                    });
                    isUpload = true;
                }
            }
        }

        // When any attachment was queued, the note's text is not sent in this pass. It is marked
        // with status 3, and syncSuccess is cleared so the update time is not saved and the note
        // is tried again on a later sync.
        if (isUpload) {
            NoteStatusManager.getInstance().setStatus(noteCid, 3);
            NoteStatusManager.getInstance().setCurrentCid("");
            syncSuccess = false;
            return;
        }

        // IMPROTANT: 设置标志位判断图片是否已经上传
        if(note.getEditorData() == null){
            // Notes without editor data upload their inline images first, and the outcome is
            // stored as the picture_uploaded flag (1 or 0); editor notes are always flagged 1.
            boolean uploadImageSuccess = uploadNoteImages(note);
            DebugLogger.log("---NoteSyncTask----uploadImageSuccess====="+uploadImageSuccess);
            note.setPicture_uploaded(uploadImageSuccess?1:0);
        } else {
            note.setPicture_uploaded(1);
        }

        // When the stored copy has edit status 4, its notebook, top and sort values are the ones
        // put into the request below.
        Note storedNote = NoteStore.getInstance(context).getNote(note.getCid());
        if (storedNote != null && storedNote.getEditStatus() == 4) {
            note.setNotebookCid(storedNote.getNotebookCid());
            note.setTop(storedNote.getTop());
            note.setSort(storedNote.getSort());
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        ContentItems contentItems = new ContentItems(this.context);
        contentItems.setContentText(note.getContent());
        // Content is parsed again here to collect the image codes and URLs that go into files_url.
        List noteImages = contentItems.getNoteImages();
        String url = ApiUrls.getNoteUploadUrl(noteCid);
        HashMap<String, String> params = new HashMap();


        if (!StringUtils.isEmpty(puid)) {
            params.put("puid", puid);
        }

        params.put("version", "" + note.getVersion());
        if (!StringUtils.isEmpty(notebookCid)) {
            params.put("notebookCid", notebookCid);
        } else {
            // A missing notebook cid is sent as "0", and a missing title, content or tag as an
            // empty string.
            params.put("notebookCid", "0");
        }

        if (!StringUtils.isEmpty(title)) {
            params.put("title", title);
        } else {
            params.put("title", "");
        }

        if (!StringUtils.isEmpty(content)) {
            // Content over 65535 characters fails the note with status 2 before any request is
            // made; the attachments and files_url checks below work the same way.
            if (content.length() > MAX_CONTENT_LENGTH) {
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                syncSuccess = false;
                return;
            }
            params.put("content", content);
        } else {
            params.put("content", "");
        }

        EditorData editorData = note.getEditorData();
        // The describes and rtf_content fields are sent only for notes that have editor data.
        if (editorData != null){
            if (!TextUtils.isEmpty(editorData.getDescribe())){
                params.put("describes", editorData.getDescribe());
            } else {
                params.put("describes", "");
            }

            if (!TextUtils.isEmpty(editorData.getContent())){
                DebugLogger.log("---NoteSyncTask----editorData.getContent()====="+editorData.getContent());
                params.put("rtf_content", editorData.getContent());
            } else {
                params.put("rtf_content", "");
            }
        }

        if (note.getAttachments() != null) {
            if (note.getAttachments().length() > MAX_CONTENT_LENGTH) {
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                syncSuccess = false;
                return;
            }
            params.put("attachment", note.getAttachments());
        } else {
            params.put("attachment", "");
        }

        params.put("top", "" + note.getTop());
        params.put("category", "" + note.getCategory());
        params.put("sort", "" + note.getSort());
        params.put("isRtf", "" + note.getIsRtf());
        if (note.getEditStatus() == 4) {
            // Edit status 4 always sends action "2"; every other status sends the note's stored
            // action.
            params.put("action", "2");
        } else {
            params.put("action", "" + note.getAction());
        }

        params.put("resourcesType", "" + note.getResourcesType());
        params.put("resourcesId", note.getResourcesId());
        params.put("extension", note.getExtension());
        if (!StringUtils.isEmpty(note.getTag())) {
            params.put("tag", note.getTag());
        } else {
            params.put("tag", "");
        }

        // The delete flag is "1" only for edit status 2.
        params.put("delete", note.getEditStatus() == 2 ? "1" : "0");
        boolean uploaded = false;
        // failed starts true and is cleared only once the server answers with result 1.
        boolean failed = true;

        try {
            ArrayList<NoteImage> pendingImages = new ArrayList();
            if (noteImages != null && noteImages.size() > 0) {
                JSONObject filesUrl = new JSONObject();
                // Images with a remote URL go into files_url as code mapped to URL; images without
                // one go only into pendingImages.
                for (Object item : noteImages) {
                    NoteImage image = (NoteImage) item;
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        pendingImages.add(image);
                    } else {
                        filesUrl.put(image.getCode(), image.getImgUrl());
                    }
                }

                if (!TextUtils.isEmpty(filesUrl.toString()) && filesUrl.toString().length() > MAX_CONTENT_LENGTH) {
                    NoteStatusManager.getInstance().setStatus(noteCid, 2);
                    NoteStatusManager.getInstance().setCurrentCid("");
                    EventBus.getDefault().post(new NoteUploadEvent(noteCid, 2));
                    syncSuccess = false;
                    return;
                }

                params.put("files_url", filesUrl.toString());
            } else {
                params.put("files_url", "");
            }

            String response = ResponseDecoder.post(url, params);
            DebugLogger.log("---NoteSyncTask----serverResponse====="+response);
            if (TextUtils.isEmpty(response)) {
                syncSuccess = false;
                NoteStatusManager.getInstance().setStatus(noteCid, 2);
                NoteStatusManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new NoteUploadEvent(note.getCid(), 2));
                return;
            }

            JSONObject responseJson = new JSONObject(response);
            int result = responseJson.optInt("result", 0);
            // Only result 1 counts as success. The data's action then decides the local follow-up:
            // empty accepts the server version and time, "update" replaces the row with the
            // server's note, "delete" removes the local note, and "check" removes it when its
            // notebook is no longer stored.
            if (result == 1) {
                uploaded = true;
                failed = false;
                JSONObject data = responseJson.optJSONObject("data");
                String action = data.optString("action");
                if (TextUtils.isEmpty(action)) {
                    int version = data.optInt("version");
                    long updateTime = data.optLong("updateTime");
                    note.setVersion(version);
                    note.setUpdateTime(updateTime);
                    note.setAction(0);
                    // Clears the local action and normal-save markers once the server has the
                    // note.
                    note.setIsNormalSave(0);
                    JSONArray imgs = data.optJSONArray("imgs");
                    this.saveNoteImagesFromJson(imgs);
                    this.noteDao.updateNote(note);
                } else if ("update".equals(action)) {
                    String noteJson = data.optString("note");
                    Note serverNote = JsonParser.getInstance().fromJson(noteJson, Note.class);
                    if (serverNote != null && !TextUtils.isEmpty(serverNote.getCid())) {
                        // Keeps the image upload flag worked out above, since the server's copy of
                        // the note replaces the local one.
                        serverNote.setPicture_uploaded(note.getPicture_uploaded());
                        this.saveNoteAndImages(serverNote);
                    }
                } else if ("delete".equals(action)) {
                    this.noteDao.deleteNote(note);
                } else if ("check".equals(action)) {
                    String nbCid = note.getNotebookCid();
                    boolean nbExist = this.noteBookDao.exist(nbCid);
                    if (!nbExist) {
                        this.noteDao.deleteNote(note);
                    }
                }

                NoteUpdatedEvent updatedEvent = new NoteUpdatedEvent();
                updatedEvent.setCid(note.getCid());
                // Sticky, so a screen subscribing later still receives the last updated cid.
                EventBus.getDefault().postSticky(updatedEvent);
            }
        } catch (Exception e) {
            // An exception after result 1 leaves uploaded true, so the note is still marked done
            // below, but failed becomes true and syncSuccess is cleared.
            failed = true;
            e.printStackTrace();
        }

        if (uploaded) {
            NoteStatusManager.getInstance().remove(note.getCid());
        } else {
            NoteStatusManager.getInstance().setStatus(noteCid, 2);
            NoteStatusManager.getInstance().setCurrentCid("");
        }

        EventBus.getDefault().post(new NoteUploadEvent(note.getCid(), uploaded ? 1 : 2));
        // Same as syncSuccess && !failed.
        this.syncSuccess = failed || !this.syncSuccess ? false : true;
    }

    private boolean syncNotes() {
        // Read before the download pass so findChangedCids compares server records against these
        // unsynced notes.
        List<Note> localNotes = this.noteDao.getLocalNotes();
        ArrayList changedCids = new ArrayList();
        // pageCount starts at 1 so the first page is always requested; each successful response
        // then replaces it with the server's page count.
        int page = 0, pageCount = 1;
        int pagesOk = 1;

        // Defaults to 0 when nothing is stored for this account.
        this.lastUpdateTime = PrefUtils.get(this.context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), Long.valueOf(0L));

        while(page < pageCount) {
            if (!this.isLoggedIn()) {
                pagesOk = 0;
                break;
            }

            ++page;
            // Asks for up to 500 records per page, newer than lastUpdateTime.
            String url = ApiUrls.getNoteListUrl(this.context, "" + this.lastUpdateTime, "" + page, "500");

            try {
                String response = ResponseDecoder.decode(url);
                if (TextUtils.isEmpty(response)) {
                    // A failed page sets pagesOk to 0 and the loop goes on with the next page. If
                    // page 1 of 3 fails, pageCount stays 1 and the loop stops; if page 2 of 3
                    // fails, page 3 is still read.
                    pagesOk = 0;
                    continue;
                }

                JSONObject responseJson = new JSONObject(response);
                int result = responseJson.optInt("result", 0);
                if (result == 0) {
                    pagesOk = 0;
                    continue;
                }

                Type type = newParameterizedType(TNoteListData.class, new Type[]{NoteVersion.class});
                TNoteListData data = JsonParser.getInstance().fromJson(responseJson.optString("data"), type);
                if (data == null) {
                    pagesOk = 0;
                    continue;
                }

                if (data.getList() != null) {
                    List<String> cids = this.findChangedCids(data.getList(), localNotes);
                    if (!cids.isEmpty()) {
                        changedCids.addAll(cids);
                    }
                }

                pageCount = data.getPageCount();
                // The server's last update time is taken only from the final page: with a page
                // count of 3 it is set after reading page 3.
                if (page == pageCount) {
                    this.lastUpdateTime = data.getLastUpdateTime();
                }
            } catch (Exception e) {
                pagesOk = 0;
                e.printStackTrace();
            }
        }
        //同步笔记的结果
        this.syncSuccess = pagesOk != 0 && this.syncSuccess;

        if (localNotes != null && !localNotes.isEmpty()) {
            for(Note note : localNotes){
                if (!this.isLoggedIn()) {
                    this.syncSuccess = false;
                    break;
                }
                // Uploads run after the download pass, so server records for these notes were
                // already filtered out and do not overwrite local edits.
                this.uploadNote(note);
            }
        }

        //从服务器上查询笔记
        fetchNotesInBatches(changedCids);

        if (this.syncSuccess) {
            // Only a fully successful run saves the update time and resets status tracking.
            // Notebooks flagged canSync 1 are set back to 0, and the note cache is cleared only
            // when such notebooks existed.
            NoteStatusManager.getInstance().reset();
            PrefUtils.put(this.context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getAccount().getPuid(), Long.valueOf(this.lastUpdateTime));
            List<NoteBook> noteBookList = this.noteBookDao.getNotebooksByCanSync(1);
            if (noteBookList != null && !noteBookList.isEmpty()) {
                for(NoteBook noteBook : noteBookList){
                    noteBook.setCanSync(0);
                    this.noteBookDao.saveNoteBook(noteBook);
                }
                NoteCacheManager.getInstance(this.context).clear();
            }
        }

        // The last argument is true when anything was uploaded or marked for download, and false
        // otherwise.
        if ((localNotes != null && !localNotes.isEmpty()) || !changedCids.isEmpty()) {
            EventBus.getDefault().postSticky(new SyncStatusEvent(null, System.currentTimeMillis(), this.syncSuccess, true));
        } else {
            EventBus.getDefault().postSticky(new SyncStatusEvent(null, System.currentTimeMillis(), this.syncSuccess, false));
        }
        return this.syncSuccess;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees (90, 180 or 270) and returns 0 for any
     * other value, for a missing file, or when reading the tag fails.
     */
    public static int readImageRotation(String path) {
        int rotation = 0;

        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                }
            } else {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * Splits the cids into groups of ten. For 23 cids, batchCount is 2 + 1 = 3, and the groups are
     * indexes 0–9, 10–19 and 20–22, each joined with a trailing comma.
     */
    private void fetchNotesInBatches(List<String> cids) {
        if (cids==null || cids.isEmpty()){
            return;
        }

        ArrayList cidList = new ArrayList();
        int size = cids.size();
        int batchCount = size % PAGE_SIZE == 0 ? size / PAGE_SIZE : size / PAGE_SIZE + 1;

        for(int batch = 0; batch < batchCount; ++batch) {
            StringBuilder cidListJoinedStr = new StringBuilder();
            int end = (batch + 1) * PAGE_SIZE > size ? size : (batch + 1) * PAGE_SIZE;

            for(int index = batch * PAGE_SIZE; index < end; ++index) {
                cidListJoinedStr.append(cids.get(index));
                cidListJoinedStr.append(",");
            }

            if (cidListJoinedStr.length() > 0){
                cidList.add(cidListJoinedStr.toString());
            }
        }

        Iterator iterator = cidList.iterator();

        while(iterator.hasNext()) {
            String joinedCids = (String)iterator.next();
            // Login is checked before each batch; logging out midway stops further fetching and
            // fails the sync.
            if (!this.isLoggedIn()) {
                this.syncSuccess = false;
                break;
            }

            this.fetchNotesByCids(joinedCids);
        }
    }

    //解析接口返回的图片信息，并缓存到本地图片表
    private void saveNoteImagesFromJson(JSONArray imgJsonList) {
        // Parses each returned image object and passes it to cacheImage, which saves it in the
        // image table; a null or empty array does nothing.
        if (imgJsonList != null && imgJsonList.length() != 0) {
            ArrayList<NoteImage> noteImageList = new ArrayList();
            for(int i = 0; i < imgJsonList.length(); ++i) {
                JSONObject imgJsonObj = imgJsonList.optJSONObject(i);
                NoteImage image = cacheImage(JsonParser.getInstance().fromJson(imgJsonObj.toString(), NoteImage.class));
                if (image != null){
                    noteImageList.add(image);
                }
            }
        }
    }

    /**
     * Builds a ParameterizedType at runtime so the JSON parsers can deserialize generic wrappers
     * such as TNoteListData<NoteVersion>. The owner type is null, and equals and hashCode are
     * inherited from Object.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getOwnerType() {
                return null;
            }

            public Type getRawType() {
                return rawType;
            }
        };
    }

    public void cacheNoteImages(Note note) {
        if (note == null) {
            return;
        }

        // A note with no image list is saved without image rows.
        List imgs = note.getImgs();
        if (imgs != null) {
            Iterator iterator = imgs.iterator();

            while(iterator.hasNext()) {
                NoteImage image = (NoteImage)iterator.next();
                this.cacheImage(image);
            }
        }

    }

    /**
     * 设置图片的本地缓存路径并保存；本地文件不存在时返回该图片
     */
    private NoteImage cacheImage(NoteImage image) {
        if (image != null && !TextUtils.isEmpty(image.getCode())) {
            NoteImage cached = this.imageCache.getByCode(image.getCode());
            if (cached != null) {
                //如果服务器返回的图片url不与本地数据库的资源路径保持一致，则将其保存到数据库中
                if (!TextUtils.equals(image.getImgUrl(), cached.getImgUrl())) {
                    image.setLocalPath(cached.getLocalPath());
                    this.imageCache.save(image);
                } else {
                    image = cached;
                }

                //判断该文件是否已经下载过
                String localPath = image.getLocalPath();
                // If that local path already holds a file, nothing more needs doing.
                if (!TextUtils.isEmpty(localPath) && (new File(localPath)).isFile()) {
                    return null;
                }
            }

            String cachePath = ImageFileUtils.getCachePath(image.getImgUrl());
            image.setLocalPath(cachePath);
            File file = new File(cachePath);
            // The row is saved with the cache path even when no file is there yet.
            this.imageCache.save(image);
            if (file.isFile()) {
                return null;
            }
            //否则返回还没有本地文件的图片
            return image;
        } else {
            return null;
        }
    }

    /**
     * Builds a JPEG multipart body: decode with subsampling, cap the size, rotate upright by EXIF,
     * then compress at quality 80. It returns null if decoding runs out of memory or yields no
     * bitmap.
     */
    private ContentBody createImageBody(String fileName, String path) {
        ContentBody body = null;
        Bitmap bitmap = null;

        try {
            bitmap = this.decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            DebugLogger.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }

        bitmap = this.scaleBitmap(bitmap);
        if (bitmap == null) {
            return null;
        } else {
            int rotation = readImageRotation(path);
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The unrotated bitmap is recycled once the rotated copy exists, so only one
                // full-size copy stays in memory.
                bitmap.recycle();
                bitmap = rotated;
            }

            ByteArrayOutputStream stream = this.compressToJpeg(bitmap);
            byte[] bytes = stream.toByteArray();
            body = new ByteArrayBody(bytes, fileName);
            // The bytes were already copied out of the bitmap, so it can be recycled before the
            // body is returned.
            bitmap.recycle();

            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return body;
        }
    }

    /**
     * Reads only the bounds first, then decodes with a whole-number sample size taken from the
     * shorter side divided by 1920. A 6000x4000 image gives 4000 / 1920 = 2; a 4000x3000 one gives
     * 3000 / 1920 = 1, so it is decoded at full size.
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        // Square images take the width branch, which gives the same result.
        if(height< width){
            sampleSize = height > MAX_IMAGE_SIZE ? height / MAX_IMAGE_SIZE : 1;
        }else{
            sampleSize = width > MAX_IMAGE_SIZE ? width / MAX_IMAGE_SIZE : 1;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    private ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 80; the result is never re-compressed, so this sets the upload size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream;
    }

    /**
     * Caps the shorter side at 1920 pixels: a 3000x2000 bitmap is scaled to height 1920, while a
     * 1500x1000 one is returned unchanged. A null bitmap gives null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if(height< width){
                bitmap = height > MAX_IMAGE_SIZE ? BitmapUtils.scaleToHeight(bitmap, MAX_IMAGE_SIZE) : bitmap;
            }else{
                bitmap = width > MAX_IMAGE_SIZE ? BitmapUtils.scaleToWidth(bitmap, MAX_IMAGE_SIZE) : bitmap;
            }

            return bitmap;
        }

    }
}
