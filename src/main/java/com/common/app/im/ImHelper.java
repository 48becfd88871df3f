/*
 * Static helpers around the RongIM client: they connect with a token, react to connection status
 * changes, refresh cached user info and send location messages. When the server rejects a token, a
 * fresh one is fetched from the app API, saved through UserManager and used for a new connect, and
 * the caller's callback follows that chain. Being kicked, blocked or logged in on another device
 * ends the app session. API results are observed on the main thread before they touch UserManager
 * or RongIM.
 */
package com.common.app.im;

import android.net.Uri;
import android.text.TextUtils;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.network.response.UserData;

import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import org.greenrobot.eventbus.EventBus;

public class ImHelper {

    /**
     * Fire-and-forget variant: passing null means nobody is notified when the connection succeeds.
     */
    public static void connect(String token) {
        ImHelper.connectWithCallback(token, null);
    }

    /**
     * callback may be null, and every use of it is null-checked. The same callback object is
     * passed on when a refreshed token triggers a reconnect.
     */
    public static void connectWithCallback(String token, ImConnectCallback callback) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                Logger.d("im onSuccess", "--uid:" + userId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                switch (errorCode) {
                    // The new token is saved before reconnecting, so a later UNCONNECTED status in
                    // onConnectionStatusChanged reconnects with the new token and not the rejected
                    // one.
                    case RC_CONN_TOKEN_INCORRECT:
                        ApiClient.getInstance()
                                .getApiService()
                                .updateRongToken()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<Login>(Login.class) {

                                    @Override
                                    public void onSuccess(Login data) {
                                        UserManager.getInstance().putImToken(data.rong);
                                        //重新连接一次
                                        connectWithCallback(data.rong, callback);
                                    }

                                });
                        break;
                    // These three cases fall through to a single logout, so being logged in
                    // elsewhere, blocked or kicked all end the app session the same way.
                    case RC_CONN_OTHER_DEVICE_LOGIN:
                    case RC_CONN_USER_BLOCKED:
                    case RC_DISCONN_KICK:
                        UserManager.getInstance().logout();
                        break;
                    default:
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        break;
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }

        });
    }

    /**
     * CONNECTED posts an EventBus Pair so that subscribers can reload IM data. A login on another
     * device logs the user out. Statuses without a case are ignored.
     */
    public static void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        switch (status) {
            case CONNECTED:
                EventBus.getDefault().post(new Pair("login_refresh_im"));
                Logger.d("im connect status success");
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                Logger.d("im connect status Login on the other device, and be kicked offline.");
                UserManager.getInstance().logout();
                break;
            case CONNECTING:
                Logger.d("im connect status connecting");
                break;
            case NETWORK_UNAVAILABLE:
                Logger.d("im connect status network unavailable");
                break;
            // While the app session is still valid, a dropped connection is retried with the
            // stored token; after logout no reconnect is attempted.
            case UNCONNECTED:
                Logger.d("im connect status disconnected");
                //未连接
                if (UserManager.getInstance().isLoggedIn()) {
                    connect(UserManager.getInstance().getImToken());
                }
                break;
        }
    }

    /**
     * Returns at once. The RongIM user cache is updated on the main thread only after the API
     * answers.
     */
    public static void refreshUserInfo(String targetId) {
        //获取用户信息并刷新融云的用户信息缓存
        ApiClient.getInstance()
                .getApiService()
                .getUserSimple(targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserData>(UserData.class) {

                    @Override
                    public void onSuccess(UserData user) {
                        // A user without an avatar is not written to the cache, so any existing
                        // entry for that id stays as it was. user_no serves as the RongIM user id.
                        if (user != null && !(TextUtils.isEmpty(user.avatar))) {
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(user.user_no, user.username, Uri.parse(user.avatar)));
                        }
                    }
                });
    }

    /**
     * Always sends in a PRIVATE conversation, so targetId is taken as the other user's id.
     */
    public static void sendLocationMessage(String targetId, LocationMessage locationMessage) {
        Logger.d("im send address message start:" + locationMessage.toString() + "|targetId:" + targetId);
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, locationMessage);
        // The two identical strings are the push content and the push data;
        // LocationMessageProvider.getContentSummary shows the same text. The callback only logs,
        // so callers receive no result.
        RongIM.getInstance().sendLocationMessage(message, "[地址]", "[地址]", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                Logger.d("im send address message onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                Logger.d("im send address message onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Logger.d("im send address message onError:" + errorCode);
            }
        });
    }

}
