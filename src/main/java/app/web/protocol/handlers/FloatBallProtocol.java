/*
 * Records whether the page wants a floating ball and of which type, and hides any current ball
 * while the page is open. When the handler is destroyed, the ball is shown for the page's URL if
 * it was requested. Showing needs overlay permission, and that permission is requested instead
 * when it is missing.
 */
package app.web.protocol.handlers;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import core.util.BackgroundTask;
import core.util.BackgroundTaskRunner;
import core.util.OverlayPermissionUtil;
import floatball.FloatBallManager;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_FLOAT_BALL")
public class FloatBallProtocol extends ProtocolHandler {
    /**
     * A value of 1 means the ball is shown on destroy; any other value, including the default 0,
     * shows nothing.
     */
    public int showBall;
    public int ballType;

    public FloatBallProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void destory() {
        BackgroundTaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() throws Throwable {
                // This check runs inside a BackgroundTask submitted to BackgroundTaskRunner.
                if (showBall == 1) {
                    // 检测 Overlay 权限
                    if (OverlayPermissionUtil.hasPermission(activity)) {
                        FloatBallManager.getInstance().show(activity, webViewerParams.getUrl(), showBall, ballType);
                    } else {
                        // When permission is missing, the ball is not shown on this pass; the code
                        // only requests permission.
                        OverlayPermissionUtil.requestPermission(activity);
                    }
                }
            }
        });
    }

    @Override
    public void handle(String message) {
        parseBallJson(message);
    }

    private void parseBallJson(String data) {
        try {
            if (StringUtils.isEmpty(data)) {
                return;
            }
            JSONObject json = new JSONObject(data);
            // Missing keys give 0, so a message without showBall cancels showing the ball on
            // destroy.
            showBall = json.optInt("showBall");
            ballType = json.optInt("ballType");
            // hide runs on every parsed message, whatever the value of showBall.
            FloatBallManager.getInstance().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
