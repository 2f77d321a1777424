package com.elnoren.study.contacts;

/**
 * A group of the user's contacts.
 */
public class PersonGroup {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
