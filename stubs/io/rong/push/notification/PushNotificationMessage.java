// Stands in for RongCloud's Push SDK (io.rong.push.notification.PushNotificationMessage): what a push
// notification says (the message type, its text and data, the sender). PushMessageReceiver reads it
// from the broadcast.
package io.rong.push.notification;

import android.content.Intent;

public class PushNotificationMessage {

    private final String objectName;
    private final String pushContent;
    private final String pushData;
    private final String extra;
    private final String targetId;
    private final String targetUserName;

    PushNotificationMessage(Intent intent) {
        objectName = intent.getStringExtra("objectName");
        pushContent = intent.getStringExtra("pushContent");
        pushData = intent.getStringExtra("pushData");
        extra = intent.getStringExtra("extra");
        targetId = intent.getStringExtra("targetId");
        targetUserName = intent.getStringExtra("targetUserName");
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public String getExtra() {
        return extra;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }
}
