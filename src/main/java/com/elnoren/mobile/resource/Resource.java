package com.elnoren.mobile.resource;

/**
 * A resource of the user's resource list (a course, a circle, an app, ...): its category id, key,
 * category name, content (JSON of the item) and whether it is pinned (topsign 1).
 */
public class Resource {
    private String cataid;
    private String key;
    private String cataName;
    private String content;
    private int topsign;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTopsign() {
        return topsign;
    }
}
