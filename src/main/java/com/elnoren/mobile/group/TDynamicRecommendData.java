package com.elnoren.mobile.group;

import java.util.List;

/**
 * The recommendation block of the feed.
 */
public class TDynamicRecommendData<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
