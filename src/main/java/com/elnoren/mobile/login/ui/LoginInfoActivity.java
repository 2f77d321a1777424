/*
 * Shows another user's name: onCreate reads the target puid and uid from the launch intent, asks
 * UserRepository for that profile on behalf of the signed-in account, and writes the name into one
 * TextView when the LiveData delivers. A failed or empty reply only shows the server's error
 * message as a toast.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsg;

import core.common.util.ToastUtil;
import user.api.UserRepository;

/**
 * A user's profile screen, for the user given by the extras "puid" and "uid": shows the profile
 * loaded through UserRepository.getUserProfile.
 */
public class LoginInfoActivity extends AppCompatActivity {
    public String puid;
    public String uid;
    public int showUnit;
    public TextView nameView;

    /**
     * Puts the two extras onCreate reads back; showUnit is never set here, so it arrives as 0.
     */
    public static void start(Context context, String uid, String puid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info);
        puid = getIntent().getStringExtra("puid");
        uid = getIntent().getStringExtra("uid");
        showUnit = getIntent().getIntExtra("showUnit", 0);
        nameView = findViewById(R.id.tv_login_info_name);
        String myPuid = AccountManager.getInstance().getAccount().getPuid();
        // With this activity as lifecycle owner, results arrive only while it is active, and the
        // observer is dropped on destroy.
        new UserRepository().getUserProfile(myPuid, puid, uid).observe(this, new Observer<TMsg<UserProfile>>() {
            @Override
            public void onChanged(TMsg<UserProfile> result) {
                // Result 1 marks success; a success with null data still falls to the error toast.
                if (result.getResult() == 1 && result.getData() != null) {
                    nameView.setText(result.getData().getName());
                } else {
                    ToastUtil.show(LoginInfoActivity.this, result.getErrorMsg());
                }
            }
        });
    }
}
