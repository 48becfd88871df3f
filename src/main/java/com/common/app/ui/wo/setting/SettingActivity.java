/*
 * Settings screen that shows the login state, the bound phone number and the version, and routes
 * taps to the logout, feedback, about, phone binding, blacklist and business screens. SettingView
 * reads UserManager in refreshInfo, once at construction and again on every onResume. This keeps
 * the screen current after returning from login, logout or phone binding. Feedback and phone
 * binding send a user who is not logged in to login instead. Phone binding chooses between a fresh
 * bind and a change flow based on whether a phone number is stored.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.app.api.session.UserManager;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.widget.CustomDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.VersionUtil;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.ui.wo.setting.bind.PhoneBindActivity;
import com.common.app.ui.wo.setting.bind.PhoneSmsActivity;
import com.common.app.ui.wo.setting.business.BusinessActivity;
import com.sckj.woailure.R;

public class SettingActivity extends BaseActivity {

    private SettingView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        view = new SettingView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads user state after another screen returns, for example after PhoneSmsActivity
        // stores a new "user_phone".
        view.refreshInfo();
    }

    private static class SettingView extends ToolbarHelper {

        private TextView logoutText;
        private TextView phoneText;
        private TextView versionText;

        protected SettingView(Activity activity) {
            super(activity);
            addStartView(createTitleText("设置"));
            logoutText = findView(R.id.tv_logout);
            phoneText = findView(R.id.tv_phone);
            versionText = findView(R.id.tv_version);

            refreshInfo();
        }

        /**
         * Pulls login state, the stored phone number and the version name fresh from their sources
         * on every call.
         */
        void refreshInfo() {
            // The logout entry is hidden unless a user is logged in.
            logoutText.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
            phoneText.setText(UserManager.getInstance().getString("user_phone"));
            versionText.setText(String.format("版本：%s", VersionUtil.getVersionName()));
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    /**
     * Only the dialog's confirm listener logs out and closes the screen; no other button is
     * handled here.
     */
    public void onLogout(View view) {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitleText("是否退出登录？")
                .setConfirmListener(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View view) {
                        UserManager.getInstance().logout();
                        finish();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Feedback opens only for a logged-in user; otherwise the login screen starts.
     */
    public void onFeedback(View view) {
        if (UserManager.getInstance().isLoggedIn()) {
            ActivityLauncher.startActivity(this, FeedBackActivity.newIntent(this));
        } else {
            ActivityLauncher.startLogin(this);
        }
    }

    public void onAboutUs(View view) {
        ActivityLauncher.startActivity(
                this,
                WebViewActivity.createIntent(
                        this,
                        new WebViewActivity.WebData("关于我们", BaseUrlConfig.AboutUs)));
    }

    /**
     * 绑定手机号
     */
    public void onBindPhone(View view) {
        // Not logged in leads to login. Logged in with no stored "user_phone" starts
        // PhoneBindActivity in bind mode. Logged in with a stored number asks whether to change
        // it.
        if (UserManager.getInstance().isLoggedIn()) {
            if (TextUtils.isEmpty(UserManager.getInstance().getString("user_phone"))) {
                ActivityLauncher.startActivity(self(), PhoneBindActivity.newIntent(self(), PhoneBindActivity.Type_bind));
            } else {
                showChangePhoneDialog();
            }
        } else {
            ActivityLauncher.startLogin(this);
        }
    }

    /**
     * 黑名单
     */
    public void onBlacklist(View view) {
        ActivityLauncher.startActivity(this, BlacklistActivity.newIntent(this));
    }

    /**
     * On confirm, opens PhoneSmsActivity with Type_change (1) and the current number. There a code
     * for the old number must be validated before PhoneBindActivity asks for the new one.
     */
    private void showChangePhoneDialog() {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitleText("更换已绑定手机号？")
                .setConfirmListener(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View view) {
                        ActivityLauncher.startActivity(
                                self(), 
                                PhoneSmsActivity.newIntent(self(),
                                        PhoneSmsActivity.Type_change,
                                        UserManager.getInstance().getString("user_phone")));
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 商务合作
     */
    public void onBusinessCooperate(View view) {
        ActivityLauncher.startActivity(this, BusinessActivity.createIntent(this));
    }
}
