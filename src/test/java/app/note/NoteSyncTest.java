/*
 * Robolectric tests for note synchronisation between the local NoteStore and the note routes of a
 * local test server. Helpers create local changes (local), act as another device by posting to the
 * upload URL (device), and drive the two NoteSyncTask classes and the two upload tasks, each
 * reporting into result through listener. The result field uses this as its "not yet" marker
 * because several tasks report null; sync, count and upload reset it before starting a task and
 * awaitResult waits for it to change. Assertions then compare the local store, the server's stored
 * notes and request log, image and attachment records, and the sticky SyncStatusEvent.
 */
package app.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import app.client.mobile.attachment.upload.NoteStatusManager;
import app.client.mobile.note.event.SyncStatusEvent;
import app.client.mobile.util.PrefUtils;
import app.common.json.JsonParser;
import app.common.task.TaskListener;
import app.core.lib.net.http.ResponseDecoder;
import app.core.mobile.ApiUrls;
import app.core.mobile.database.NoteImageDao;
import app.core.mobile.note.store.NoteBookDao;
import app.core.mobile.note.store.NoteStore;
import app.note.sync.NoteBookSyncTask;
import app.note.sync.NoteUploadTask;
import app.note.sync.StoredNoteUploadTask;
import standin.CoreRoutes;
import standin.NoteRoutes;
import standin.StandInRule;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private Context ctx;
    private NoteStore store;
    private NoteRoutes server;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        StandInRule.signIn("u1", "p1", "Ann");
        store = NoteStore.getInstance(ctx);
        server = standIn.server.area(NoteRoutes.class);
        // The status manager is a shared instance; resetting it keeps state left by an earlier
        // test out of this one.
        NoteStatusManager.getInstance().reset();
    }

    /**
     * Package-visible so NoteJobsTest can build notes the same way.
     */
    static Note note(String json) {
        return JsonParser.getInstance().fromJson(json, Note.class);
    }

    /** A local note with a change to upload. */
    private String local(String fields) {
        // A random cid keeps notes from different tests and helper calls apart.
        String cid = UUID.randomUUID().toString();
        // editStatus 1 and action 1 mark the note as changed locally; the extra fields come after
        // them, so tests that pass editStatus here rely on the later key taking effect.
        store.insertNote(note("{cid:'" + cid + "',editStatus:1,action:1," + fields + "}"));
        return cid;
    }

    /** Another device saves (or deletes) the note on the server. */
    private String device(String cid, int version, int delete) {
        // Posts as puid p1 into notebook 0 with the title "from device"; version and delete let a
        // test either save the note or delete it as the other device would.
        Map<String, String> form = new HashMap<>();
        form.put("puid", "p1");
        form.put("notebookCid", "0");
        form.put("title", "from device");
        form.put("version", "" + version);
        form.put("delete", "" + delete);
        ResponseDecoder.post(ApiUrls.getNoteUploadUrl(cid), form);
        return cid;
    }

    private Object result;
    private final TaskListener listener = r -> result = r;

    private Object awaitResult() throws Exception {
        // Unlike NoteJobsTest this does not reset result, so each caller sets result = this itself
        // before starting a task.
        StandInRule.await(() -> result != this);
        return result;
    }

    private String sync() throws Exception {
        result = this;
        // This NoteSyncTask, from package note.sync, reports "true" or "false" as a String; count
        // below uses the app.note.sync class of the same name, which reports a number.
        new note.sync.NoteSyncTask(ctx, listener).execute();
        return (String) awaitResult();
    }

    private Object count() throws Exception {
        result = this;
        app.note.sync.NoteSyncTask task = new app.note.sync.NoteSyncTask(ctx);
        task.addListener(listener);
        task.execute();
        return awaitResult();
    }

    /**
     * byId picks StoredNoteUploadTask, which is given only the cid; otherwise NoteUploadTask is
     * handed the Note read from the store.
     */
    private TData<?> upload(boolean byId, String cid) throws Exception {
        result = this;
        if (byId) {
            StoredNoteUploadTask task = new StoredNoteUploadTask(ctx);
            task.setListener(listener);
            task.execute(cid);
        } else {
            NoteUploadTask task = new NoteUploadTask(ctx);
            task.setListener(listener);
            task.execute(store.getNote(cid));
        }
        return (TData<?>) awaitResult();
    }

    private static boolean changed() {
        // Needs a SyncStatusEvent to have been posted sticky already; with none the bus returns
        // null and this line throws.
        return EventBus.getDefault().getStickyEvent(SyncStatusEvent.class).changed;
    }

    @Test
    public void fullSyncUploadsFetchesDeletesAndASecondSyncChangesNothing() throws Exception {
        // Three cases: mine is a local change, theirs exists only on the server, and gone is
        // stored locally at version 1 while the other device saves it at version 0 and then
        // deletes it at version 1.
        String mine = local("title:'mine'");
        String theirs = device(UUID.randomUUID().toString(), 0, 0);
        String gone = UUID.randomUUID().toString();
        store.insertNote(note("{cid:'" + gone + "',version:1}"));
        device(gone, 0, 0);
        device(gone, 1, 1);

        assertEquals("true", sync());
        assertEquals("mine", server.notes.get(mine).fields.get("title"));
        // Uploading clears the note's pending action back to 0.
        assertEquals(0, store.getNote(mine).getAction());
        assertEquals("from device", store.getNote(theirs).getTitle());
        assertNull(store.getNote(gone));
        assertTrue(changed());
        // The last update time is kept per user under note_last_update_time followed by the puid,
        // here p1, and must reach at least the deleted note's server time.
        assertTrue(PrefUtils.get(ctx, "note_last_update_timep1", 0L) >= server.notes.get(gone).updateTime);

        // A second sync with nothing new should report no change and cost exactly one more
        // request.
        int requests = standIn.server.requests.size();
        assertEquals("true", sync());
        assertTrue(!changed());
        assertEquals(requests + 1, standIn.server.requests.size());
    }

    @Test
    public void countIsLocalPlusRemoteChangesAnd100PastADifferenceOf99() throws Exception {
        local("title:'mine'");
        device(UUID.randomUUID().toString(), 0, 0);
        device(UUID.randomUUID().toString(), 0, 0);
        // One local change plus two notes saved by the other device gives 3.
        assertEquals(3, count());

        // Adding 99 more server notes for p1 makes 101 remote changes and 102 in all, yet the test
        // expects the count to stop at 100.
        for (int i = 0; i < 99; i++) {
            NoteRoutes.Stored stored = new NoteRoutes.Stored();
            stored.puid = "p1";
            server.notes.put("n" + i, stored);
        }
        assertEquals(100, count());
    }

    private void uploadAppliesTheServersAction(boolean byId) throws Exception {
        // A three-byte file is enough for the image upload; its content is never checked.
        File file = new File(ctx.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        NoteImageDao.getInstance(ctx).save(JsonParser.getInstance().fromJson(
                "{code:'i1',localPath:'" + file.getPath() + "'}", NoteImage.class));
        // The content refers to the image by code i1, which ties the note to the NoteImage saved
        // above.
        String cid = local("title:'mine',content:'see <img code=\"i1\"/>'");
        // uploaded with its image
        assertEquals(1, upload(byId, cid).getResult());
        // After the upload the image record holds the server's file URL, and the same URL must
        // appear in the note's imgs field.
        String url = NoteImageDao.getInstance(ctx).getByCode("i1").getImgUrl();
        assertTrue(url.startsWith(standIn.server.url("upload.portal.example/file")));
        assertTrue(server.notes.get(cid).fields.get("imgs").toString().contains(url));
        assertEquals(1, store.getNote(cid).getVersion());
        // "update": the server's copy is newer
        device(cid, 1, 0);
        assertEquals(1, upload(byId, cid).getResult());
        assertEquals("from device", store.getNote(cid).getTitle());
        // "delete"
        Note note = store.getNote(cid);
        // editStatus 2 marks the note for deletion; the test expects it removed locally and
        // flagged deleted on the server.
        note.setEditStatus(2);
        store.updateNote(note);
        assertEquals(1, upload(byId, cid).getResult());
        assertNull(store.getNote(cid));
        assertTrue(server.notes.get(cid).deleted);
        // "check": its notebook is neither on the server nor here
        String lost = local("notebookCid:'nb9'");
        assertEquals(1, upload(byId, lost).getResult());
        assertNull(store.getNote(lost));
        assertNull(server.notes.get(lost));
    }

    @Test
    public void noteUploadTaskAppliesTheServersAction() throws Exception {
        uploadAppliesTheServersAction(false);
    }

    @Test
    public void noteUploadTask2AppliesTheServersActionAndSkipsDrafts() throws Exception {
        uploadAppliesTheServersAction(true);
        // StoredNoteUploadTask reports null for a note saved with editStatus 5 and never sends it.
        String draft = local("editStatus:5");
        assertNull(upload(true, draft));
        assertNull(server.notes.get(draft));
    }

    /**
     * Native graphics mode makes Bitmap keep and encode real pixels, which the file size checks
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeImageIsUploadedCompressed() throws Exception {
        // 400 by 400 random pixels from a fixed seed give a repeatable PNG that barely compresses.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int i = 0; i < 400 * 400; i++) {
            // OR-ing 0xff000000 sets full alpha, so each pixel is an opaque random colour.
            bitmap.setPixel(i % 400, i / 400, random.nextInt() | 0xff000000);
        }
        File file = new File(ctx.getCacheDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Guards the premise that the source file counts as large, above 200 KiB.
        assertTrue(file.length() > 200 * 1024);
        NoteImageDao.getInstance(ctx).save(JsonParser.getInstance().fromJson(
                "{code:'i2',localPath:'" + file.getPath() + "'}", NoteImage.class));
        String cid = local("content:'<img code=\"i2\"/>'");
        assertEquals(1, upload(false, cid).getResult());
        // The server keeps the first uploaded file under id "1"; the test expects its name to
        // start with compressed_ and its bytes to be fewer than the original's.
        StandInServer.Part sent = standIn.server.area(CoreRoutes.class).files.get("1");
        assertTrue(sent.fileName.startsWith("compressed_") && sent.data.length < file.length());
    }

    @Test
    public void aSignedOutUserSyncsNothing() throws Exception {
        // With no account, the full sync reports "false", the notebook sync reports null, and no
        // request reaches the note service host.
        AccountManager.getInstance().signOut();
        assertEquals("false", sync());
        NoteBookDao.getInstance(ctx).saveNoteBook(JsonParser.getInstance().fromJson("{cid:'nb1',name:'Work'}", NoteBook.class));
        NoteBookSyncTask task = new NoteBookSyncTask(ctx);
        task.setListener(listener);
        result = this;
        task.execute("nb1");
        assertNull(awaitResult());
        assertFalse(standIn.server.requests.toString().contains("note-service.example"));
    }

    /** Opens the note's screen, edits and saves it; the text the screen showed first. */
    private String edit(String cid, String content) {
        // The screen is given the note's cid under the extra "uuid".
        Intent intent = new Intent(ctx, ShowNoteActivity.class).putExtra("uuid", cid);
        ShowNoteActivity screen = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        String shown = screen.contentEdit.getText().toString();
        screen.contentEdit.setText(content);
        screen.save();
        return shown;
    }

    @Test
    public void showNoteActivityOpensTheStoredNoteAndKeepsASecondEdit() throws Exception {
        String cid = UUID.randomUUID().toString();
        // The cid is not stored yet, so the screen opens empty; saving should create the note, and
        // version 1 shows it has been uploaded.
        assertEquals("", edit(cid, "first"));
        StandInRule.await(() -> store.getNote(cid).getVersion() == 1);
        // Reopening shows the first edit, and the second save must bring both copies to version 2
        // with the new content.
        assertEquals("first", edit(cid, "second"));
        StandInRule.await(() -> store.getNote(cid).getVersion() == 2);
        assertEquals("second", server.notes.get(cid).fields.get("content"));
        assertEquals("second", store.getNote(cid).getContent());
    }

    @Test
    public void aMovedNoteIsSentWithTheStoredTop() throws Exception {
        // The store holds top 1 while the task is handed a copy with top 0; with editStatus 4 the
        // test expects top to be taken from the store, so the server receives 1.
        String cid = local("editStatus:4,top:1");
        Note stale = store.getNote(cid);
        stale.setTop(0);
        result = this;
        NoteUploadTask task = new NoteUploadTask(ctx);
        task.setListener(listener);
        task.execute(stale);
        awaitResult();
        assertEquals(1, server.notes.get(cid).fields.get("top"));
    }

    @Test
    public void offlineUploadsNothing() throws Exception {
        // Clearing the active network makes both upload tasks report null and send nothing.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String cid = local("title:'mine'");
        assertNull(upload(false, cid));
        assertNull(upload(true, cid));
        assertTrue(server.notes.isEmpty());
    }

    @Test
    public void attachmentsWithoutTheirFileAreSentWithTheNote() throws Exception {
        // Attachments of types 26 and 29 with no file path go out inside the note, through full
        // sync and through NoteUploadTask alike.
        String synced = local("attachment:[{attachmentType:26},{attachmentType:29}]");
        assertEquals("true", sync());
        assertEquals(1, store.getNote(synced).getVersion());
        String uploaded = local("attachment:[{attachmentType:26},{attachmentType:29}]");
        assertEquals(1, upload(false, uploaded).getResult());
    }

    @Test
    public void attachmentFilesGoFirstThenTheNote() throws Exception {
        File video = new File(ctx.getCacheDir(), "clip.mp4");
        // An empty file is enough, since only its path is placed in the attachment.
        new FileOutputStream(video).close();
        String cid = local("attachment:[{attachmentType:26},{attachmentType:29,att_video:{file_path:'" + video.getPath() + "'}}]");
        // The note waits on its attachment file, so the task reports null and the note reaches the
        // server later, which version 1 marks.
        assertNull(upload(true, cid));
        StandInRule.await(() -> store.getNote(cid).getVersion() == 1);
        // The file's server id "1" is written into the attachment as objectId2, and the local
        // video attachment's status becomes 2.
        assertTrue(server.notes.get(cid).fields.get("attachment").toString().contains("\"objectId2\":\"1\""));
        assertEquals(2, store.getNote(cid).getAttachment().get(1).getAtt_video().getStatus());
    }
}
