package com.gartetor.loader;

import java.util.List;

/**
 * Envelope with a list payload.
 */
public class ArrayData<T> extends SimpleData {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
