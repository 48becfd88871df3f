package com.common.app.common.widget.tab;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * One tab's custom view: the checkable label (icon or text) and its badge.
 */
public class TabItem {
    /**
     * Filled by TabItemFactory; the badge starts hidden.
     */
    public View view;
    public AppCompatCheckedTextView label;
    public TextView badge;
}
