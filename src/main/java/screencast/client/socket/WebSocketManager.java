/*
 * Keeps at most one OkHttp web socket for each manager instance: connect closes the current socket
 * before it opens a new one. The URL is passed through ServerSetting.resolve before the request is
 * built, and text messages received on the socket are only written to the debug log. Both methods
 * are synchronized, so a connect and a disconnect on one instance never interleave.
 */
package screencast.client.socket;

import core.log.DebugLogger;
import core.network.ServerSetting;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The web socket a page opens (one at a time), an OkHttp web socket through the app.server setting.
 */
public class WebSocketManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final WebSocketManager INSTANCE = new WebSocketManager();
    public WebSocket socket;

    public static WebSocketManager getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(String url) {
        disconnect();
        Request request = new Request.Builder().url(url).build();
        request = request.newBuilder().url(ServerSetting.resolve(request.url().toString())).build();
        socket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                DebugLogger.debug("WebSocketManager", text);
            }
        });
    }

    public synchronized void disconnect() {
        if (socket != null) {
            // 1000 is the normal-closure code of the web socket standard. The field is cleared so
            // that a second disconnect does nothing.
            socket.close(1000, null);
            socket = null;
        }
    }
}
