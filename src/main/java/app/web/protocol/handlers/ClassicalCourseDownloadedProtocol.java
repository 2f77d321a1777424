/*
 * Answers the web page with the ids of a course's chapters that have download_status 2 for the
 * current account's puid, read from the local chapter database. The reply is posted back under the
 * same protocol name as a JSON object holding a chapterId array.
 */
package app.web.protocol.handlers;

import android.app.Activity;
import android.util.Log;

import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.download.ChapterDatabaseHelper;
import app.webapp.ProtocolHandler;
import core.log.DebugLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CLASSICAL_COURSE_DOWNLOADED")
public class ClassicalCourseDownloadedProtocol extends ProtocolHandler {
    public Activity ownerActivity;

    public ClassicalCourseDownloadedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.ownerActivity = activity;
        // protocolName is also the name under which the reply is posted below.
        protocolName = "CLIENT_CLASSICAL_COURSE_DOWNLOADED";
    }

    @Override
    public void handle(String message) {
        // Without a client there is nobody to reply to, so nothing is queried.
        if (client == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            // getInt throws JSONException when courseId is missing or not numeric, which skips the
            // reply and only logs.
            int courseId = jsonObject.getInt("courseId");
            String where = "puid=" + AccountManager.getInstance().getAccount().getPuid() + " and course_id=" + courseId + " and download_status=2";
            List<RkChapterEntity> chapterList = ChapterDatabaseHelper.getInstance(ownerActivity).query(where);

            StringBuilder chapterIds = new StringBuilder();
            if (chapterList != null && chapterList.size() > 0) {
                for (RkChapterEntity rkChapterEntity : chapterList) {
                    chapterIds.append(rkChapterEntity.getId());
                    chapterIds.append(",");
                }
            }

            String result;
            if (chapterIds.length() > 0) {
                // The trailing comma is dropped here: chapters 3 and 7 build "3,7," and the reply
                // becomes {"chapterId":[3,7]}.
                result = "{\"chapterId\":[" + chapterIds.substring(0, chapterIds.length() - 1) + "]}";
            } else {
                // No matching chapters, or a null list, still sends a reply with an empty array.
                result = "{\"chapterId\":[" + "]}";
            }
            client.postMessage(protocolName, result);
        } catch (JSONException e) {
            DebugLogger.error("", Log.getStackTraceString(e));
        }
    }
}
