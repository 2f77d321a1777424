/*
 * Closes the host activity once the web page reports a passed verification: a message with status
 * 1 marks VerificationHelper as verified and finishes the activity. Blank messages, other status
 * values and unparsable JSON leave everything unchanged.
 */
package app.web.protocol.handlers;

import android.app.Activity;

import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_UNLOCK_SAFE_FILTER")
public class SafeFilterUnlockProtocol extends ProtocolHandler {

    public SafeFilterUnlockProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String message) {
        handleUnlockMessage(message);
    }

    @Override
    public void destory() {
        super.destory();
    }

    private void handleUnlockMessage(String message) {
        if (StringUtils.isBlank(message)) {
            return;
        }

        handleVerification(message);
    }

    private void handleVerification(String message) {
        try {
            JSONObject data = new JSONObject(message);
            // A missing status defaults to 0, which is treated as not verified.
            int status = data.optInt("status", 0);

            if (status == 1) {
                // Marking happens before finish, so the verified state is set before the activity
                // closes.
                VerificationHelper.getInstance().markVerified();
                activity.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
