package com.gartetor.loader;

/**
 * Envelope of a reply without payload: result (1 success).
 */
public class SimpleData {
    private int result;

    public int getResult() {
        return result;
    }
}
