// Stands in for RongCloud's Push SDK (io.rong.push.RongPushClient): keeps the push configuration.
// No vendor push channel exists here.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }
}
