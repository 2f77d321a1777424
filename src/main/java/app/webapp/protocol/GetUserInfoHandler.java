/*
 * Answers the page's request for account details. The request JSON names an accountKey, and the
 * matching AccountManager record is serialised to JSON. The signed-in user's uname, read from the
 * LoginSession user JSON, is added to it, and the merged object goes back through sendResult. An
 * empty param, a null activity or a JSON parse failure ends the call without a reply.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.gartetor.ui.WebClient;

import app.LoginSession;
import app.webapp.ProtocolHandler;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_GET_USERINFO")
public class GetUserInfoHandler extends ProtocolHandler {
    public GetUserInfoHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String param) {
        getUserInfo(param);
    }

    public void getUserInfo(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        JSONObject paramsJson = null;
        String accountKey = null;
        try {
            paramsJson = new JSONObject(param);
            accountKey = paramsJson.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a JSON parse failure leaves paramsJson null. A missing accountKey does not stop the
        // call here, because optString still returns a string.
        if(paramsJson == null){
            return;
        }
        if(activity == null){
            return;
        }

        AccountInfoMerge accountInfoMerge = AccountManager.getInstance().getAccountInfo(accountKey);
        //加上uname 参数传递数据
        JSONObject result = null;
        String userString = LoginSession.getInstance().getUserJson();
        // If the session JSON or the account JSON fails to parse, result stays null and the check
        // below drops the reply.
        try {
            JSONObject userLogin = new JSONObject(userString);
            String uname = userLogin.optString("uname");
            result =  new JSONObject(accountInfoMerge.getJsonString());
            result.put("uname",uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return;
        }
        sendResult(result.toString());
    }
}
