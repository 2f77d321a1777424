package com.elnoren.mobile.group;

/**
 * One entry of a circle's or the user's feed.
 */
public class DynamicDataInfo {
    private String id;
    private String title;
    private String content;
    private long time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

}
