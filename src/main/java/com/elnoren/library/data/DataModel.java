package com.elnoren.library.data;

/**
 * Gson envelope of the app config: its data.
 */
public class DataModel<T> {
    private T data;

    public T getData() {
        return data;
    }
}
