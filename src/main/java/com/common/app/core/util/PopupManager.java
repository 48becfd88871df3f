package com.common.app.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * Keeps at most one tracked popup open: showPopup closes any tracked popup before showing a new
 * full-width, focusable one below the anchor. The WeakReference means the static field itself
 * never keeps a popup alive.
 */
public class PopupManager {

  private static WeakReference<PopupWindow> popupRef = null;

  public static void dismissPopup() {
    if (popupRef != null && popupRef.get() != null) {
      popupRef.get().dismiss();
      popupRef = null;
    }
  }

  public static void showPopup(View anchor, View contentView) {
    PopupManager.dismissPopup();

    PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
        , ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupRef = new WeakReference<>(popup);
    popup.showAsDropDown(anchor);
  }
}
