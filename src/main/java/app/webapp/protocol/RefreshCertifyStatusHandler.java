/*
 * Records a certification status sent by the page and broadcasts it. When param is non-empty and
 * parses, certifyStatus is written into the stored account through AccountManager.updateAccount.
 * In every case, a RefreshDataEvent carrying the status and the raw param is posted on the default
 * EventBus.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import app.webapp.ProtocolHandler;
import common.util.StringUtils;
import core.mobile.account.callback.MsAccountUpdater;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_REFRESH_CERTIFY_STATUS")
public class RefreshCertifyStatusHandler extends ProtocolHandler {

    public RefreshCertifyStatusHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String param) {
        // An empty or unparsable param keeps the status at 2 and skips the account update, but the
        // event is still posted with 2. Parsed JSON without certifyStatus yields 0.
        int certifyStatus = 2;
        if(! StringUtils.isEmpty(param)){
            try {
                JSONObject jsonObject = new JSONObject(param);
                certifyStatus = jsonObject.optInt("certifyStatus"); 
                // certifyStatus is reassigned, so the anonymous updater needs this final copy.
                final int certifyStatus0 = certifyStatus;
                AccountManager.getInstance().updateAccount(new MsAccountUpdater() {
                    @Override
                    public boolean update(Account account) {
                        account.setIsCertify(certifyStatus0);
                        return true;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RefreshDataEvent refreshDataEvent = new RefreshDataEvent(certifyStatus, param);
        EventBus.getDefault().post(refreshDataEvent);
    }
}
