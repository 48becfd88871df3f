/*
 * Keeps a process-wide list of activities through a lazily created singleton, and the Stack itself
 * is created on the first push. removeActivity both drops an activity from that list and finishes
 * it.
 */
package com.common.app.core.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

  private static ActivityStack sInstance;

  private static Stack<Activity> activityStack;

  private ActivityStack() {
  }

  public static ActivityStack getInstance() {
    if (sInstance == null) {
      sInstance = new ActivityStack();
    }
    return sInstance;
  }

  /**
   * 将activity入栈
   */
  public void push(Activity activity) {
    if (activityStack == null) {
      activityStack = new Stack<Activity>();
    }

    // Duplicates are not checked, so pushing the same activity twice stores it twice.
    activityStack.add(activity);
  }

  /**
   * 将activity出栈并关闭
   */
  public void removeActivity(Activity activity) {
    if (activity != null) {
      // Stack.remove drops only the first matching entry.
      activityStack.remove(activity);
      activity.finish();
    }
  }
}
