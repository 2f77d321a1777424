package com.elnoren.mobile.group;

import com.gartetor.common.PreviewConfig;

import java.io.Serializable;

/**
 * An image of a topic or reply: the thumbnail with its size and the full image with its size.
 */
public class TopicImage implements Serializable {
    private String litimg;
    private int litWidth;
    private int litHeight;
    private String imgUrl;
    private int width;
    private int height;
    private PreviewConfig config;

    public String getLitimg() {
        return litimg;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }
}
