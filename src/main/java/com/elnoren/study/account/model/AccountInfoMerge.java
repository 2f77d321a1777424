package com.elnoren.study.account.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * An account's info merged with the key a page asked for it under, as the page receives it.
 */
public class AccountInfoMerge {
    private final Account account;
    private final String accountKey;

    public AccountInfoMerge(Account account, String accountKey) {
        this.account = account;
        this.accountKey = accountKey;
    }

    public String getJsonString() {
        JsonObject json = new Gson().toJsonTree(account).getAsJsonObject();
        json.addProperty("accountKey", accountKey);
        return json.toString();
    }
}
