package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/**
 * The people a user follows ("attentionType" 2), for the "user" extra or the current user.
 */
public class PersonAttentionActivity extends AppCompatActivity {
    public Account user;
    public boolean isCurrentUser;
    public int attentionType;
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user");
        isCurrentUser = getIntent().getBooleanExtra("isCurrentUser", false);
        attentionType = getIntent().getIntExtra("attentionType", 0);
        titleView = new TextView(this);
        titleView.setText(getString(R.string.person_attention_title, isCurrentUser ? getString(R.string.person_me) : user.getName()));
        setContentView(titleView);
    }
}
