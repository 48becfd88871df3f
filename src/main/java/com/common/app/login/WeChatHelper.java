/*
 * Static helper for WeChat login and link sharing. register must run first: it creates the shared
 * IWXAPI, registers the app id and registers again each time the refresh broadcast arrives. Until
 * then login and the share methods have no api, and handleIntent does nothing. login sends an auth
 * request. fetchAccessToken trades an authorization code at OAUTH_URL for an openid and access
 * token. loginWithServer then posts these with type 2 and, on success, saves the session, posts a
 * "login" event, opens the main screen and finishes the Activity.
 */
package com.common.app.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LoginBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.WeChatLogin;
import com.common.app.ui.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 微信登录分享帮助类
 */
public class WeChatHelper {

	private static final String WX_ID = "YOUR_WECHAT_APP_ID";

	private static final String WX_KEY = "YOUR_WECHAT_APP_SECRET";

	// WeChat OAuth address (points to a local server in tests)
	public static String OAUTH_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

	/**
	 * Shared by every method here; replaced each time register runs.
	 */
	private static IWXAPI api;

	public static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (api != null) {
			api.handleIntent(intent, handler);
		}
	}

	public static void register(Context context) {
		api = WXAPIFactory.createWXAPI(context, WX_ID, true);
		api.registerApp(WX_ID);

		// The anonymous receiver registers the app id again whenever the refresh broadcast
		// arrives.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				api.registerApp(WX_ID);
			}
		}, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
	}



	private static void loginWithServer(Activity activity, String openid, String token, MessageDialog dialog) {
		LoginBody body = new LoginBody();
		body.type = 2;
		body.access_token = token;
		body.openid = openid;
		// Takes the dialog created in fetchAccessToken, so one loading dialog stays up across both
		// requests until BaseObserver handles it.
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


	/**
	 * 第三方登录
	 */
	public static void login() {
		// Asks for the snsapi_userinfo scope with a fixed state string; the SDK answers outside
		// this class, and the code from that answer is what fetchAccessToken takes.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_lure_login";
		api.sendReq(req);
	}


	/***
	 * 拉取token
	 */
	public static void fetchAccessToken(Activity activity, String code) {
		final MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
		// Sends the app id, secret, code and grant type "authorization_code" to OAUTH_URL; the
		// reply carries the openid and access token used next.
		ApiClient.getInstance()
				.getApiService()
				.wechatLogin(OAUTH_URL, WX_ID,
						WX_KEY, code, "authorization_code")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<WeChatLogin>() {
					@Override
					public void onSubscribe(Disposable disposable) {

					}

					@Override
					public void onNext(WeChatLogin login) {
						// The dialog is not dismissed here; it is passed on to the server login.
						loginWithServer(activity, login.openid, login.access_token, dialog);
					}

					@Override
					public void onError(Throwable e) {
						// On failure only the dialog closes; the caller gets no callback.
						dialog.dismiss();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	public static void shareToFriend(String title, String description, String webpageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string only labels the request; the scene picks a chat here and Moments
		// in shareToMoments.
		req.transaction = "lure share to weChat";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	public static void shareToMoments(String title, String description, String webpageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "lure share to weChatMoments";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

}
