package com.gartetor.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.WebViewerParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.webapp.ProtocolHandler;
import app.webapp.ProtocolRegistry;

/**
 * The page's link to the app, the JS bridge of a viewer's WebView. The page calls
 * AppBridge.send(protocolName, json); the handler of that name, made once per page, handles it on
 * the main thread. postMessage hands a message to the page's window.onClientMessage(name, data).
 */
public class WebClient {
    public static final String JS_NAME = "AppBridge";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ProtocolHandler> handlers = new HashMap<>();
    private final Fragment host;
    private final WebView webView;
    private final WebViewerParams webViewerParams;
    private boolean destroyed;

    public WebClient(Fragment host, WebView webView, WebViewerParams webViewerParams) {
        this.host = host;
        this.webView = webView;
        this.webViewerParams = webViewerParams;
        webView.addJavascriptInterface(this, JS_NAME);
    }

    /** Called by the page's script, on the WebView's bridge thread. */
    @JavascriptInterface
    public void send(final String protocolName, final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ProtocolHandler handler = handlers.get(protocolName);
                if (handler == null) {
                    handler = ProtocolRegistry.create(protocolName, host, WebClient.this, webViewerParams);
                    if (handler == null) {
                        return;
                    }
                    handlers.put(protocolName, handler);
                }
                handler.handle(json);
            }
        });
    }

    public void postMessage(String protocolName, String data) {
        final String script = "window.onClientMessage && window.onClientMessage("
                + JSONObject.quote(protocolName) + "," + JSONObject.quote(data) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ProtocolHandler handler : new ArrayList<>(handlers.values())) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page is gone: each handler is told, then dropped. */
    public void destroy() {
        destroyed = true;
        for (ProtocolHandler handler : handlers.values()) {
            handler.destory();
        }
        handlers.clear();
    }
}
