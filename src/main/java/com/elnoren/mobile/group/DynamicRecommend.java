package com.elnoren.mobile.group;

/**
 * One recommendation shown with the first page of the feed.
 */
public class DynamicRecommend {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
