package com.elnoren.mobile.study.home;

import android.content.Context;

import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.client.mobile.util.PrefUtils;
import app.common.json.JsonParser;
import app.platform.library.network.callback.ResponseCallback;
import core.common.util.ToastUtil;
import home.recommend.HomeRepository;
import home.recommend.InviteListener;
import lib.base.context.ContextHolder;

/**
 * The signed-in user's invite codes, loaded from the server (home config) and kept in preferences
 * per user, so the home page shows them before and without a load. A registered listener is told
 * when a load ends: onLoaded, or onResult with the error (a toast when no listener takes it).
 */
public class InviteCodeManager {
    private static final String KEY = "invite_code_data_";
    private static final InviteCodeManager INSTANCE = new InviteCodeManager();

    private final Map<Object, InviteListener> listeners = new LinkedHashMap<>();

    public static InviteCodeManager getInstance() {
        return INSTANCE;
    }

    /** The codes as last loaded; an empty list before the first load. Never null. */
    public InviteCodeData getInviteCodeData(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        InviteCodeData data = JsonParser.getInstance().fromJson(PrefUtils.getString(context, KEY + puid, null), InviteCodeData.class);
        if (data == null) {
            data = new InviteCodeData();
        }
        if (data.getList() == null) {
            data.setList(new ArrayList<InviteCode>());
        }
        return data;
    }

    /** Registers the owner's listener and loads the codes. */
    public void register(Object owner, InviteListener listener) {
        synchronized (this) {
            listeners.put(owner, listener);
        }
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        HomeRepository.getInstance().loadHomeConfig(puid, new ResponseCallback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> response) {
                if (response.getResult() != 1) {
                    onFailure(new Exception(response.getMsg()));
                    return;
                }
                PrefUtils.putString(ContextHolder.getContext(), KEY + puid, JsonParser.getInstance().toJson(response.getData()));
                for (InviteListener l : listeners()) {
                    l.onLoaded();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                boolean taken = false;
                for (InviteListener l : listeners()) {
                    taken |= l.onResult(t.getMessage());
                }
                if (!taken) {
                    ToastUtil.show(ContextHolder.getContext(), String.valueOf(t.getMessage()));
                }
            }
        });
    }

    public synchronized void unregister(Object owner) {
        listeners.remove(owner);
    }

    private synchronized List<InviteListener> listeners() {
        return new ArrayList<>(listeners.values());
    }
}
