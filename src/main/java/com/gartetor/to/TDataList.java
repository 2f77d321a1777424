package com.gartetor.to;

import java.util.List;

/**
 * Envelope of a list reply: result, error message and the items.
 */
public class TDataList<T> {
    private int result;
    private String errorMsg;
    private List<T> list;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<T> getList() {
        return list;
    }
}
