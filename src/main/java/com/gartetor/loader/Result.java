package com.gartetor.loader;

/**
 * Result of a loader or upload: status (1 success, 0 failure), message, raw body and parsed data.
 */
public class Result<T> {
    private int status;
    private String message;
    private String rawData;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
