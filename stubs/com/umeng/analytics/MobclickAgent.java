// Plain stand-in for com.umeng.analytics.MobclickAgent (Umeng): there is no analytics here, so the
// page calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
