package com.elnoren.mobile.group;

/**
 * A topic of a circle (also an entry of the recycle bin): its ids, folder, title and content.
 */
public class TopicBody {
    private long id;
    private String uuid;
    private String folder_uuid;
    private String title;
    private String content;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
