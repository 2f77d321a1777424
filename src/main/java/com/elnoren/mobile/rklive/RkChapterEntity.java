package com.elnoren.mobile.rklive;

/**
 * A chapter of a classical course in the chapter table.
 */
public class RkChapterEntity {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
