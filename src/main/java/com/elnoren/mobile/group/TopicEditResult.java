package com.elnoren.mobile.group;

/**
 * The ids of a topic just published or updated.
 */
public class TopicEditResult {
    private long id;
    private String uuid;

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }
}
