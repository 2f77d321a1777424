package com.elnoren.mobile.group.bean;

/**
 * A circle folder as the server created it.
 */
public class CreatedGroupFolder {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
