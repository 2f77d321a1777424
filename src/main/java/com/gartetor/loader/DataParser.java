package com.gartetor.loader;

import android.content.Context;

/**
 * Builds the failure Result of a loader: status 0 and the message, or the exception's message.
 */
public class DataParser {

    public static Result processError(Context context, Result result, Exception e, String message) {
        result.setStatus(0);
        result.setMessage(message != null ? message : e != null ? e.getMessage() : null);
        return result;
    }
}
