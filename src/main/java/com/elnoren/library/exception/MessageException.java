package com.elnoren.library.exception;

/**
 * A failure whose message is the text to show the user.
 */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
