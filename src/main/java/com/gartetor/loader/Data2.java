package com.gartetor.loader;

import java.util.List;

/**
 * Envelope with a list payload.
 */
public class Data2<T> extends SimpleData {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
