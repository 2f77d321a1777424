/*
 * Holds a notice folder's int id, with getter and setter only.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A notice folder.
 */
public class Folders {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
