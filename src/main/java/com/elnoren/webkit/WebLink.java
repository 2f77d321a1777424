package com.elnoren.webkit;

/**
 * A link to open in the app's web viewer.
 */
public class WebLink {
    private String url;

    public WebLink setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
