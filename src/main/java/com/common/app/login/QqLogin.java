/*
 * Drives QQ login and sharing through the Tencent SDK for one Activity. login shows a loading
 * dialog and starts SDK auth only when no valid session exists. The host Activity must forward
 * onActivityResult so the SDK can deliver the result to listener, which sends the openid and
 * access token to the server login API with type 4. On success the session is saved, a "login"
 * event is posted, the main screen opens and the Activity finishes; error, cancel and warning only
 * dismiss the dialog. shareToQq sends a link to shareListener, which ignores every result.
 */
package com.common.app.login;

import com.orhanobut.logger.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
import com.common.app.network.response.QQLogin;
import com.common.app.ui.MainActivity;
import com.sckj.woailure.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/***
 * QQ登录
 */
public class QqLogin {

	private Activity activity;

	private Tencent tencent;

	/**
	 * Created by login and read by listener and loginWithQq; it stays null when login does not
	 * start the SDK.
	 */
	private MessageDialog dialog;

	public QqLogin(Activity activity) {
		this.activity = activity;
		tencent = Tencent.createInstance(activity.getString(R.string.qq_key), activity
				.getApplicationContext(), activity.getPackageName() + ".FileProvider");
	}

	private final IUiListener listener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Logger.d("qq login success");
			// The SDK response's toString() is parsed as JSON into QQLogin for its openid and
			// access_token.
			QQLogin qqLogin = GsonHolder.getGson().fromJson(response.toString(), QQLogin.class);
			//完成登录
			loginWithQq(qqLogin.openid, qqLogin.access_token);
		}

		@Override
		public void onError(UiError error) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onCancel() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onWarning(int code) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};



	// Share results don't go through login
	private final IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWarning(int code) {
		}
	};

	private void loginWithQq(String openid, String token) {
		LoginBody body = new LoginBody();
		body.type = 4;
		body.access_token = token;
		body.openid = openid;
		ApiClient.getInstance().getApiService().login(new PostData<>(body))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<Login>(activity, dialog, Login.class) {
					@Override
					public void onSuccess(Login login) {
						UserManager.getInstance().saveLogin(login);
						EventBus.getDefault().post(new Pair("login"));
						ActivityLauncher.startActivity(activity, MainActivity.createIntent(activity));
						activity.finish();
					}
				});
	}


	public void login() {
		// With a valid session already present, nothing happens: no dialog and no listener call.
		if (!tencent.isSessionValid()) {
			dialog = DialogFactory.createLoadingDialog(activity);
			tencent.login(activity, "get_simple_userinfo", listener);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK reports the login result only through this forwarding, so without it listener is
		// never reached.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}


	/**
	 * Packs the title, summary, target link and image URL under the SDK's bundle keys, and results
	 * go to shareListener.
	 */
	public void shareToQq(String title, String description, String imageUrl, String targetUrl) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", description);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("imageUrl", imageUrl);
		tencent.shareToQQ(activity, bundle, shareListener);
	}
}
