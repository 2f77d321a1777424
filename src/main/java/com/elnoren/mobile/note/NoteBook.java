/*
 * Holds one notebook as read from the server or local store: its ids, name, sharing group ids and
 * order fields, almost all read-only. Only canSync, version and updateTime have setters, so those
 * are the fields code can change after loading.
 */
package com.elnoren.mobile.note;

/**
 * A notebook. editStatus 2 means deleted; canSync 1 marks a notebook whose notes wait for a sync.
 */
public class NoteBook {
    private String cid;
    private String pcid;
    private String name;
    private int editStatus;
    private int canSync;
    private int operable;
    private int openedState;
    private int top;
    private int sort;
    private String friendsGroupIds;
    private String circleGroupIds;
    private int version;
    private long updateTime;
    private String introduce;
    private String usersGroupId;
    private String deptIds;

    public String getCid() {
        return cid;
    }

    public String getPcid() {
        return pcid;
    }

    public String getName() {
        return name;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public int getCanSync() {
        return canSync;
    }

    public void setCanSync(int canSync) {
        this.canSync = canSync;
    }

    public int getOperable() {
        return operable;
    }

    public int getOpenedState() {
        return openedState;
    }

    public int getTop() {
        return top;
    }

    public int getSort() {
        return sort;
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * updateTime has a setter but no getter here, so it is only written from outside.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    public String getDeptIds() {
        return deptIds;
    }
}
