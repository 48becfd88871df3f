package com.common.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 对显示的一些单位转换工具类
 */
public class DisplayUtil {

  private static float toPixels(DisplayMetrics displayMetrics, float dipValue) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, displayMetrics);
  }

  public static int dpToPx(Context context, float dp) {
    // The cast truncates: 10dp at density 2.75 gives 27.5, returned as 27.
    return (int) toPixels(context.getResources().getDisplayMetrics(), dp);
  }

  public static DisplayMetrics getDisplayMetrics(Context context) {
    return context.getResources().getDisplayMetrics();
  }

  public static int getScreenHeight(Context context) {
    DisplayMetrics displayMetrics = getDisplayMetrics(context);
    // An Activity reports the full display height including system bars through getRealMetrics;
    // other contexts fall back to resource metrics, which can be smaller.
    if (context instanceof Activity) {
      displayMetrics = new DisplayMetrics();
      ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
    }
    return displayMetrics.heightPixels;
  }

  public static int getScreenWidth(Context context) {
    DisplayMetrics displayMetrics = getDisplayMetrics(context);
    return displayMetrics.widthPixels;
  }

  public static int computeItemWidth(Context context, float spaceDp, int spanCount) {
    DisplayMetrics displayMetrics = getDisplayMetrics(context);
    float space = toPixels(displayMetrics, spaceDp);
    // spaceDp is the total spacing, taken off once and not per gap. Example: width 1080 and 30dp
    // at density 3 give 90px, and with 3 columns (1080 − 90) / 3 = 330.
    return (int) ((displayMetrics.widthPixels - space) / spanCount);
  }

  /**
   * Divides rather than multiplies, truncating toward zero: 300 with scale 1.5 gives 200.
   */
  public static int scaleValue(int value, float scale) {
    return (int) (value / scale);
  }
}
