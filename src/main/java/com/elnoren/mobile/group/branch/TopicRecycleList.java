package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicBody;

import java.util.List;

/**
 * A page of a circle's recycle bin (topics and topic folders).
 */
public class TopicRecycleList {
    private List<TopicBody> list;

    public List<TopicBody> getList() {
        return list;
    }
}
