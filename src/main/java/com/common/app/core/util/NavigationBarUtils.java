package com.common.app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar helpers.
 */
public class NavigationBarUtils {

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // The status bar colour is ignored while the translucent flag is set, so it is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_STABLE keeps the insets fixed when the bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Full screen: hides the status and navigation bars until the user swipes them back.
     */
    public static void applyImmersiveMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Moves a view below the status bar of a screen set up by apply.
     */
    public static void adjustView(Activity activity, View view) {
        // Adds to the existing top padding, so calling it twice shifts the view twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getDimen(activity, "status_bar_height"),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimen(context, "navigation_bar_height");
    }

    /**
     * Returns 0 when the system has no dimension by that name.
     */
    private static int getDimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
