/*
 * Holds one circle's data as plain fields, with a getter and a setter for each. Nothing is checked
 * or copied, so each setter stores whatever it is passed, null included.
 */
package com.elnoren.mobile.group;

import java.util.List;

/**
 * A circle (group).
 */
public class Group {
    private String id;
    private String bbsid;
    private String name;
    private int mem_count;
    private GroupImage logo_img;
    /**
     * Stored and returned as the same list object, so a change a caller makes to the list from
     * getPhotoList shows up in this Group.
     */
    private List<String> photoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMem_count() {
        return mem_count;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }
}
