/*
 * Builds request URLs for several app services by string concatenation; the signed-in user's puid
 * is read from AccountManager at each call, so a URL built before an account change keeps the old
 * puid. Note URLs share one host constant, and only some values pass through HttpUtils.urlEncode.
 */
package app.core.mobile;

import android.content.Context;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;

/**
 * Static builders for the app server URLs.
 */
public class ApiUrls {

    private static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    public static String getRightsUrl() {
        return "https://useryd.service.example/apis/right/getUserRights?puid=" + puid();
    }

    public static String getReadTimeUrl() {
        return "https://learn.portal.example/statistics/readTime?puid=" + puid();
    }

    public static String getSaveMissionUrl() {
        return "https://group.portal.example/apis/mission/save";
    }

    /**
     * missionKey is appended without encoding, so it must already be valid in a query string; the
     * same holds for uid, aid and cataId below.
     */
    public static String getMissionUrl(String missionKey) {
        return "https://group.portal.example/apis/mission/get?key=" + missionKey;
    }

    public static String getCourseUrl() {
        return "https://mooc.portal.example/course/list?puid=" + puid();
    }

    public static String getSubjectInfoUrl(String uid, String aid, String cataId) {
        return "https://apps.portal.example/apis/subject/getSubjectInfo?uid=" + uid + "&aid=" + aid + "&cataid=" + cataId;
    }

    private static final String NOTE_HOST = "https://note-service.example/";

    public static String getNoteUploadUrl(String noteCid) {
        // The cid is encoded, so characters such as & or spaces in it cannot split the query.
        return NOTE_HOST + "apis/note/upload?cid=" + HttpUtils.urlEncode(noteCid);
    }

    public static String getNoteListUrl(Context context, String lastUpdateTime, String page, String pageSize) {
        // lastUpdateTime, page and pageSize go in as given, without encoding.
        return NOTE_HOST + "apis/note/versions?puid=" + puid() + "&lastUpdateTime=" + lastUpdateTime
                + "&page=" + page + "&pageSize=" + pageSize;
    }

    public static String getNoteBookUrl(Context context, String cid, String name, String pid, int openedState, int top,
                                        int sort, boolean delete, String friendsGroupIds, String circleGroupIds,
                                        int version, String introduce, String usersGroupId, String deptIds,
                                        String extension) {
        // delete is sent as 1 or 0; for example delete=true and version 3 give
        // ...&delete=1...&version=3. Every string field is encoded; the ints are appended as
        // decimal text.
        return NOTE_HOST + "apis/notebook/save?puid=" + puid() + "&cid=" + HttpUtils.urlEncode(cid)
                + "&name=" + HttpUtils.urlEncode(name) + "&pid=" + HttpUtils.urlEncode(pid)
                + "&openedState=" + openedState + "&top=" + top + "&sort=" + sort + "&delete=" + (delete ? 1 : 0)
                + "&friendsGroupIds=" + HttpUtils.urlEncode(friendsGroupIds)
                + "&circleGroupIds=" + HttpUtils.urlEncode(circleGroupIds) + "&version=" + version
                + "&introduce=" + HttpUtils.urlEncode(introduce) + "&usersGroupId=" + HttpUtils.urlEncode(usersGroupId)
                + "&deptIds=" + HttpUtils.urlEncode(deptIds) + "&extension=" + HttpUtils.urlEncode(extension);
    }

    /** The notes whose cids are posted as noteCids; the other values filter and page a list. */
    public static String getNotesUrl(Context context, String notebookCid, String keywords, int page, int pageSize,
                                     int contentLength) {
        // Only the query part is built here; notebookCid and keywords are encoded, and page,
        // pageSize and contentLength are appended as numbers.
        return NOTE_HOST + "apis/note/list?puid=" + puid() + "&notebookCid=" + HttpUtils.urlEncode(notebookCid)
                + "&keywords=" + HttpUtils.urlEncode(keywords) + "&page=" + page + "&pageSize=" + pageSize
                + "&contentLength=" + contentLength;
    }
}
