/*
 * Opens LoginInfoActivity for the puid in the request, passing null as the second start argument
 * and the puid as text.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER")
public class OpenUserProfileHandler extends ProtocolHandler {

    public OpenUserProfileHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String param) {
        if(StringUtils.isEmpty(param)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            // A missing or non-numeric puid becomes 0 and is passed as "0". A parse failure is
            // caught, and nothing opens.
            int puid = jsonObject.optInt("puid");
            String realname  = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");
            LoginInfoActivity.start(activity, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
