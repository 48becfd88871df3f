/*
 * Reports whether another app's activity is on top of the most recent task. It asks
 * ActivityManager for a single running task and compares that task's top activity package with
 * this app's package.
 */
package com.common.app.core.util;

import com.orhanobut.logger.Logger;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AppForegroundChecker {

  public static boolean isAppInBackground(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
    // A null or empty task list falls through to false, so the app counts as in the foreground
    // when no task is reported.
    if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
      ComponentName topActivity = runningTaskInfos.get(0).topActivity;
      if (!topActivity.getPackageName().equals(context.getPackageName())) { // 当前界面没有本app界面
        Logger.d("app没在前台运行");
        return true;
      }
    }

    Logger.d("app在前台运行");
    return false;
  }
}
