/*
 * Shows, as a plain list of names, the people a user follows. The user comes from the Intent's
 * extras: with isCurrentUser true the signed-in account is used, otherwise the "user" Account
 * extra, which must then be present. The follow list is fetched once through the Retrofit-style
 * API, and its reply is observed as lifecycle-bound data that fills the ListView on success.
 */
package com.elnoren.study.contacts.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.ListData;

import java.util.ArrayList;
import java.util.List;

import app.core.base.net.ApiResponse;
import core.network.ApiFactory;
import user.api.GroupApi;

/**
 * The people a user follows ("attentionType" 2), for the "user" extra or the current user, loaded
 * from the user server's follow list.
 */
public class PersonAttentionActivity extends AppCompatActivity {
    public Account user;
    public boolean isCurrentUser;
    public int attentionType;
    public TextView titleView;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user");
        isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
        attentionType = getIntent().getIntExtra("attentionType", 0);
        setContentView(R.layout.activity_contacts_list);
        titleView = findViewById(R.id.tv_list_title);
        // The title names the person: the "me" string for the signed-in user, otherwise the
        // extra's name, so the "user" extra must be set whenever isCurrentUser is false.
        titleView.setText(getString(R.string.person_attention_title, isCurrentUser ? getString(R.string.person_me) : user.getName()));
        listView = findViewById(R.id.lv_list);
        String puid = isCurrentUser ? AccountManager.getInstance().getAccount().getPuid() : user.getPuid();
        // Observing with the activity as owner ties the callback to its lifecycle, so it stops
        // once the screen is destroyed.
        ApiFactory.create(GroupApi.userYdApiUrl, true).create(GroupApi.class).getFollowedList(puid).observe(this,
                new Observer<ApiResponse<ResponseResult<ListData<ContactPersonInfo>>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<ResponseResult<ListData<ContactPersonInfo>>> response) {
                        // Only a transport success with result 1 fills the list; any other reply
                        // leaves it empty and shows no message.
                        if (response.isSuccess() && response.data.getResult() == 1) {
                            List<String> rows = new ArrayList<>();
                            for (ContactPersonInfo person : response.data.getData().getList()) {
                                rows.add(person.getName());
                            }
                            listView.setAdapter(new ArrayAdapter<>(PersonAttentionActivity.this, android.R.layout.simple_list_item_1, rows));
                        }
                    }
                });
    }
}
