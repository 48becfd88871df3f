// Stands in for RongCloud's Push SDK (io.rong.push.notification.PushMessageReceiver): the broadcast
// receiver of push events, all of them through channel PushType.RONG. Actions
// io.rong.push.intent.MESSAGE_ARRIVED and MESSAGE_CLICKED carry the message in string extras
// "objectName", "pushContent", "pushData", "extra", "targetId", "targetUserName";
// THIRD_PARTY_PUSH_STATE carries "action" and "resultCode" (long). It shows no notification itself.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushType pushType = PushType.RONG;
        PushNotificationMessage message = new PushNotificationMessage(intent);
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case "io.rong.push.intent.MESSAGE_ARRIVED":
                onNotificationMessageArrived(context, pushType, message);
                break;
            case "io.rong.push.intent.MESSAGE_CLICKED":
                onNotificationMessageClicked(context, pushType, message);
                break;
            case "io.rong.push.intent.THIRD_PARTY_PUSH_STATE":
                onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
                break;
            default:
                break;
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
