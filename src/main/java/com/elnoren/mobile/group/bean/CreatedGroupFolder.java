package com.elnoren.mobile.group.bean;

/**
 * The id of a circle folder the server created.
 */
public class CreatedGroupFolder {
    private String id;

    public String getId() {
        return id;
    }
}
