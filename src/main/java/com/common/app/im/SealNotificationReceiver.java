/*
 * Receives notifications from the Rong push SDK. On arrival, the JSON in the push data is parsed
 * into a PushMessage, and the same fan and activity counters as in ImPushListener are updated,
 * each with an EventBus Pair. The return value decides whether a notification is shown: true while
 * the app is in the foreground, so the SDK shows none; false in the background or on any failure,
 * so the SDK's default notification appears. Tapping a notification opens MainActivity.
 */
package com.common.app.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.app.api.session.UserManager;
import com.common.app.core.util.AppForegroundChecker;
import com.common.app.core.util.GsonHolder;
import com.common.app.im.message.PushMessage;
import com.common.app.model.Pair;
import com.common.app.ui.MainActivity;
import com.google.gson.JsonSyntaxException;

import com.orhanobut.logger.Logger;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

public class SealNotificationReceiver extends PushMessageReceiver {

    /**
     * Gson returns null for a body such as "null". A push whose type is null throws in the switch
     * and lands in the catch, which returns false, so the default notification is shown.
     */
    private boolean onArrivedAppPush(Context context, PushMessage push) {

        if (push == null) {
            return false;
        }

        try {
            // Each known type raises its counter by one (for example 3 to 4) and keeps the latest
            // content. Unknown types still get the foreground check but leave the counters alone.
            switch (push.type) {
                case "10001":
                    //新的用户粉丝
                    int  pushFans = UserManager.getInstance().getInt("user_push_fans");
                    UserManager.getInstance().putInt("user_push_fans", ++pushFans);
                    UserManager.getInstance().putString("user_push_fans_last_content", push.content);
                    EventBus.getDefault().post(new Pair("push_fans"));
                    return !AppForegroundChecker.isAppInBackground(context);
                case "10002":
                    //新的用户动态
                    int pushActive = UserManager.getInstance().getInt("user_push_active");
                    UserManager.getInstance().putInt("user_push_active", ++pushActive);
                    UserManager.getInstance().putString("user_push_active_last_content", push.content);
                    EventBus.getDefault().post(new Pair("push_active"));
                    return !AppForegroundChecker.isAppInBackground(context);
                default:
                    break;
            }
            return !AppForegroundChecker.isAppInBackground(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    private void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context requires NEW_TASK. CLEAR_TOP closes any
        // activities above an existing MainActivity instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Logger.d("im push：" + pushType.toString() + "\n"
                + pushNotificationMessage.getObjectName() + "\n"
                + pushNotificationMessage.getPushContent() + "\n"
                + pushNotificationMessage.getPushData() + "\n"
                + pushNotificationMessage.getExtra()
        );

        String objectName = pushNotificationMessage.getObjectName();
        String pushData = pushNotificationMessage.getPushData();

        Logger.d("im push objectName:" + objectName);

        // The app's push is the JSON in pushData; pushData that is not JSON is no app push.
        if (!TextUtils.isEmpty(pushData)) {
            // Only a JSON syntax error is caught here; it is logged and the method falls through
            // to return false.
            try {
                PushMessage pushMessage = GsonHolder.getGson().fromJson(pushData, PushMessage.class);
                return this.onArrivedAppPush(context, pushMessage);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        Logger.d("im push clicked:"
                + pushType.getName()
                + pushNotificationMessage.getTargetId()
                + "|"
                + pushNotificationMessage.getTargetUserName());

        String objectName = pushNotificationMessage.getObjectName();

        // Every object name opens MainActivity. Only "app:push" returns true, telling the SDK the
        // click is handled; other types return false after opening it.
        switch (objectName) {
            case "app:push":

                startMainActivity(context);

                return true;
            default:
                startMainActivity(context);
        }

        return false;
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        // The super call keeps the base class's handling of this event; this override only adds
        // logging.
        super.onThirdPartyPushState(pushType, action, resultCode);
        Logger.d("im push third:" + pushType.getName() + "-action->" + action + "-resultCode->" + resultCode);
    }
}
