package com.gartetor.loader;

import java.util.List;

/**
 * One page of a list: its items, the page number and the page count.
 */
public class ListData<T> {
    private List<T> list;
    private int page;
    private int pageCount;

    public List<T> getList() {
        return list;
    }

    public int getPageCount() {
        return pageCount;
    }
}
