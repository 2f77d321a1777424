package com.elnoren.mobile.group;

/**
 * A topic of a circle (also an entry of the recycle bin): its id, folder and title.
 */
public class TopicBody {
    private long id;
    private String folder_uuid;
    private String title;

    public long getId() {
        return id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public String getTitle() {
        return title;
    }
}
