/*
 * Shows one of two petal dialogs, chosen by the request's type field. Type 1 requires a signed-in
 * user, otherwise login is requested. showPetalUser then maps petalInfo's count onto
 * UserFlowerData and builds an Account from its userInfo. Type 2 reads petalInfo as a nested
 * object, whose count feeds a SubFlowerData. Both dialogs close on an outside touch and are
 * registered with DialogManager after show.
 */
package app.webapp.protocol;

import android.app.Activity;

import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import app.resource.flower.PetalSubDialog;
import app.resource.flower.PetalUserDialog;
import app.webapp.ProtocolHandler;
import base.dialog.DialogManager;
import app.common.json.JsonParser;
import common.util.StringUtils;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_PETAL")
public class ShowPetalHandler extends ProtocolHandler {

	/**
	 * These are the values of the request's type field; any other value shows nothing.
	 */
	public static final int TYPE_PETAL_USER = 1;
	public static final int TYPE_PETAL_SUB = 2;

	public ShowPetalHandler(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	private void showPetalUser(JSONObject data) {
		try {
			// petalInfo is read as text, so it may arrive as a JSON string or as a nested object,
			// which optString turns into its JSON text.
			String petalInfo = data.optString("petalInfo");
			if (StringUtils.isEmpty(petalInfo)) {
				return;
			}

			UserFlower flower = JsonParser.getInstance().fromJson(petalInfo, UserFlower.class);
			JSONObject userInfo = new JSONObject(petalInfo).optJSONObject("userInfo");

			JSONObject petalInfoObject = new JSONObject(petalInfo);
			UserFlowerData petalCount = flower.getCount();
			//构造用户信息
			Account account = new Account();
			// uid and puid come from different levels, uid from userInfo and puid from the top of
			// petalInfo. Both are turned into text, and a missing value becomes "0".
			account.setUid("" + userInfo.optInt("uid"));
			account.setPuid("" + petalInfoObject.optInt("puid"));
			account.setName(userInfo.optString("name"));
			account.setRights(userInfo.optInt("right"));
			// sex defaults to -1 when absent. isFriend is -1 when the key is absent or JSON null,
			// and otherwise takes its int value.
			account.setSex(userInfo.optInt("sex", -1));
			int isFriend = !userInfo.isNull("isFriend") ? userInfo.optInt("isFriend") : -1;

			showUserFlowerDialog("", petalCount, account, isFriend);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SubFlowerData parseSubFlowerData(JSONObject petalInfo) {
		SubFlowerData data = null;
		try {
			data = new SubFlowerData();
			JSONObject countObject = petalInfo.optJSONObject("count");
			// Any failure in these reads, such as a missing count object, returns null, so handle
			// shows no dialog.
			data.setSubCount(countObject.optInt("subCount"));
			data.setPraiseCount(countObject.optInt("praiseCount"));
			data.setTopicCount(countObject.optInt("topicCount"));
			data.setReadCount(countObject.optInt("readCount"));
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	@Override
	public void handle(String param) {
		if (StringUtils.isEmpty(param)) {
			return;
		}

		try {
			JSONObject data = new JSONObject(param);
			int type = data.optInt("type");
			if (type == TYPE_PETAL_USER) {
				if (AccountManager.getInstance().isGuest()) {
					AccountManager.getInstance().requestLogin();
					return;
				}
				showPetalUser(data);
			} else if (type == TYPE_PETAL_SUB) {
				// Here petalInfo must be a nested object, and its title becomes the dialog title.
				JSONObject petalInfo = data.optJSONObject("petalInfo");
				String title = petalInfo.optString("title");
				SubFlowerData subFlowerData = parseSubFlowerData(petalInfo);
				if (subFlowerData == null) {
					return;
				}
				showSubFlowerDialog(title, subFlowerData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUserFlowerDialog(String title, UserFlowerData data, Account user, int isFriend) {
		PetalUserDialog dialog = new PetalUserDialog(activity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setData(title, data, user, isFriend);
		dialog.show();
		DialogManager.getInstance().addDialog(dialog);
	}

	private void showSubFlowerDialog(String title, SubFlowerData data) {
		PetalSubDialog subDialog = new PetalSubDialog(activity);
		subDialog.setCanceledOnTouchOutside(true);
		subDialog.setData(title, data);
		subDialog.show();
		DialogManager.getInstance().addDialog(subDialog);
	}
}
