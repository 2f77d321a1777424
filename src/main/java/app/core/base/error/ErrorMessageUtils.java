/*
 * Maps a request failure to a fixed user message by exception type, testing the more specific
 * types first.
 */
package app.core.base.error;

import com.elnoren.library.exception.MessageException;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Turns the failure of a request into the text shown to the user.
 */
public class ErrorMessageUtils {

    public static String getErrorMessage(Throwable throwable) {
        if (throwable instanceof MessageException) {
            return throwable.getMessage();
        }
        // Must precede the IOException test: SocketTimeoutException is an IOException subclass and
        // would otherwise get the general network message.
        if (throwable instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (throwable instanceof JsonParseException) {
            return "数据解析错误";
        }
        if (throwable instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        return "请求失败";
    }
}
