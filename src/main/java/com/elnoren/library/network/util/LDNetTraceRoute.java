/*
 * Logs one diagnostic line for a failed request: the URL, the status and the exception, then the
 * DNS result and the TCP connect time to the URL's host and port. The lookup and the connect block
 * the calling thread, so trace must not run on the main thread.
 */
package com.elnoren.library.network.util;

import android.net.Uri;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network diagnostics for a failed URL: resolves its host and tries a connection to its port, and
 * logs the report with the failure's status and exception.
 */
public class LDNetTraceRoute {
    private static final String TAG = "LDNetTraceRoute";
    private static final LDNetTraceRoute INSTANCE = new LDNetTraceRoute();

    public static LDNetTraceRoute getInstance() {
        return INSTANCE;
    }

    public void trace(String url, int statusCode, String exceptionMessage) {
        StringBuilder report = new StringBuilder("trace ").append(url)
                .append(" status=").append(statusCode)
                .append(" exception=").append(exceptionMessage);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        try {
            InetAddress address = InetAddress.getByName(host);
            report.append(" dns=").append(address.getHostAddress());
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                // Waits at most 2000 ms for the connection. The timer starts after DNS, so only
                // the connect is measured.
                socket.connect(new InetSocketAddress(address, port), 2000);
                report.append(" connect=").append(System.currentTimeMillis() - start).append("ms");
            }
        } catch (Exception e) {
            // A failed lookup or connect is recorded by exception type, such as
            // UnknownHostException or SocketTimeoutException, and the report is still logged.
            report.append(" unreachable=").append(e.getClass().getSimpleName());
        }
        Log.w(TAG, report.toString());
    }
}
