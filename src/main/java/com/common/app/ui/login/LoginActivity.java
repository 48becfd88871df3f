/*
 * Hosts the login screen. It first asks PhoneLogin whether one-tap authentication is possible and
 * starts it if so. The login button is enabled only while both the phone input and the code input
 * report valid; that state lives in phoneValid and smsValid and is combined by updateLoginState. A
 * successful SMS login saves the session, posts a "login" event, opens MainActivity and, if the
 * profile is incomplete, the profile completion screen, then finishes. The screen also closes
 * whenever a "login" event reaches handleEvent.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.login.PhoneLogin;
import com.common.app.login.QqLogin;
import com.common.app.login.WeChatHelper;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LoginBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.widget.InputValidityListener;
import com.common.app.ui.login.widget.LoginOtherView;
import com.common.app.ui.login.widget.PhoneInputView;
import com.common.app.ui.login.widget.SmsInputView;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Login: one-tap login is tried first, and SMS code login is used when it isn't available;
 * WeChat and QQ login work too
 */
public class LoginActivity extends BaseActivity {

    private LoginView view;
    private PhoneLogin phoneLogin;
    private QqLogin qqLogin;

    /**
     * Both flags start false, so the button stays disabled until each input has reported valid.
     */
    private boolean phoneValid;
    private boolean smsValid;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        view = new LoginView(this);
        // This must come after view is created, because updateLoginState dereferences
        // view.loginButton.
        updateLoginState();
        // qqLogin must exist before a QQ click or an activity result can reach it.
        qqLogin = new QqLogin(this);

        // When one-tap login is available it authenticates right away; otherwise SMS login stays.
        phoneLogin = new PhoneLogin(this);
        phoneLogin.checkEnvAvailable(new PhoneLogin.EnvCheckCallback() {
            @Override
            public void onSuccess(String msg) {
                phoneLogin.startAuth();
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void updateLoginState() {
        // Example: a valid phone with an invalid code gives true && false = false, so the button
        // stays disabled.
        boolean enabled = phoneValid && smsValid;
        view.loginButton.setEnabled(enabled);
        // The checked state mirrors enabled, so anything keyed to the checked state follows the
        // same value.
        view.loginButton.setChecked(enabled);
    }

    private void loginWithSms() {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        LoginBody body = new LoginBody();
        body.type = 3;
        // The phone and code are read from the inputs at click time, not taken from the validity
        // callbacks.
        body.phone = view.phoneInputView.getContent();
        body.code = view.smsInputView.getSms();
        ApiClient.getInstance().getApiService().login(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog, Login.class) {
                    @Override
                    public void onSuccess(Login login) {
                        UserManager.getInstance().saveLogin(login);
                        // This activity handles the same event in handleEvent, and other
                        // subscribers such as the message list reload on it.
                        EventBus.getDefault().post(new Pair("login"));

                        // MainActivity is started first, so the profile screen, if started, opens
                        // on top of it.
                        ActivityLauncher.startActivity(self(), MainActivity.createIntent(self()));

                        // The username is checked before the avatar. A missing name starts at the
                        // nickname step (false), and only a set name with no avatar jumps to the
                        // avatar step (true); with both set, no extra screen opens.
                        if (login.isUsernameNull()) {
                            ActivityLauncher.startEditUserInfoMode(self(), false);
                        } else if (login.isAvatarNull()) {
                            ActivityLauncher.startEditUserInfoMode(self(), true);
                        }

                        finish();
                    }
                });
    }

    @Override
    protected void handleEvent(Pair pair) {
        super.handleEvent(pair);
        // Only "login" is handled here; any other first value passes through the switch with no
        // effect.
        switch (pair.first) {
            // WeChat login finishes in WXEntryActivity
            case "login":
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // qqLogin receives every activity result so it can complete its login flow.
        qqLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS code countdown when the screen is destroyed.
        view.smsInputView.stopCountdown();
    }

    private class LoginView extends ToolbarHelper {

        private PhoneInputView phoneInputView;
        private SmsInputView smsInputView;
        private AppCompatCheckedTextView loginButton;
        private LoginOtherView loginOtherView;

        protected LoginView(Activity activity) {
            super(activity);
            addStartView(createTitleText("登录"));
            phoneInputView = findView(R.id.phoneInputView);
            smsInputView = findView(R.id.smsInputView);
            loginButton = findView(R.id.tv_login);
            loginOtherView = findView(R.id.loginOtherView);

            bindListeners();
        }

        void bindListeners() {
            phoneInputView.setOnInputListener(new InputValidityListener() {
                @Override
                public void onValidityChanged(boolean valid) {
                    phoneValid = valid;
                    // Each validity change pushes the current phone number into the code input, so
                    // that input always holds the latest number.
                    smsInputView.setPhone(phoneInputView.getContent());
                    updateLoginState();
                }
            });
            smsInputView.setOnInputListener(new InputValidityListener() {
                @Override
                public void onValidityChanged(boolean valid) {
                    smsValid = valid;
                    updateLoginState();
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithSms();
                }
            });
            loginOtherView.setOnClickLoginListener(new LoginOtherView.OnLoginClickListener() {
                @Override
                public void onWeChatLoginClicked() {
                    WeChatHelper.login();
                }

                @Override
                public void onQqLoginClicked() {
                    qqLogin.login();
                }
            });
        }
    }
}
