/*
 * Keeps the signed-in user's session in the private "data_user" SharedPreferences file, through
 * one process-wide instance that reads and writes plain string, int and boolean keys. Login flows
 * call saveLogin or saveLureUser to fill the profile keys and set the login flag, and the getters
 * read the same keys back, giving "" or 0 when a key is absent. saveLogin also connects the IM
 * client with the stored IM token and refreshes its user cache. logout wipes the whole file, logs
 * out of IM and sends a server logout whose result is ignored.
 */
package com.common.app.api.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseApplication;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.network.response.LureUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class UserManager {

	/**
	 * volatile, so the double-checked lazy creation in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile UserManager instance;

	private UserManager() {

	}

	public static UserManager getInstance() {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Looked up on every call rather than cached. All keys here live in this one file, so clear()
	 * in logout removes the tokens, the profile and the login flag together.
	 */
	private SharedPreferences getPrefs() {
		return BaseApplication.getInstance().getSharedPreferences("data_user", Context
				.MODE_PRIVATE);
	}

	public String getString(String key) {
		return getPrefs().getString(key, "");
	}

	public int getInt(String key) {
		return getPrefs().getInt(key, 0);
	}

	public String getNickname() {
		String nickname = getString("user_nickname");

		// A missing or empty nickname yields fixed placeholder text, so a caller that needs to
		// know whether a nickname is set should use isNicknameEmpty instead.
		if (TextUtils.isEmpty(nickname)) {
			return "未设置昵称";
		}

		return nickname;
	}

	public String getUserId() {
		return getString("user_id");
	}

	public String getMerchantState() {
		return getString("user_merchant_state");
	}

	public boolean isAvatarEmpty() {
		String avatar = getString("user_avatar");
		return TextUtils.isEmpty(avatar);
	}

	public boolean isNicknameEmpty() {
		String nickname = getString("user_nickname");
		return TextUtils.isEmpty(nickname);
	}


	/**
	 * True when either field is empty; for example, a nickname that is set with an avatar of ""
	 * gives true.
	 */
	public boolean isProfileIncomplete() {
		return isAvatarEmpty() || isNicknameEmpty();
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background, but the in-memory value is visible to the next
		// get at once.
		getPrefs().edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		getPrefs().edit().putInt(key, value).apply();
	}

	public boolean isCurrentUser(String userId) {
		// getUserId gives "" when no id is stored, so a null argument never matches the current
		// user.
		return TextUtils.equals(userId, getUserId());
	}

	public boolean isVip() {
		// Any non-empty stored vip_level counts, whatever its text.
		String vip = getString("user_is_vip");
		return !TextUtils.isEmpty(vip);
	}

	/***
	 *
	 *
	 * 退出登录
	 */
	public void logout() {
		// Clearing also removes login_status, so isLoggedIn returns false straight after this.
		getPrefs().edit().clear().apply();
		RongIM.getInstance().logout();
		ApiClient.getInstance().getApiService().logout()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<Object>(Object.class) {
					@Override
					public void onSuccess(Object o) {

					}
				});

	}


	public void putLoginStatus(boolean value) {
		getPrefs().edit().putBoolean("login_status", value).apply();
	}

	public boolean isLoggedIn() {
		return getPrefs().getBoolean("login_status", false);
	}

	/**
	 * Updates the profile and the login flag only; tokens, phone and merchant state keep their
	 * stored values.
	 */
	public void saveLureUser(LureUser user) {
		putLoginStatus(true);
		putString("user_nickname", user.username);
		putString("user_id", user.user_no);
		putString("user_avatar", user.avatar);
		putString("user_introduction", user.intro);
		putString("user_gender", user.gender);
		putString("user_is_vip", user.vip_level);
	}

	public void saveLogin(Login login) {
		putLoginStatus(true);
		putToken(login.token);
		putImToken(login.rong);
		putString("user_nickname", login.username);
		putString("user_id", login.user_no);
		putString("user_avatar", login.avatar);
		putString("user_introduction", login.intro);
		putString("user_gender", login.gender);
		putString("user_is_vip", login.vip_level);
		putString("user_phone", login.phone);
		putString("user_merchant_state", login.merchant_state);

		// Reads back the IM token put two steps above; apply has already updated memory, so the
		// new token is seen.
		ImHelper.connect(getImToken());
		// A null avatar becomes a null Uri instead of being parsed.
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(login.user_no, login.username,
				login.avatar == null ? null : Uri.parse(login.avatar)));
	}

	public void putToken(String token) {
		getPrefs().edit().putString("login_token", token).apply();
	}

	public void putImToken(String imToken) {
		getPrefs().edit().putString("login_im_token", imToken).apply();
	}

	public String getToken() {
		return getPrefs().getString("login_token", "");
	}

	public String getImToken() {
		return getPrefs().getString("login_im_token", "");
	}
}
