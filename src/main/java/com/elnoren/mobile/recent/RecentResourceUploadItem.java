/*
 * Carries one recent resource for upload: only setters exist, so values go in field by field and
 * leave only through JSON serialisation. Its fields match Resource's, plus uid.
 */
package com.elnoren.mobile.recent;

/**
 * One entry of the recent-resource upload (sent as JSON).
 */
public class RecentResourceUploadItem {
    private String cataid;
    private String key;
    private String cataName;
    private String content;
    private int topsign;
    private String uid;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
