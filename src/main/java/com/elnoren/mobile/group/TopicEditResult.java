package com.elnoren.mobile.group;

/**
 * The uuid of a topic just published or updated.
 */
public class TopicEditResult {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
