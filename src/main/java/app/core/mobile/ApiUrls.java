package app.core.mobile;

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

    public static String getMissionUrl(String missionKey) {
        return "https://group.portal.example/apis/mission/get?key=" + missionKey;
    }

    public static String getCourseUrl() {
        return "https://mooc.portal.example/course/list?puid=" + puid();
    }

    public static String getSubjectInfoUrl(String uid, String aid, String cataId) {
        return "https://apps.portal.example/apis/subject/getSubjectInfo?uid=" + uid + "&aid=" + aid + "&cataid=" + cataId;
    }
}
