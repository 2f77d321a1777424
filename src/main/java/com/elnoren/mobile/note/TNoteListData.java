package com.elnoren.mobile.note;

/**
 * One page of the server's note version list: the server's note count, the page count and the
 * update time to ask from next time.
 */
public class TNoteListData<T> extends TListData<T> {
    private int realCount;
    private int pageCount;
    private long lastUpdateTime;

    public int getRealCount() {
        return realCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
