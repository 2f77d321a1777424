package com.gartetor.loader;

/**
 * Envelope of a reply without payload: result (1 success), message and error message.
 */
public class SimpleData {
    private int result;
    private String msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
