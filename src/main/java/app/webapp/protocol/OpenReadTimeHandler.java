/*
 * Opens the read-time web page in WebAppViewerActivity, but only when the puid in the request
 * matches the signed-in account. handle parses puid and compares it, as text, with the current
 * account's puid from AccountManager. On a match, openReadTimeViewer builds the intent from
 * ApiUrls.getReadTimeUrl.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import app.core.mobile.ApiUrls;
import app.webapp.ProtocolHandler;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_READTIME")
public class OpenReadTimeHandler extends ProtocolHandler {

    public OpenReadTimeHandler(Activity activity, WebClient client) {
        super(activity, client);
    }


    /**
     * Starts the viewer on the given activity, passing the read-time URL and useClientTool set to
     * 1.
     */
    private void openReadTimeViewer(Activity activity){
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        String url = ApiUrls.getReadTimeUrl();
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }

    @Override
    public void handle(String param) {
        if(StringUtils.isEmpty(param)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            int puid = jsonObject.optInt("puid");
            String realname  = jsonObject.optString("realname");
            int sex = jsonObject.optInt("sex");
            Account currentAccount = AccountManager.getInstance().getAccount();//用户当前的账号信息
            // puid arrives as an int and is turned into text before the comparison, so a missing
            // puid is compared as "0". Any exception thrown here is caught below, and nothing
            // opens.
            boolean isCurrentUser = StringUtils.isEqual(currentAccount.getPuid(), puid + "");
            if(isCurrentUser==false)
                return;

            openReadTimeViewer(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
