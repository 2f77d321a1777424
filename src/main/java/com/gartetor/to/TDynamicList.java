package com.gartetor.to;

import java.util.List;

/**
 * The items of one feed page.
 */
public class TDynamicList<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
