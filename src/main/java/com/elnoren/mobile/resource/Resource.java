package com.elnoren.mobile.resource;

/**
 * A resource of the user's resource list (a course, a circle, an app, ...): its category id, key,
 * category name and content (JSON of the item).
 */
public class Resource {
    private String cataid;
    private String key;
    private String cataName;
    private String content;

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
}
