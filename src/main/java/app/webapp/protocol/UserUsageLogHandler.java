/*
 * Shows the usage-log message dialog for the puid in the request, titled by whose log it is.
 * handle compares puid with the signed-in account and picks a title string. It then passes the
 * title and the puid, as text, to MessageDialogHelper.show. Any parse or lookup exception is
 * caught, and no dialog appears.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import app.message.MessageDialogHelper;
import app.webapp.ProtocolHandler;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_ABOUTUSER_USAGELOG")
public class UserUsageLogHandler extends ProtocolHandler {

    public UserUsageLogHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String param) {
        if(StringUtils.isEmpty(param)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            int puid = jsonObject.optInt("puid");
            int sex = jsonObject.optInt("sex"); //0:女  1：男
            Account currentAccount = AccountManager.getInstance().getAccount();//用户当前的账号信息
            boolean isCurrentUser = StringUtils.isEqual(currentAccount.getPuid(), puid + "");
            // Example: the user's own puid picks myAction regardless of sex. Otherwise sex 0 picks
            // herAction, 1 picks hisAction, and anything else, such as 2, picks taAction. A
            // missing sex reads as 0.
            String title  = isCurrentUser ? activity.getString(R.string.something_xuexitong_myAction) :
                    sex == 0 ? activity.getString(R.string.something_xuexitong_herAction) :
                            sex == 1 ? activity.getString(R.string.something_xuexitong_hisAction) :
                                    activity.getString(R.string.something_xuexitong_taAction);
            MessageDialogHelper.show(activity, title, null, puid + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
