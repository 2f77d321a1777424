package com.elnoren.library.network;

/**
 * A reply with an HTTP error status.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
