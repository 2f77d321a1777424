/*
 * Opens PersonAttentionActivity for the user named in the request. handle reads puid, realname and
 * sex and builds a fresh Account from them. It also flags whether that puid equals the signed-in
 * account's puid. startPersonAttention packs the flag, the account and attentionType 2 into the
 * intent extras.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_FOCUSON")
public class OpenUserFocusHandler extends ProtocolHandler {

    public OpenUserFocusHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * The Boolean argument is unboxed by putBoolean, and the account travels as a parcelable under
     * the key user.
     */
    private void startPersonAttention(final Activity activity, Boolean isCurrentUser, Account user) {
        Intent intent = new Intent(activity, PersonAttentionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCurrentUser", isCurrentUser);
        bundle.putParcelable("user", user);
        bundle.putInt("attentionType", 2);
        intent.putExtras(bundle);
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
            // Example: a request with puid 1001 while the signed-in puid is "1001" sets
            // isCurrentUser to true, and a missing puid is compared as "0". Unlike the read-time
            // handler, a mismatch still opens the screen, with the flag set to false.
            boolean isCurrentUser = StringUtils.isEqual(currentAccount.getPuid(), puid + "");
            Account user = new Account();
            user.setPuid(puid+"");
            user.setName(realname);
            user.setSex(sex);
            startPersonAttention(activity, isCurrentUser, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
