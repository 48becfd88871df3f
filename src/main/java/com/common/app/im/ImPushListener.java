/*
 * Handles IM messages as the RongIM client receives them, picking out "app:push" content and
 * updating the stored counts for each push type. onReceived logs the message and passes it to
 * onPushReceived, which filters by object name and content class. handlePushMessage then updates
 * UserManager and posts an EventBus Pair. The keys and events are the same ones
 * SealNotificationReceiver uses, so both paths feed the same stored counts.
 */
package com.common.app.im;

import android.content.Context;

import com.common.app.api.session.UserManager;
import com.common.app.im.message.PushMessage;
import com.common.app.model.Pair;

import com.orhanobut.logger.Logger;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.greenrobot.eventbus.EventBus;

public class ImPushListener implements RongIMClient.OnReceiveMessageListener {

    private Context context;

    public ImPushListener(Context context) {
        this.context = context;
    }

    /**
     * left is not used here. Any other object name, or "app:push" content that is not a
     * PushMessage, yields false.
     */
    private boolean onPushReceived(Message message, int left) {

        String objectName = message.getObjectName();
        MessageContent messageContent = message.getContent();

        switch (objectName) {
            case "app:push": {
                if (messageContent instanceof PushMessage) {
                    PushMessage pushMessage = (PushMessage) messageContent;
                    return handlePushMessage(context, pushMessage);
                }
                break;
            }
        }
        return false;
    }

    private boolean handlePushMessage(Context context, PushMessage push) {
        if (push == null) {
            return false;
        }

        // Types 10001 and 10002 each raise their own counter by one (a stored 3 becomes 4) and
        // save the latest content before posting, so subscribers read the updated values. Any
        // other type changes nothing.
        switch (push.type) {
            case "10001":
                //新的用户粉丝
                int  pushFans = UserManager.getInstance().getInt("user_push_fans");
                UserManager.getInstance().putInt("user_push_fans", ++pushFans);
                UserManager.getInstance().putString("user_push_fans_last_content", push.content);
                EventBus.getDefault().post(new Pair("push_fans"));
                break;
            case "10002":
                //新的用户动态
                int pushActive = UserManager.getInstance().getInt("user_push_active");
                UserManager.getInstance().putInt("user_push_active", ++pushActive);
                UserManager.getInstance().putString("user_push_active_last_content", push.content);
                EventBus.getDefault().post(new Pair("push_active"));
                break;
            default:
                break;
        }

        // Returns false in every case, so the SDK's default handling of the message still applies.
        return false;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        Logger.d("im onReceived:" + message.toString() + "->num:" + left);
        return onPushReceived(message, left);
    }

}
