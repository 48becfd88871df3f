/*
 * Wraps the one-tap phone-number auth SDK for one Activity. The constructor registers the SDK with
 * the key from resources, colours the auth page and installs tokenListener. Callers run
 * checkEnvAvailable with a callback and then startAuth. The SDK answers through tokenListener,
 * which maps result codes to the callback or, on success, sends the carrier token to the server
 * login API. A successful login saves the session, posts a "login" event, opens the main screen
 * and, when needed, the profile editor, then finishes the Activity.
 */
package com.common.app.login;

import com.orhanobut.logger.Logger;

import android.app.Activity;
import android.graphics.Color;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.GsonHolder;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LoginBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ResultCode;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 一键登录
 */
public class PhoneLogin {

	private Activity activity;

	// 一键登录核心对象
	private PhoneNumberAuthHelper authHelper;

	/**
	 * Set by checkEnvAvailable and null until then; every listener branch checks for null before
	 * calling it.
	 */
	private EnvCheckCallback callback;

	public PhoneLogin(Activity activity) {
		this.activity = activity;
		// Field initializers run before the constructor body, so tokenListener is already built
		// when it is handed to the SDK here.
		authHelper = PhoneNumberAuthHelper.getInstance(activity, tokenListener);
		authHelper.setAuthSDKInfo(activity.getString(R.string.phone_key));
		configAuthUi();
	}

	private void configAuthUi() {
		AuthUIConfig config = new AuthUIConfig.Builder()
				.setNavColor(Color.parseColor("#171824"))
				.setWebNavColor(Color.parseColor("#171824"))
				.setStatusBarColor(Color.parseColor("#171824"))
				.create();

		authHelper.setAuthUIConfig(config);
	}

	private TokenResultListener tokenListener = new TokenResultListener() {
		@Override
		public void onTokenSuccess(String s) {
			Logger.d("PhoneCompat onTokenSuccess");
			// The SDK's JSON reply is parsed into TokenRet, and its code string picks the branch.
			// Each branch posts its work with runOnUiThread because the callback work touches UI.
			final TokenRet ret = GsonHolder.getGson().fromJson(s, TokenRet.class);
			String code = ret.getCode();
			switch (code) {
				case "600013":
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onFail();
							}
						}
					});
					break;
				// The token goes to the server on the UI thread, and the auth page is closed at
				// once without waiting for the server reply.
				case ResultCode.CODE_SUCCESS:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginWithToken(ret.getToken());
						}
					});
					authHelper.quitLoginPage();
					break;
				// A passed environment check reaches the callback as onSuccess with an empty
				// message.
				case ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onSuccess("");
							}
						}
					});
					break;
				default:
					break;
			}
		}

		@Override
		public void onTokenFailed(String s) {
			Logger.d("PhoneCompat onTokenFailed" + s);
			String code = GsonHolder.getGson().fromJson(s, TokenRet.class).getCode();
			switch (code) {
				// Only these listed codes report failure; any other failure code returns without
				// calling the callback.
				case "600004":
				case "600005":
				case ResultCode.CODE_ERROR_NO_SIM_FAIL:
				case "600008":
				case "700001":
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                    });
					break;
				default:
					return;
			}
		}
	};

	private void loginWithToken(String token) {
		// The loading dialog is handed to BaseObserver together with the Activity, not dismissed
		// here.
		MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
		LoginBody body = new LoginBody();
		// The type tells the server which channel sent the token: 1 here, 4 for QQ and 2 for
		// WeChat.
		body.type = 1;
		body.access_token = token;
		ApiClient.getInstance().getApiService().login(new PostData<>(body))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<Login>(activity, dialog, Login.class) {
					@Override
					public void onSuccess(Login login) {
						UserManager.getInstance().saveLogin(login);
						EventBus.getDefault().post(new Pair("login"));

						ActivityLauncher.startActivity(activity, MainActivity.createIntent(activity));

						// A missing username opens the editor with false; otherwise a missing
						// avatar opens it with true; with both present only the main screen opens.
						// The editor is started after MainActivity, so it sits on top.
						if (login.isUsernameNull()) {
							ActivityLauncher.startEditUserInfoMode(activity, false);
						} else if (login.isAvatarNull()) {
							ActivityLauncher.startEditUserInfoMode(activity, true);
						}

						activity.finish();
					}
				});
	}


	/**
	 * 检测环境
	 */
	public void checkEnvAvailable(EnvCheckCallback callback) {
		this.callback = callback;
		authHelper.checkEnvAvailable(2);
	}

	/***
	 * 开始认证
	 */
	public void startAuth() {
		// Waits up to 5000 ms for the token; the outcome arrives through tokenListener.
		authHelper.getLoginToken(activity, 5000);
	}


	public interface EnvCheckCallback {
		void onSuccess(String msg);

		void onFail();
	}
}
