package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.webkit.WebLink;

import app.startup.PrivacyPolicyCallback;
import app.startup.SplashPromotionHelper;
import e.g.u.home.HomeFragment;
import router.api.Router;

/**
 * The launcher. At first launch the privacy policy is asked for; refusing ends the app, accepting
 * fetches the splash promotion and shows the home tab.
 */
public class MainTabActivity extends AppCompatActivity implements PrivacyPolicyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        PrivacyPolicyHelper.check(this, this);
    }

    @Override
    public void onRefuse() {
        finish();
    }

    @Override
    public void onAccept() {
        SplashPromotionHelper.fetchSplashPromotion(this, null);
        // 首页标签（tab 0）
        getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, HomeFragment.newInstance()).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫一扫（HomeFragment.openScanner）：扫到的链接在网页中打开
        if (requestCode == 991 && resultCode == RESULT_OK && data != null) {
            Router.getInstance().getNavigator().open(this, new WebLink().setUrl(data.getStringExtra("result")));
        }
    }

    /** Pads the content below the status bar and gives that strip the home toolbar's colour. */
    public void setStatusBarPadding(int color) {
        View root = findViewById(R.id.main_tab_root);
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        root.setPadding(0, resId > 0 ? getResources().getDimensionPixelSize(resId) : 0, 0, 0);
        root.setBackgroundColor(color);
    }
}
