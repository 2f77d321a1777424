package com.elnoren.mobile.study.model;

/**
 * Envelope of a home reply: result (1 success) and data.
 */
public class Data<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
