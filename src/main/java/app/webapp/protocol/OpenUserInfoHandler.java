/*
 * Opens LoginInfoActivity for the user identified by passportID or UserID in the request; guests
 * get nothing. Both ids are read as strings, and at least one must be non-empty, otherwise a toast
 * is shown and nothing opens. showUnit is 1 only when source equals "zhuanti".
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import common.util.StringUtils;
import core.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 打开用户信息详情
 */
@Protocol(name = "CLIENT_OPEN_USERINFO")
public class OpenUserInfoHandler extends ProtocolHandler {
    public OpenUserInfoHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            String puid = jsonObject.optString("passportID");
            String source = jsonObject.optString("source");
            String uid = jsonObject.optString("UserID");
            //必填 puid uid 不能同时为空
            Intent intent = new Intent(activity, LoginInfoActivity.class);
            // Whichever id is absent is still sent as an empty extra, so the screen always
            // receives both the puid and uid keys.
            String puid0 = StringUtils.isEmpty(puid) ? "" : puid;
            String uid0 = StringUtils.isEmpty(uid) ? "" : uid;
            if (StringUtils.isEmpty(puid0) && StringUtils.isEmpty(uid0)) {
                ToastUtil.show(activity, "puid和uid不能同时为空");
                return;
            }
            intent.putExtra("puid", puid0);
            intent.putExtra("uid", uid0);
            // Example: source "zhuanti" gives showUnit 1, while any other or missing source gives
            // 0.
            intent.putExtra("showUnit", StringUtils.isEqual(source, "zhuanti") ? 1 : 0);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
