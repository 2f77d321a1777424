/*
 * Robolectric tests that run the note module's background jobs against a local test server and the
 * app's SQLite database, then check both sides. Each job reports through the shared TaskListener
 * or the done() observer, which store the outcome in result. awaitResult() blocks until that field
 * leaves its marker value and then resets it, so one test can start a job, await it and start the
 * next. Setup signs in a user with puid p1, and local rows are seeded through the DAOs or raw
 * inserts before each job runs.
 */
package app.note;

import android.arch.lifecycle.Observer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.common.json.JsonParser;
import app.common.task.TaskListener;
import app.core.base.net.ApiResponse;
import app.core.mobile.note.constant.DynamicConstants;
import app.core.mobile.note.store.NoteBookDao;
import app.core.mobile.note.store.NoteStore;
import app.note.history.ForwardHistoryHelper;
import app.note.history.NoteRemoteCalls;
import app.note.sync.DraftSyncer;
import app.note.sync.DynamicListLoader;
import app.note.sync.NoteBookSyncTask;
import app.shared.mobile.dao.AppDatabaseHelper;
import standin.NoteRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private Context ctx;
    /**
     * Holds the last job outcome, or this as the "nothing yet" marker; this is used rather than
     * null because some jobs report null as their result.
     */
    private Object result;
    private final TaskListener listener = r -> result = r;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Signs in uid u1 with puid p1; the remote call test seeds its server note under that same
        // puid.
        StandInRule.signIn("u1", "p1", "Ann");
        // Starts at the marker so the first await waits for a real result.
        result = this;
    }

    private Object awaitResult() throws Exception {
        // Waits for any listener to replace the marker; resetting it afterwards keeps the next
        // await in the same test from seeing this result again.
        StandInRule.await(() -> result != this);
        Object r = result;
        result = this;
        return r;
    }

    private <T> Observer<ApiResponse<T>> done() {
        return r -> {
            // Observers first receive a response still in its loading state; skipping those keeps
            // awaitResult from returning before the finished response arrives.
            if (!r.isLoading()) {
                result = r;
            }
        };
    }

    /**
     * Seeds are written as single-quoted JSON with unquoted keys, which this parser is expected to
     * accept.
     */
    private static NoteBook book(String json) {
        return JsonParser.getInstance().fromJson(json, NoteBook.class);
    }

    private SQLiteDatabase db() {
        return AppDatabaseHelper.getInstance(ctx).getWritableDatabase();
    }

    @Test
    public void noteBookSyncPushesTheNotebookAndAppliesTheServersAction() throws Exception {
        NoteBookDao dao = NoteBookDao.getInstance(ctx);
        dao.saveNoteBook(book("{cid:'nb1',name:'Work'}"));
        NoteBookSyncTask task = new NoteBookSyncTask(ctx);
        task.setListener(listener);
        task.execute("nb1");
        // First run: the notebook is new on the server, so the test expects success (1), the name
        // stored under nb1 and the local copy raised to version 1.
        assertEquals(1, ((TData<?>) awaitResult()).getResult());
        assertEquals("Work", standIn.server.area(NoteRoutes.class).notebooks.get("nb1").fields.get("name"));
        assertEquals(1, dao.getNoteBook("nb1").getVersion());

        // Saving it again at version 1 with editStatus 2 makes the next sync delete it; the test
        // expects it gone both locally and on the server.
        dao.saveNoteBook(book("{cid:'nb1',name:'Work',version:1,editStatus:2}"));
        task = new NoteBookSyncTask(ctx);
        task.setListener(listener);
        task.execute("nb1");
        assertEquals(1, ((TData<?>) awaitResult()).getResult());
        assertNull(dao.getNoteBook("nb1"));
        assertTrue(standIn.server.area(NoteRoutes.class).notebooks.isEmpty());
    }

    @Test
    public void draftSyncerMovesDraftsToTheDraftStoreAndKeepsThem() throws Exception {
        // Clears the shared instance so this test builds a syncer on its own context instead of
        // reusing one from an earlier test.
        DraftSyncer.instance = null;
        NoteStore.getInstance(ctx).insertNote(NoteSyncTest.note("{cid:'caogao_d1',editStatus:5,editorData:{content:'x'}}"));
        DraftSyncer.getInstance(ctx).syncDrafts(listener);
        awaitResult();
        // The draft leaves the note store, and note_draft keeps it under the shorter cid d1 with
        // that id written into its JSON.
        assertNull(NoteStore.getInstance(ctx).getNote("caogao_d1"));
        Cursor cursor = db().rawQuery("SELECT cid, json FROM note_draft", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("d1", cursor.getString(0));
        assertTrue(cursor.getString(1).contains("\"id\":\"d1\""));
        cursor.close();
    }

    @Test
    public void dynamicListLoaderGivesTheCachedPageWithItsRecommendations() throws Exception {
        // Clears the shared instance for the same reason as in the draft test.
        DynamicListLoader.instance = null;
        DynamicListLoader loader = DynamicListLoader.getInstance(ctx);
        // The page for type 1, cursor c and group g1 and the group's recommendations are cached as
        // separate entries; loading the page merges both into one result.
        loader.saveDynamicData(1, "c", 1, "g1", "{data:{list:[{id:'d1'}]}}");
        loader.saveDynamicData(DynamicConstants.RECOMMEND_DATA_TYPE, DynamicConstants.RECOMMEND_DATA_CURSOR, 1, "g1", "{list:[{id:'r1'}]}");
        loader.loadDynamicList(1, "c", "g1", 1, listener);
        TDataDynamicList<DynamicDataInfo> page = (TDataDynamicList<DynamicDataInfo>) awaitResult();
        assertEquals("d1", page.getData().getList().get(0).getId());
        assertEquals("r1", ((DynamicRecommend) page.gettDynamicRecommendData().getList().get(0)).getId());

        // A truncated recommendation entry can't be parsed; the test expects the page to come back
        // without recommendations and the bad entry to be removed from the data store.
        loader.saveDynamicData(DynamicConstants.RECOMMEND_DATA_TYPE, DynamicConstants.RECOMMEND_DATA_CURSOR, 1, "g1", "{list:");
        loader.loadDynamicList(1, "c", "g1", 1, listener);
        assertNull(((TDataDynamicList<?>) awaitResult()).gettDynamicRecommendData());
        assertNull(loader.dataStore.loadDynamicData(DynamicConstants.RECOMMEND_DATA_TYPE, DynamicConstants.RECOMMEND_DATA_CURSOR, "g1", 1));
        // Nothing is cached for group other, so the listener receives null.
        loader.loadDynamicList(1, "c", "other", 1, listener);
        assertNull(awaitResult());
    }

    @Test
    public void forwardHistoriesAreNotebooksPreferringTheLocalCopyWithoutInoperableOnes() {
        NoteBookDao.getInstance(ctx).saveNoteBook(book("{cid:'b2',name:'local',operable:1}"));
        // Each row is target_type then target_json, and type 2 rows are notebooks: b1 is
        // inoperable with no local copy, b2's sent copy is inoperable but its local copy is
        // operable, and the type 1 row is no notebook, so only b2 should remain, taken from the
        // local copy.
        String[][] rows = {{"2", "{cid:'b1',operable:0}"}, {"2", "{cid:'b2',name:'sent',operable:0}"}, {"1", "{id:'g1'}"}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put("target_type", rows[i][0]);
            values.put("target_json", rows[i][1]);
            values.put("forward_time", i);
            db().insert("forward_history", null, values);
        }
        List<ForwardHistory> histories = ForwardHistoryHelper.loadHistories(ctx);
        assertEquals(1, histories.size());
        assertEquals("local", histories.get(0).getNoteBook().getName());
    }

    @Test
    public void remoteCallsGiveRecycleBinStateStatusAndInfo() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The server note carries puid p1, the puid setUp signed in.
        NoteRoutes.Stored note = new NoteRoutes.Stored();
        note.puid = "p1";
        note.fields.put("cid", "n1");
        note.fields.put("title", "Plan");
        standIn.server.area(NoteRoutes.class).notes.put("n1", note);

        NoteRemoteCalls.updateNoteState(activity, "n1", true, done());
        assertEquals("1", ((ApiResponse<TData<String>>) awaitResult()).data.getData());
        NoteRemoteCalls.queryNoteStatus(activity, "n1", done());
        assertEquals("1", ((ApiResponse<TData<String>>) awaitResult()).data.getData());
        // "Pl" is part of the title Plan, and the test expects exactly that one note in the
        // recycle list.
        NoteRemoteCalls.fetchRecycleList(activity, "", 1, 10, 0, "Pl", done());
        assertEquals(1, ((ApiResponse<com.gartetor.to.TDataList<?>>) awaitResult()).data.getList().size());
        NoteRemoteCalls.fetchNoteInfo(activity, 0, "n1", done());
        assertEquals("Plan", ((ApiResponse<TData<com.elnoren.mobile.note.NoteInfo>>) awaitResult()).data.getData().getTitle());
    }
}
