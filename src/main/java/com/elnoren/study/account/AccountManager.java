package com.elnoren.study.account;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.client.mobile.util.PrefUtils;
import app.common.json.JsonParser;
import core.base.AppConfig;
import core.mobile.account.callback.AccountCallback;
import core.mobile.account.callback.LoginCallback;
import core.mobile.account.callback.MsAccountUpdater;
import lib.base.context.ContextHolder;
import standin.SignInActivity;
import user.rights.cache.RightsCache;

/**
 * The current account, the login state and account updates. The signed-in account is kept in
 * preferences, so it survives a new launch; without one the user is a guest, whose account has
 * the puid "0" and the uid "guest" (the uid the note tasks take as not signed in). Sign-in goes
 * through the sign-in screen (a stand-in here).
 */
public class AccountManager {
    private static final String KEY_ACCOUNT = "account";
    private static final AccountManager INSTANCE = new AccountManager();

    private final Map<Object, AccountCallback> listeners = new LinkedHashMap<>();
    private Context loadedFrom;
    private Account account;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or the guest account. Never null. */
    public synchronized Account getAccount() {
        Context context = ContextHolder.getContext();
        if (loadedFrom != context) {
            loadedFrom = context;
            account = JsonParser.getInstance().fromJson(PrefUtils.getString(context, KEY_ACCOUNT, null), Account.class);
        }
        if (account == null) {
            Account guest = new Account();
            guest.setPuid("0");
            guest.setUid("guest");
            return guest;
        }
        return account;
    }

    /** The current account's info for a page, under the key it asked with. */
    public AccountInfoMerge getAccountInfo(String accountKey) {
        return new AccountInfoMerge(getAccount(), accountKey);
    }

    public boolean isGuest() {
        getAccount();
        synchronized (this) {
            return account == null;
        }
    }

    /** Opens the sign-in screen. */
    public void requestLogin() {
        Context context = ContextHolder.getContext();
        context.startActivity(new Intent(context, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Runs the callback when signed in, otherwise asks for sign-in. */
    public void checkLogin(Fragment fragment, LoginCallback callback) {
        if (isGuest()) {
            requestLogin();
        } else {
            callback.onLoggedIn();
        }
    }

    public synchronized void addAccountListener(LifecycleOwner owner, AccountCallback callback) {
        listeners.put(owner, callback);
    }

    public synchronized void removeAccountListener(Fragment owner) {
        listeners.remove(owner);
    }

    /** Applies the updater to the signed-in account and stores it when the updater says so. */
    public void updateAccount(MsAccountUpdater updater) {
        if (isGuest()) {
            return;
        }
        Account current = getAccount();
        if (updater.update(current)) {
            store(current);
        }
    }

    /** Reads the account again from storage, for what another screen or process stored. */
    public synchronized void syncAccount() {
        loadedFrom = null;
    }

    /** A signed-in user in a unit's own (exclusive) app, whose home is forced to the unit's default home. */
    public boolean isExclusiveMode() {
        return AppConfig.forceDefaultHome && !isGuest();
    }

    /** Signs the account in: stores it, tells the listeners and fetches the user's rights. */
    public void signIn(Account signedIn) {
        store(signedIn);
        RightsCache.getInstance(ContextHolder.getContext()).fetchRights();
        for (AccountCallback callback : callbacks()) {
            callback.onLoginSuccess();
        }
    }

    public void signOut() {
        store(null);
        for (AccountCallback callback : callbacks()) {
            callback.onLogout();
        }
    }

    /** The sign-in screen was left without signing in. */
    public void cancelLogin() {
        for (AccountCallback callback : callbacks()) {
            callback.onLoginCancel();
        }
    }

    private synchronized void store(Account value) {
        Context context = ContextHolder.getContext();
        PrefUtils.putString(context, KEY_ACCOUNT, value == null ? null : JsonParser.getInstance().toJson(value));
        loadedFrom = context;
        account = value;
    }

    private synchronized List<AccountCallback> callbacks() {
        return new ArrayList<>(listeners.values());
    }
}
