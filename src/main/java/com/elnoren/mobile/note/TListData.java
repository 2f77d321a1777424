package com.elnoren.mobile.note;

import java.util.List;

/**
 * The data part of a list reply.
 */
public class TListData<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
