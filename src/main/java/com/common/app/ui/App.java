package com.common.app.ui;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.common.app.AppFlags;
import com.common.app.core.base.BaseApplication;
import com.common.app.im.ImExtensionModule;
import com.common.app.im.ImHelper;
import com.common.app.im.ImPushListener;
import com.common.app.im.message.LocationMessageProvider;
import com.common.app.im.message.PushMessage;
import com.common.app.login.WeChatHelper;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sckj.woailure.R;
import com.umeng.commonsdk.UMConfigure;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.List;

public class App extends BaseApplication {

    private void setupRongExtensions() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new ImExtensionModule());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化友盟相关设置
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        WeChatHelper.register(this);
        // 初始化消息推送
        PushConfig pushConfig = new PushConfig.Builder()
                .enableMiPush(getString(R.string.push_mi_appId), getString(R.string.push_mi_appKey))
                .enableHWPush(true)
                .enableOppoPush(getString(R.string.push_OPPO_appKey), getString(R.string.push_OPPO_appSecret))
                .build();
        RongPushClient.setPushConfig(pushConfig);
        // 初始化消息模块
        RongIM.init(this, getString(R.string.im_key));
        RongIM.setOnReceiveMessageListener(new ImPushListener(this));
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                ImHelper.onConnectionStatusChanged(connectionStatus);
            }
        });
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                ImHelper.refreshUserInfo(userId);
                return null;
            }
        }, true);
        // 自定义消息
        RongIM.registerMessageType(PushMessage.class);
        RongIM.registerMessageTemplate(new LocationMessageProvider());
        // 自定义消息输入框 Extension
        setupRongExtensions();

        QupaiHttpFinal.getInstance().initOkHttpFinal();

        // 全局日志设置
        Logger.init().logLevel(AppFlags.enabled ? LogLevel.FULL : LogLevel.NONE);
        RongIMClient.getInstance().setRLogLevel(AppFlags.enabled ? 6 : 0);

        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .setLogEnabled(true)
                .build());
    }
}
