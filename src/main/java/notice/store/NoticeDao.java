/*
 * Keeps a local SQLite copy of notices in the table list_noticeinfo and filters every read, write,
 * delete and count by the current account's puid, which is read from AccountManager on each call.
 * noticeMapper turns a row into a NoticeInfo, and toContentValues turns a NoticeInfo back into a
 * row with the same column names. Writes go through saveOrUpdate, which looks a row up by (puid,
 * id, sendTag) and then updates it or inserts it. The list methods page by descending id and put
 * pinned rows first. search builds a temporary table when offset is 0 and reads later pages from
 * it, so a search at offset 0 must run before any later offset for the same keyword.
 */
package notice.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.shared.data.sql.AbstractRowMapper;
import app.shared.data.sql.RowMapper;
import core.log.DebugLogger;
import app.shared.mobile.dao.BaseDao;

/**
 * A data-access object over list_noticeinfo. Query, existence and mapping helpers (query, get,
 * exist) are inherited from BaseDao, and database handles come from AppDatabase rather than from
 * the Context given to the constructor.
 */
public class NoticeDao extends BaseDao {
    /**
     * Builds the shared instance on the first call and returns it on every call after that.
     * Because the method is synchronized, two threads that race on the first call still create
     * only one instance. Passing the application context means the instance keeps no reference to
     * whichever component called first.
     */
    public static synchronized NoticeDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * Holds the instance created by getInstance. It stays null until the first call.
     */
    public static NoticeDao instance;

