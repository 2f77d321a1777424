/*
 * Tests NoticeDao on Robolectric's application. It covers upserts keyed by id and send tag,
 * lookups, paged list queries for each box, read filters, search ranking, and counts and deletes
 * per account. setUp clears the static singleton and signs in account 7 before getInstance, so
 * each test gets a new instance created after that sign-in. The notice helper sets topTime to top
 * times id, and fill adds 25 unpinned rows plus two pinned ones.
 */
package notice.store;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NoticeDaoTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private NoticeDao dao;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a new instance for this test's
        // application.
        NoticeDao.instance = null;
        StandInRule.signIn("7", "700", "Ann");
        dao = NoticeDao.getInstance(RuntimeEnvironment.getApplication());
    }

    private static NoticeInfo notice(int id, int sendTag, int top, int folderId, int sourceType, String title) {
        NoticeInfo info = new NoticeInfo();
        info.setId(id);
        info.setSendTag(sendTag);
        info.setTop(top);
        // Unpinned rows get topTime 0 and pinned rows get their id, so pinned 40 sorts ahead of
        // 30.
        info.setTopTime(top * id);
        info.setFolderId(folderId);
        info.setSourceType(sourceType);
        info.setTitle(title);
        info.setTag("work");
        return info;
    }

    private static String ids(List<NoticeInfo> list) {
        List<String> ids = new ArrayList<>();
        for (NoticeInfo info : list) {
            ids.add("" + info.getId());
        }
        return String.join(",", ids);
    }

    /** 25 unpinned rows (ids 1..25) and pinned rows 30 and 40. */
    private void fill(int sendTag, int folderId, int sourceType) {
        List<NoticeInfo> list = new ArrayList<>();
        for (int id = 1; id <= 25; id++) {
            list.add(notice(id, sendTag, 0, folderId, sourceType, "n" + id));
        }
        list.add(notice(30, sendTag, 1, folderId, sourceType, "p30"));
        list.add(notice(40, sendTag, 1, folderId, sourceType, "p40"));
        dao.saveNotices(list);
    }

    @Test
    public void saveInsertsThenUpdatesAndLookupsFindById() {
        NoticeInfo received = notice(5, 0, 0, 0, 0, "old");
        received.setContent("body");
        // The same id 5 with send tags 0 and 1 yields two separate rows.
        dao.saveNotices(Arrays.asList(received, notice(5, 1, 0, 0, 0, "sent")));
        received.setTitle("new");
        // Saving id 5 with tag 0 again updates that row in place, so countAll stays 2 and the
        // title becomes new.
        dao.saveNotices(Arrays.asList(received));

        assertEquals(2, dao.countAll());
        assertEquals("new", dao.findInboxNotice("5").getTitle());
        assertEquals("body", dao.findNotice(5, 0).getContent());
        assertEquals("sent", dao.findNoticeByInfo(notice(5, 1, 0, 0, 0, null)).getTitle());
        // A missing id gives null rather than an empty notice.
        assertNull(dao.findNotice(6, 0));
    }

    @Test
    public void listsGivePinnedThen20AndPageBelowTheSmallestId() {
        fill(0, 0, 14);
        // First page: both pinned rows by topTime, then 20 unpinned rows by descending id, 22 in
        // all.
        assertEquals("40,30,25,24,23,22,21,20,19,18,17,16,15,14,13,12,11,10,9,8,7,6", ids(dao.inbox("")));
        // Passing the smallest id of the previous page returns only the rows below it, here ids 5
        // to 1.
        assertEquals("5,4,3,2,1", ids(dao.inbox("6")));
        assertEquals(22, dao.list("").size());
        assertEquals(22, dao.letterInbox("").size());
        assertEquals("5,4,3,2,1", ids(dao.letterInboxList("6")));
        assertEquals(22, dao.region("", 14).size());
        // Received rows of source type 14 appear in neither the system inbox nor the sent list.
        assertEquals(0, dao.systemInbox("").size() + dao.send("").size());

        dao.deleteAll();
        // Refilled as send tag 1 with source type 4001, the rows now show in send and systemInbox
        // but not in inbox or systemInboxList.
        fill(1, 0, 4001);
        assertEquals("40,30,25", ids(dao.send("").subList(0, 3)));
        assertEquals("3,2,1", ids(dao.systemInbox("4")));
        assertEquals(0, dao.systemInboxList("").size() + dao.inbox("").size());
        assertEquals(22, dao.listNoticesByTag("", "1", "work").size());
        // Paging by tag follows the same rule: only ids below 3.
        assertEquals("2,1", ids(dao.listNoticesByTag("3", "1", "work")));
    }

    @Test
    public void readFiltersSplitReadAndUnread() {
        NoticeInfo read = notice(1, 0, 0, 0, 0, "read");
        read.setIsread(1);
        NoticeInfo unread = notice(2, 0, 0, 0, 0, "unread");
        // Pinned, read, and with readStatus 1.
        NoticeInfo receipt = notice(3, 0, 1, 0, 0, "receipt");
        receipt.setIsread(1);
        receipt.setReadStatus(1);
        dao.saveNotices(Arrays.asList(read, unread, receipt));

        // Pinned row 3 comes first in both filters: state 0 pairs it with unread 2, and state 1
        // pairs it with read 1.
        assertEquals("3,2", ids(dao.inboxByReadState("", 0)));
        assertEquals("3,1", ids(dao.inboxByReadState("", 1)));
        assertEquals("3,2,1", ids(dao.inboxBySourceType("", 0)));
        // Only the row with readStatus 1 is returned here, while countUnread reports 2 of the 3
        // rows.
        assertEquals("3", ids(dao.getReadNotices()));
        assertEquals(2, dao.countUnread());
    }

    @Test
    public void searchRanksPinnedFirstAndPagesBy20() {
        List<NoticeInfo> list = new ArrayList<>();
        for (int id = 1; id <= 22; id++) {
            list.add(notice(id, 0, 0, 0, 1000, "t" + id));
            list.get(id - 1).setContent("about the match");
        }
        // Row 5 gets the word in its title and row 3 is pinned; row 50 added next is sent, sits in
        // folder 2 and has the word in its title.
        list.get(4).setTitle("match in title");
        list.get(2).setTop(1);
        list.add(notice(50, 1, 0, 2, 0, "sent match"));
        dao.saveNotices(list);

        List<NoticeInfo> first = dao.search("match", 0, 0, null, 0);
        // Pinned 3 comes first, then title matches 5 and 50, then content-only matches from 22
        // down; the first page stops at 20 of the 23 matches.
        assertEquals("3,5,50,22", ids(first.subList(0, 4)));
        assertEquals(20, first.size());
        // Offset 20 returns the remaining 3 matches.
        assertEquals(3, dao.search("match", 0, 0, null, 20).size());
        // With a second argument of 2 or 4, sent row 50 is left out; 1, 5 with tag work, 6 with
        // folder 2, and 7 return only row 50.
        assertEquals("3,5,22", ids(dao.search("match", 2, 0, null, 0).subList(0, 3)));
        assertEquals("3,5,22", ids(dao.search("match", 4, 0, null, 0).subList(0, 3)));
        assertEquals("50", ids(dao.search("match", 1, 0, null, 0)));
        assertEquals("50", ids(dao.search("match", 5, 0, "work", 0)));
        assertEquals("50", ids(dao.search("match", 6, 2, null, 0)));
        assertEquals("50", ids(dao.search("match", 7, 0, null, 0)));
        // A keyword holding a quote and an empty keyword both give no results.
        assertEquals(0, dao.search("it's", 0, 0, null, 0).size());
        assertEquals(0, dao.search("", 0, 0, null, 0).size());
    }

    @Test
    public void countsAndDeletesTouchTheCurrentAccountOnly() {
        fill(0, 3, 0);
        dao.saveNotices(Arrays.asList(notice(60, 1, 0, 3, 0, "sent"), notice(61, 1, 0, 0, 0, "sent")));
        Folders folder = new Folders();
        folder.setId(3);
        // Folder 3 holds the 27 filled rows plus sent row 60; 27 of those count as unread, and
        // there are 2 sent rows overall.
        assertEquals(28, dao.countInFolder(folder));
        assertEquals(27, dao.countUnreadInFolder(folder));
        assertEquals(2, dao.countSent());
        assertEquals(22, dao.folder("", 3).size());

        dao.deleteNotice(60, 1);
        dao.delete("1");
        dao.deleteNoticeInfo(notice(2, 0, 0, 0, 0, null));
        // Deleting sent 60 and received rows 1 and 2 leaves 25 in folder 3.
        assertEquals(25, dao.countInFolder(folder));
        dao.deleteByFolder("3");
        // Only sent row 61, in folder 0, survives the folder delete.
        assertEquals(1, dao.countAll());

        StandInRule.signIn("8", "800", "Bob");
        fill(0, 0, 0);
        // deleteAll under account 8 clears that account's rows only; after signing back in as 7,
        // row 61 is still listed.
        dao.deleteAll();
        assertEquals(0, dao.countAll());
        StandInRule.signIn("7", "700", "Ann");
        assertEquals("61", ids(dao.send("")));
    }
}
