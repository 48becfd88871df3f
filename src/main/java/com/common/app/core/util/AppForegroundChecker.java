package com.common.app.core.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker {

  public static boolean isAppInBackground(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
    if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
      ComponentName topActivity = runningTaskInfos.get(0).topActivity;
      if (!topActivity.getPackageName().equals(context.getPackageName())) { // 当前界面没有本app界面
        c.i.a.b_2.a("app没在前台运行");
        return true;
      }
    }

    c.i.a.b_2.a("app在前台运行");
    return false;
  }
}