    /**
     * Maps one cursor row to a NoticeInfo by looking up each column by name. It is shared by every
     * find, list and search method here. The column names must stay in step with the keys written
     * in toContentValues. The puid column is written there but not read back here, so a mapped
     * NoticeInfo has no account field set from the row.
     */
    public static final RowMapper<NoticeInfo> noticeMapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo mapRow(Cursor cursor) throws SQLiteException {
            final NoticeInfo item = new NoticeInfo();

            item.setId(getInt(cursor, "id"));
            item.setLogo(getString(cursor, "logo"));
            item.setTitle(getString(cursor, "title"));
            item.setContent(getString(cursor, "content"));
            item.setCreaterPuid(getInt(cursor, "createrPuid"));
            // insertTime and topTime are read as long values and the other numeric columns as int,
            // which matches what toContentValues writes.
            item.setInsertTime(getLong(cursor, "insertTime"));
            item.setCreaterName(getString(cursor, "createrName"));
            item.setToNameStr(getString(cursor, "toNames"));
            item.setSourceType(getInt(cursor, "sourceType"));
            item.setTag(getString(cursor, "tag"));
            item.setIdCode(getString(cursor, "idCode"));
            item.setSend_sign(getInt(cursor, "send_sign"));
            item.setTop(getInt(cursor, "top"));
            item.setCount_all(getInt(cursor, "count_all"));
            item.setCount_read(getInt(cursor, "count_read"));
            item.setIsread(getInt(cursor, "isread"));
            item.setReadStatus(getInt(cursor, "readStatus"));
            item.setFolderId(getInt(cursor, "folderId"));
            item.setLetterMode(getString(cursor, "letterMode"));
            item.setAllowComments(getInt(cursor, "allowComments"));
            // Several columns differ from their setter names: toNames fills ToNameStr,
            // receiverArray fills ReceiverArrayStr, tocc fills ToccStr, editor_data_id fills
            // EditorId, extend_param fills ExtendParamStr, imgs fills ImgStr, and reply fills
            // ReplyStr. A renamed column has to be changed here and in toContentValues together.
            item.setReceiverArrayStr(getString(cursor, "receiverArray"));
            item.setToccStr(getString(cursor, "tocc"));
            item.setEditorId(getString(cursor, "editor_data_id"));
            item.setIsRtf(getInt(cursor, "is_rtf"));
            item.setRtf_content(getString(cursor, "rtf_content"));
            item.setExtendParamStr(getString(cursor, "extend_param"));
            item.setImgStr(getString(cursor, "imgs"));
            item.setAttachment(getString(cursor, "attachment"));
            item.setReplyStr(getString(cursor, "reply"));
            item.setIssuingDeptId(getString(cursor, "issuing_dept_id"));
            item.setSourceUrl(getString(cursor, "sourceUrl"));
            item.setIsProcess(getInt(cursor, "isProcess"));
            item.setStatus(getInt(cursor, "status"));
            item.setIssuingArrayStr(getString(cursor, "issuingArray"));
            item.setSendTag(getInt(cursor, "sendTag"));
            item.setTopTime(getLong(cursor, "topTime"));

            return item;
        }
    };

    /**
     * Passes the context to BaseDao. Callers normally go through getInstance, so that all of them
     * share one object.
     */
    public NoticeDao(Context context) {
        super(context);
    }

    /**
     * Returns false only when the list is null or empty. Otherwise it returns true even if some
     * items fail, because the result of each saveOrUpdate is discarded. No transaction is opened
     * here, so each item is written as a separate statement.
     */
    public boolean saveNotices(List<NoticeInfo> noticeInfoList) {
        if (noticeInfoList == null || noticeInfoList.isEmpty()) {
            return false;
        }
        for (NoticeInfo item : noticeInfoList) {
            saveOrUpdate(item);
        }
        return true;
    }

    /**
     * The row key is (puid, id, sendTag), so the same id can exist twice: once with sendTag 0 and
     * once with sendTag 1. For example, saving id 42 with sendTag 1 while a row for id 42 with
     * sendTag 0 already exists inserts a second row and leaves the first unchanged. A null item
     * returns false and writes nothing.
     */
    public boolean saveOrUpdate(NoticeInfo item) {
        if (item == null) {
            return false;
        }
        if (existsNotice(item)) {
            return updateNotice(item);
        }
        return insertNotice(item);
    }

    /**
     * Overwrites every column with the values from toContentValues. The puid, id and sendTag
     * written are the same values used in the where clause, so the row keeps its key. Returns true
     * when at least one row matched. An item with no stored row returns false and nothing is
     * inserted.
     */
    public boolean updateNotice(NoticeInfo item) {
        ContentValues values = toContentValues(item);
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        // The puid is read at call time, so after an account switch every method here works on the
        // new account's rows.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int rows = db.update("list_noticeinfo", values,
                "puid =? and id =? and sendTag =?",
                new String[]{puid, "" + item.getId(), "" + item.getSendTag()});
        return rows > 0;
    }

    /**
     * Uses the same three-part key as updateNotice and deleteNotice. That match is what makes
     * saveOrUpdate choose update rather than insert.
     */
    public boolean existsNotice(NoticeInfo item) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", null,
                "puid =? and id =? and sendTag =?",
                new String[]{puid, "" + item.getId(), "" + item.getSendTag()}, null, null, null);
        return exist(cursor);
    }

    /**
     * Same key lookup as existsNotice, except that the matching row is mapped to a NoticeInfo
     * through noticeMapper.
     */
    public NoticeInfo findNotice(int notice_id, int sendTag) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", null,
                "puid =? and id =? and sendTag =?",
                new String[]{puid, "" + notice_id, "" + sendTag}, null, null, null);
        NoticeInfo result = get(cursor, noticeMapper);
        return result;
    }

    /**
     * Equivalent to findNotice(info.getId(), info.getSendTag()).
     */
    public NoticeInfo findNoticeByInfo(NoticeInfo info) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", null,
                "puid =? and id =? and sendTag =?",
                new String[]{puid, "" + info.getId(), "" + info.getSendTag()}, null, null, null);
        NoticeInfo result = get(cursor, noticeMapper);
        return result;
    }

    /**
     * sendTag is fixed to 0, and the id arrives as text and is bound without conversion.
     */
    public NoticeInfo findInboxNotice(String notice_id) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", null,
                "puid =? and id =? and sendTag =?",
                new String[]{puid, notice_id, "0"}, null, null, null);
        NoticeInfo result = get(cursor, noticeMapper);
        return result;
    }

    /**
     * Returns rows where both isread and readStatus are 1, for any sendTag and folder. No order is
     * given, so the rows come back in whatever order SQLite scans them.
     */
    public List<NoticeInfo> getReadNotices() {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("list_noticeinfo", null, "puid =? and isread =? and readStatus =?",
                new String[]{puid, "1", "1"}, null, null, null);
        List<NoticeInfo> result = query(cursor, noticeMapper);
        return result;
    }

    /**
     * Removes the single row for this key and returns true whether or not any row matched.
     */
    public boolean deleteNotice(int notice_id, int sendTag) {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        db.delete("list_noticeinfo", "puid =? and id =? and sendTag =?",
                new String[]{puid, "" + notice_id, "" + sendTag});
        return true;
    }

    /**
     * Unlike deleteNotice, it matches on id alone within the account, so the rows for both sendTag
     * values are removed together.
     */
    public boolean delete(String notice_id) {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        db.delete("list_noticeinfo", "puid =? and id =?", new String[]{puid, notice_id});
        return true;
    }

    /**
     * Removes every row of the account in the folder, whatever its sendTag or pin state.
     */
    public boolean deleteByFolder(String folderId) {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        db.delete("list_noticeinfo", "puid =? and folderId =?", new String[]{puid, folderId});
        return true;
    }


    /**
     * Only the current account's rows are deleted. Rows stored under other puid values stay in the
     * table.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        db.delete("list_noticeinfo", "puid =?", new String[]{puid});
        return true;
    }

    /**
     * Equivalent to deleteNotice(info.getId(), info.getSendTag()).
     */
    public boolean deleteNoticeInfo(NoticeInfo info) {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        db.delete("list_noticeinfo", "puid =? and id =? and sendTag =?",
                new String[]{puid, "" + info.getId(), "" + info.getSendTag()});
        return true;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so the check against 0 turns
     * it into a success flag. The caller is expected to have ruled out an existing key, which
     * saveOrUpdate does through existsNotice.
     */
    public boolean insertNotice(NoticeInfo item) {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        ContentValues values = toContentValues(item);

        return db.insert("list_noticeinfo", null, values) > 0;
    }

    /**
     * Name of the temporary table that search creates and pages through. Because it is TEMPORARY,
     * SQLite keeps it only for the database connection that created it.
     */
    private static final String NOTICE_TABLE_NAME = "notice_search";

    /**
     * The send_sign argument is compared with the sendTag column, not with the send_sign column.
     * Both it and tag are bound as text.
     */
    public List<NoticeInfo> listNoticesByTag(String lastId, String send_sign, String tag) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        // An empty lastId requests the first page. That page holds every pinned row by topTime with
        // no limit, followed by the 20 newest unpinned rows. A non-empty lastId is the smallest id
        // already shown, and it returns the next 20 unpinned rows below that id. Pinned rows
        // appear only on the first page, so later pages never repeat them. The same scheme applies
        // to every list method below.
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and tag =? and top =? and puid =?",
                    new String[]{send_sign, tag, "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            // The limit string "0,20" means skip 0 rows and return at most 20.
            cursor = db.query("list_noticeinfo", null, "sendTag =? and tag =? and top =? and puid =?",
                    new String[]{send_sign, tag, "0", puid}, null, null, "id desc ", "0,20");

        } else {
            // Worked example: if the last unpinned row on the first page has id 105, passing "105"
            // returns ids 104 and lower, at most 20 of them, still newest first.
            cursor = db.query("list_noticeinfo", null, "sendTag =? and tag =? and top =? and puid =? and id <?",
                    new String[]{send_sign, tag, "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo>  noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Matches on sourceType alone, so rows with any sendTag and in any folder are included.
     * letterInboxList narrows the same set to sendTag 0 and folderId 0.
     */
    public List<NoticeInfo> letterInbox(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sourceType in (0,14) and top =? and puid =?",
                    new String[]{"1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sourceType in (0,14) and top =? and puid =?",
                    new String[]{"0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sourceType in (0,14) and top =? and puid =? and id <?",
                    new String[]{"0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Same sourceType set as letterInbox, restricted to sendTag 0 and folderId 0.
     */
    public List<NoticeInfo> letterInboxList(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =?",
                    new String[]{"0", "0", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =?",
                    new String[]{"0", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =? and id <?",
                    new String[]{"0", "0", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Matches on the three listed sourceType values with no sendTag or folder condition.
     * systemInboxList adds both conditions.
     */
    public List<NoticeInfo> systemInbox(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sourceType in (4000,4001,4002) and top =? and puid =?",
                    new String[]{"1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sourceType in (4000,4001,4002) and top =? and puid =?",
                    new String[]{"0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sourceType in (4000,4001,4002) and top =? and puid =? and id <?",
                    new String[]{"0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Same sourceType set as systemInbox, restricted to sendTag 0 and folderId 0.
     */
    public List<NoticeInfo> systemInboxList(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =?",
                    new String[]{"0", "0", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =?",
                    new String[]{"0", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =? and id <?",
                    new String[]{"0", "0", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Rows with sendTag 0 in folderId 0, of any sourceType.
     */
    public List<NoticeInfo> inbox(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"0", "0", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"0", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and id <?",
                    new String[]{"0", "0", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Rows with sendTag 0 in every folder, which is wider than inbox because there is no folderId
     * condition.
     */
    public List<NoticeInfo> list(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and top =? and puid =?",
                    new String[]{"0", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and top =? and puid =?",
                    new String[]{"0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and top =? and puid =? and id <?",
                        new String[]{"0", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Rows with sendTag 1 in folderId 0. This mirrors inbox with the sendTag flipped.
     */
    public List<NoticeInfo> send(String lastId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"1", "0", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =?",
                    new String[]{"1", "0", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and id <?",
                    new String[]{"1", "0", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * regionId is compared with the sourceType column, and there is no sendTag or folder
     * condition.
     */
    public List<NoticeInfo> region(String lastId, int regionId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sourceType =? and top =? and puid =?",
                    new String[]{regionId + "", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sourceType =? and top =? and puid =?",
                    new String[]{regionId + "", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sourceType =? and top =? and puid =? and id <?",
                    new String[]{regionId + "", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Rows in the given folder with either sendTag value.
     */
    public List<NoticeInfo> folder(String lastId, int folderId) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "folderId =? and top =? and puid =?",
                    new String[]{folderId + "", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "folderId =? and top =? and puid =?",
                    new String[]{folderId + "", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "folderId =? and top =? and puid =? and id <?",
                    new String[]{folderId + "", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * The condition is isread = isRead OR readStatus = 1, so a row with readStatus 1 is returned
     * for either argument. With isRead 0 it is the unread rule used by countUnread. With isRead 1
     * it returns rows with isread 1 as well as any row with readStatus 1. For example, a row with
     * isread 0 and readStatus 0 appears only when isRead is 0.
     */
    public List<NoticeInfo> inboxByReadState(String lastId, int isRead) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )",
                    new String[]{"0", "0", "1", puid, isRead + "", "1"}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )",
                    new String[]{"0", "0", "0", puid, isRead + "", "1"}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? ) and id <?",
                    new String[]{"0", "0", "0", puid, isRead + "", "1", lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Like inbox, with an extra equality test on sourceType.
     */
    public List<NoticeInfo> inboxBySourceType(String lastId, int sourceType) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> result = new ArrayList<>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(lastId)) {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType =? and top =? and puid =?",
                    new String[]{"0", "0", sourceType + "", "1", puid}, null, null, "topTime desc ");
            List<NoticeInfo> topList = query(cursor, noticeMapper);
            result.addAll(topList);

            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType =? and top =? and puid =?",
                    new String[]{"0", "0", sourceType + "", "0", puid}, null, null, "id desc ", "0,20");
        } else {
            cursor = db.query("list_noticeinfo", null, "sendTag =? and folderId =? and sourceType =? and top =? and puid =? and id <?",
                    new String[]{"0", "0", sourceType + "", "0", puid, lastId}, null, null, "id desc ", "0,20");
        }
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    // The first page rebuilds the temporary search table, later pages read from it at the given offset
    public List<NoticeInfo> search(String keyword, int filterType, int folderId, String tag, int offset) {
        List<NoticeInfo> result = new ArrayList<>();
        // A null or empty keyword returns an empty list without touching the temporary table, so
        // any table built by an earlier search remains.
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }

        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        Cursor cursor;
        // Offset 0 is the only path that builds the table. The table already holds every match in
        // the ranked order, so later pages only slice it. For example, offset 20 returns the 21st
        // to 40th rows. A non-zero offset before any offset 0 call reads a table that does not yet
        // exist on this connection.
        if (offset == 0) {
            // The table has to be dropped first, because CREATE TEMPORARY TABLE fails when a table
            // with that name already exists.
            db.execSQL("drop table if exists " + NOTICE_TABLE_NAME);
            String sql = getQueryString(keyword, filterType, folderId, tag);
            db.execSQL(sql);
            cursor = db.rawQuery("select * from " + NOTICE_TABLE_NAME + " limit 20 offset 0", null);
        } else {
            cursor = db.rawQuery(String.format("select * from " + NOTICE_TABLE_NAME + " limit 20 offset %s", offset + ""), null);
        }
        // The temporary table also has the flag columns isTitle, isCreaterName, isContent,
        // isToNames, isTocc and isReply. noticeMapper reads only the notice columns by name, so
        // those flags are not copied into NoticeInfo.
        List<NoticeInfo> noticeList = query(cursor, noticeMapper);
        result.addAll(noticeList);
        return result;
    }

    /**
     * Builds one CREATE TEMPORARY TABLE ... AS SELECT statement that copies the matching
     * list_noticeinfo rows with six added flag columns, filters them by buildFilterClause and a
     * keyword match, and sorts them. The parameter called title holds the search keyword, which is
     * tested against six columns, not only the title. The keyword is embedded in the SQL text
     * instead of being bound, which is why quotes are doubled first.
     */
    private String getQueryString(String title, int filterType, int folderId, String tag) {
        // escape quotes for the LIKE literals
        title = title.replace("'", "''");
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TEMPORARY TABLE ").append(NOTICE_TABLE_NAME).append(" as select * ");

        // Each CASE produces 1 when its column contains the keyword anywhere and 0 otherwise. Only
        // the ORDER BY uses these flags, to rank which field matched.
        builder.append(", case when ").append("title").append(" like '%").append(title).append("%'")
                .append(" then 1 else 0 end as ").append("isTitle")
                .append(", case when ").append("createrName").append(" like '%").append(title).append("%'")
                .append(" then 1 else 0 end as ").append("isCreaterName")
                .append(", case when ").append("content").append(" like '%").append(title).append("%'")
                .append(" then 1 else 0 end as ").append("isContent")

                .append(", case when ").append("toNames").append(" like '%").append(title).append("%'")
                .append(" then 1 else 0 end as ").append("isToNames")
                .append(", case when ").append("tocc").append(" like '%").append(title).append("%'")
                .append(" then 1 else 0 end as ").append("isTocc")
                .append(", case when ").append("reply").append(" like '%").append(title).append("%'")
                .append(" then 1 else 0 end as ").append("isReply");

        builder.append(" from ").append("list_noticeinfo");

        // The filter clause always ends in "and ", so the parenthesised OR list that follows
        // completes the condition. With no recognised filterType, only the account restriction
        // remains.
        String filterClause = buildFilterClause(filterType, folderId, tag);
        builder.append(" where ").append(filterClause)
                .append("(").append("title").append(" like '%").append(title).append("%'")
                .append(" or ").append("createrName").append(" like '%").append(title).append("%'")
                .append(" or ").append("content").append(" like '%").append(title).append("%'")
                .append(" or ").append("toNames").append(" like '%").append(title).append("%'")
                .append(" or ").append("tocc").append(" like '%").append(title).append("%'")
                .append(" or ").append("reply").append(" like '%").append(title).append("%'")
                .append(")");

        // Ranking: pinned rows come first, then rows whose title matches, then createrName,
        // content, toNames, tocc and reply in that order, with ties broken by the highest id. For
        // example, among unpinned rows, A matching only in title and B matching in content and
        // reply differ first on isTitle (1 against 0), so A comes before B.
        builder.append("order by ").append("top").append(" desc")
                .append(", ").append("isTitle").append(" desc")
                .append(", ").append("isCreaterName").append(" desc")
                .append(", ").append("isContent").append(" desc")
                .append(", ").append("isToNames").append(" desc")
                .append(", ").append("isTocc").append(" desc")
                .append(", ").append("isReply").append(" desc")
                .append(", ").append("id").append(" desc");

        // Logs the complete statement, including the keyword, under the tag #getQueryString#.
        DebugLogger.log("#getQueryString#", builder.toString());
        return builder.toString();
    }

    /**
     * Maps filterType to a source filter. 1 and 3 use the same sourceType sets as letterInbox and
     * systemInbox, and 4 uses the same unread rule as countUnread. folderId is read only for 6,
     * and tag only for 5. Any other value adds no filter beyond the account.
     */
    private String buildFilterClause(int filterType, int folderId, String tag) {
        // The resulting text is spliced directly after " where ", so each branch adds a condition
        // ending in "and " to join the next one.
        StringBuilder sb = new StringBuilder();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The account restriction is added for every filterType, so search never returns another
        // account's rows.
        sb.append(String.format(" puid = %s and ", puid));
        if (filterType == 1) {
            sb.append(" sourceType in (0,14) and ");
        } else if (filterType == 2) {
            sb.append(" sourceType = 1000 and ");
        } else if (filterType == 3) {
            sb.append(" sourceType in (4000,4001,4002) and ");
        } else if (filterType == 4) {
            //未读
            sb.append(" sendTag = 0 and (isread = 0 or readStatus = 1) and ");
        } else if (filterType == 5) {
            //标签
            sb.append(String.format(" sendTag = 1 and tag = '%s' and ", tag == null ? null : tag.replace("'", "''")));
        } else if (filterType == 6) {
            //文件夹
            sb.append(String.format(" folderId = %s and ", "" + folderId));
        } else if (filterType == 7) {
            //所有发件
            sb.append(" sendTag = 1 and ");
        }

        // Worked example: filterType 6 with folderId 3 gives " puid = <puid> and  folderId = 3 and
        // ", and filterType 0 gives only the puid part.
        return sb.toString();
    }

    /**
     * Counts the account's rows in the folder for both sendTag values and both pin states. This
     * can differ from the number of rows folder() pages through, which is the same set split into
     * pinned and paged parts.
     */
    public int countInFolder(Folders folder) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and folderId =?",
                new String[]{puid, folder.getId() + ""}, null, null, null);
        int count = 0;
        // A count(1) query returns exactly one row, so moveToNext normally succeeds. The null
        // check keeps 0 as the result otherwise. The cursor is closed here because this method
        // reads it directly instead of passing it to a BaseDao helper.
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Applies the unread rule (sendTag 0 and either isread 0 or readStatus 1) inside one folder.
     * The folder's id is bound as text.
     */
    public int countUnreadInFolder(Folders folder) {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and folderId =? and sendTag =? and ( isread =? or readStatus =? ) ",
                new String[]{puid, folder.getId() + "", "0", "0", "1"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the number of unread rows across all folders of the current account, or 0 if the
     * cursor cannot be read.
     */
    public int countUnread() {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        // Unread means a received row (sendTag 0) with isread 0 or readStatus 1. The same rule
        // appears in inboxByReadState, countUnreadInFolder and search filter 4.
        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and sendTag =? and ( isread =? or readStatus =? ) ",
                new String[]{puid, "0", "0", "1"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows with sendTag 1, which is the same set that search filterType 7 restricts to,
     * across all folders.
     */
    public int countSent() {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        Cursor cursor = db.query("list_noticeinfo", new String[]{"count(1)"},
                "puid =? and sendTag =?",
                new String[]{puid, "1"}, null, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Uses rawQuery with a bound puid instead of query. The result is the same single count row,
     * read and closed as in the other counters.
     */
    public int countAll() {
        SQLiteDatabase db = AppDatabase.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        Cursor cursor = db.rawQuery("select count(1) from list_noticeinfo where puid =?",
                new String[]{puid});
        int count = 0;
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * puid comes from the account active at call time, not from the item. A NoticeInfo fetched
     * under one account and saved after a switch is therefore stored under the new account. Every
     * key must match a column name read by noticeMapper, apart from puid, which is written only
     * here.
     */
    private ContentValues toContentValues(NoticeInfo item) {
        ContentValues values = new ContentValues();
        values.put("puid", AccountManager.getInstance().getAccount().getPuid());
        values.put("id", item.getId());
        values.put("logo", item.getLogo());
        values.put("title", item.getTitle());
        values.put("content", item.getContent());
        values.put("createrPuid", item.getCreaterPuid());
        values.put("insertTime", item.getInsertTime());
        values.put("createrName", item.getCreaterName());
        values.put("toNames", item.getToNameStr());
        values.put("sourceType", item.getSourceType());
        values.put("tag", item.getTag());
        values.put("idCode", item.getIdCode());
        values.put("send_sign", item.getSend_sign());
        values.put("top", item.getTop());
        values.put("count_all", item.getCount_all());
        values.put("count_read", item.getCount_read());
        values.put("isread", item.getIsread());
        values.put("readStatus", item.getReadStatus());
        values.put("folderId", item.getFolderId());
        values.put("letterMode", item.getLetterMode());
        values.put("allowComments", item.getAllowComments());
        values.put("receiverArray", item.getReceiverArrayStr());
        values.put("tocc", item.getToccStr());
        values.put("editor_data_id", item.getEditorId());
        values.put("is_rtf", item.getIsRtf());
        values.put("rtf_content", item.getRtf_content());
        values.put("extend_param", item.getExtendParamStr());
        values.put("imgs", item.getImgStr());
        values.put("attachment", item.getAttachment());
        values.put("reply", item.getReplyStr());
        values.put("issuing_dept_id", item.getIssuingDeptId());
        values.put("sourceUrl", item.getSourceUrl());
        values.put("isProcess", item.getIsProcess());
        values.put("status", item.getStatus());
        values.put("issuingArray", item.getIssuingArrayStr());
        // sendTag is part of the row key used by updateNotice, existsNotice and the deletes, so
        // changing it on an item and saving it stores a second row instead of updating the first.
        values.put("sendTag", item.getSendTag());
        values.put("topTime", item.getTopTime());
        return values;
    }
}
