package com.elnoren.mobile.group;

/**
 * The logo of a circle.
 */
public class GroupImage {
    private String imgUrl;
    private String litimg;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }
}
