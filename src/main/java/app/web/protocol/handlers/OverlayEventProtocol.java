/*
 * Switches WebViewManager between two states according to the page's eventType. Type 1 binds it to
 * this activity with an empty URL. Any other type unbinds the activity and stores the page's
 * webUrl. Destroying the handler applies type 0, which gives the unbound state with the last
 * stored URL.
 */
package app.web.protocol.handlers;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.overlay.manager.WebViewManager;
import app.webapp.ProtocolHandler;
import core.util.BackgroundTask;
import core.util.BackgroundTaskRunner;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_CHANGE_OVERLAY_EVENT")
public class OverlayEventProtocol extends ProtocolHandler {
    public int eventType;
    public String webUrl;

    public OverlayEventProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String message) {
        parseEventJson(message);
    }

    @Override
    public void destory() {
        BackgroundTaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() throws Throwable {
                // Passing 0 takes the else branch, so the activity reference is cleared from
                // WebViewManager.
                applyOverlayEvent(0);
            }
        });
    }


    private void parseEventJson(String data) {
        try {
            if (StringUtils.isEmpty(data)) {
                return;
            }
            JSONObject json = new JSONObject(data);
            // A missing eventType defaults to -1, which takes the else branch just as 0 does.
            eventType = json.optInt("eventType", -1);
            // optString gives an empty string when webUrl is missing, so setUrl receives "" rather
            // than null.
            webUrl = json.optString("webUrl");
            applyOverlayEvent(eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyOverlayEvent(int eventType) {
        if (eventType == 1) {
            WebViewManager.getInstance().setActivity(activity);
            WebViewManager.getInstance().setUrl("");
        } else {
            WebViewManager.getInstance().setActivity(null);
            WebViewManager.getInstance().setUrl(webUrl);
        }
    }
}
