package com.elnoren.mobile.main.branch.model;

import com.gartetor.to.TData;

/**
 * Envelope of a user-service reply; rawData holds the whole body where a call keeps it unparsed.
 */
public class ResponseResult<T> extends TData<T> {
    private String rawData;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
