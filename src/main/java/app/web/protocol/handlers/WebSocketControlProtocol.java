/*
 * Opens or closes a WebSocket connection on the page's request. A socketControl value of 0
 * disconnects WebSocketManager. If ClassCastScreenManager then reports state 0, it also starts the
 * screencast socket with the app's uid. Any other message connects to the given url if one is
 * present.
 */
package app.web.protocol.handlers;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import core.context.AppInstance;
import common.util.StringUtils;
import screencast.client.socket.ScreencastSocketManager;
import screencast.client.socket.WebSocketManager;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_WEBSOCKET")
public class WebSocketControlProtocol extends ProtocolHandler {
    public WebSocketControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject messageJson = new JSONObject(message);

            // Both conditions are needed because optInt also returns 0 when the key is absent. The
            // key check keeps messages that carry only a url on the connect path.
            if (messageJson.has("socketControl") && messageJson.optInt("socketControl") == 0) {
                WebSocketManager.getInstance().disconnect();
                if (ClassCastScreenManager.getInstance().getState() == 0) {
                    ScreencastSocketManager.getInstance().start(AppInstance.getInstance().getUid());
                }
            } else {
                String url = messageJson.optString("url");
                // A message with neither socketControl 0 nor a url does nothing.
                if (!StringUtils.isEmpty(url)) {
                    WebSocketManager.getInstance().connect(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
