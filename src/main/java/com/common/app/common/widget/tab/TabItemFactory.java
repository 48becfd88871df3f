/*
 * Creates tab views in two ways. The instance methods inflate a shared item layout against the
 * given TabLayout, wrap its label and badge in a TabItem, then set either a top icon or text. The
 * static createTab builds a standalone checkable text view with no layout or badge. In both cases
 * the view's look depends on a checked state set elsewhere.
 */
package com.common.app.common.widget.tab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;

/**
 * Builds the custom views of tabs: icon or text items with a badge, and plain checkable text tabs.
 */
public class TabItemFactory {

    private final Activity activity;
    private final TabLayout tabLayout;

    public TabItemFactory(Activity activity, TabLayout tabLayout) {
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    /**
     * The selector is drawn above the label and follows its checked state.
     */
    public TabItem createIconItem(@DrawableRes int selector) {
        TabItem item = createItem();
        // Only the top drawable slot is set, so the icon sits above the label's text.
        item.label.setCompoundDrawablesWithIntrinsicBounds(0, selector, 0, 0);
        return item;
    }

    public TabItem createTextItem(String text) {
        TabItem item = createItem();
        item.label.setText(text);
        return item;
    }

    private TabItem createItem() {
        TabItem item = new TabItem();
        // The TabLayout is passed as parent only for layout params and the view is not attached
        // (false), so the caller decides where it goes.
        item.view = LayoutInflater.from(activity).inflate(R.layout.item_tab_view, tabLayout, false);
        item.label = item.view.findViewById(R.id.tv_tab_label);
        item.badge = item.view.findViewById(R.id.tv_tab_badge);
        // Badges start hidden; callers show them through the returned TabItem.
        item.badge.setVisibility(View.GONE);
        return item;
    }

    /**
     * A text tab whose colour follows its checked state.
     */
    public static AppCompatCheckedTextView createTab(Context context, String text, int textSizeSp,
                                                     @ColorRes int colorStateList, boolean bold) {
        AppCompatCheckedTextView textView = new AppCompatCheckedTextView(context);
        textView.setText(text);
        // setTextSize with a single argument takes scaled pixels, matching the sp parameter.
        textView.setTextSize(textSizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColorStateList(context, colorStateList));
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }
}
