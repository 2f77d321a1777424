/*
 * Sends the trimmed code the user typed to HomeRepository for checking, passing the "mustBindHome"
 * extra along. A response with result 1 starts a reload of the user's codes through
 * InviteCodeManager. When that reload reports onLoaded, the screen may post HomepageRefreshEvent,
 * then returns RESULT_OK and finishes. Any other response shows its message or error in a toast
 * and leaves the screen open.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;

import org.greenrobot.eventbus.EventBus;

import app.core.base.net.ApiResponse;
import core.common.util.ToastUtil;
import core.mobile.app.main.event.HomepageRefreshEvent;
import home.recommend.HomeRepository;
import home.recommend.InviteListener;

/**
 * Verifies the invite code typed for the signed-in user (the "mustBindHome" extra goes with it).
 * A verified code becomes the user's active one: the user's codes are loaded again and, when the
 * screen was opened from the home page ("fromWhere" home_update), the home page is built again.
 */
public class InvitationCodeActivity extends AppCompatActivity {
    public EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        codeEdit = findViewById(R.id.et_invite_code);
        findViewById(R.id.btn_invite_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code made only of spaces counts as empty.
                verify(codeEdit.getText().toString().trim());
            }
        });
    }

    private void verify(String code) {
        // Nothing is sent for an empty code; the hint string is shown instead.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.invite_code_hint);
            return;
        }
        // Defaults to 0 when the extra is missing.
        int mustBindHome = getIntent().getIntExtra("mustBindHome", 0);
        HomeRepository.getInstance().observeVerifyInviteCodeFull(this, code, 0, 0, mustBindHome, new Observer<ApiResponse<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<InviteCodeResult> response) {
                // Loading updates are skipped; the observer acts only on a finished response.
                if (response == null || response.isLoading()) {
                    return;
                }
                // Success alone is not enough: the body must be present and its result must be 1.
                // Otherwise the toast shows the body's message, or, with no body, the error as
                // text, which reads "null" for a null error.
                if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                    reloadCodes();
                } else {
                    ToastUtil.show(InvitationCodeActivity.this, response.data != null ? response.data.getMsg() : String.valueOf(response.error));
                }
            }
        });
    }

    private void reloadCodes() {
        // The activity is the key it registers under, and both callbacks unregister it, so the
        // listener handles at most one load.
        InviteCodeManager.getInstance().register(this, new InviteListener() {
            @Override
            public void onLoaded() {
                InviteCodeManager.getInstance().unregister(InvitationCodeActivity.this);
                // Only a screen opened with fromWhere "home_update" posts the home refresh event;
                // other callers get only the result.
                if ("home_update".equals(getIntent().getStringExtra("fromWhere"))) {
                    EventBus.getDefault().post(new HomepageRefreshEvent());
                }
                // The caller gets RESULT_OK only after the code was accepted and the codes were
                // reloaded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public boolean onResult(String resultStr) {
                InviteCodeManager.getInstance().unregister(InvitationCodeActivity.this);
                // On this path the activity neither sets a result nor finishes, so the user stays
                // on the screen.
                return false;
            }
        });
    }
}
