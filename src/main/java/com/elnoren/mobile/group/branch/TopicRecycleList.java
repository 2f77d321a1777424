package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicBody;

import java.util.List;

/**
 * A page of a circle's recycle bin (topics and topic folders) and the value to ask the next one with.
 */
public class TopicRecycleList {
    private List<TopicBody> list;
    private String lastValue;

    public List<TopicBody> getList() {
        return list;
    }

    public String getLastValue() {
        return lastValue;
    }
}
