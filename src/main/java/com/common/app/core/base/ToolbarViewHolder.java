/*
 * Gives view holders a Toolbar from the item view and lets subclasses place their own bold,
 * centered text or other views inside it. createTitleView calls createTextView with a fixed size
 * and white color. addToolbarCenterView calls addToolbarView, which first turns off the action
 * bar's built-in title so the added view is the title shown.
 */
package com.common.app.core.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.sckj.woailure.R;

public abstract class ToolbarViewHolder extends BaseViewHolder {

  public Toolbar toolbar;

  protected ToolbarViewHolder(View itemView) {
    super(itemView);
    // The item layout must contain a view with id toolbar; otherwise this field stays null and
    // addToolbarView fails at addView.
    toolbar = itemView.findViewById(R.id.toolbar);
  }

  protected TextView createTitleView(Context context, CharSequence title) {
    return createTextView(context, title, 17, R.color.color_white);
  }

  /**
   * textSize is in sp, the default unit of setTextSize(float), so the title gets 17sp. textColor
   * is a color resource id, not a color value, since it goes through ContextCompat.getColor.
   */
  protected TextView createTextView(Context context, CharSequence title, int textSize, int textColor) {
    TextView tvTitle = new TextView(context);
    tvTitle.setText(title);
    tvTitle.setTextSize(textSize);
    tvTitle.setGravity(Gravity.CENTER);
    tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    tvTitle.setTextColor(ContextCompat.getColor(context, textColor));
    return tvTitle;
  }

  protected void addToolbarCenterView(AppCompatActivity activity, View view) {
    addToolbarView(activity, view, false, 0);
  }

  /**
   * Only the given activity's support action bar has its title hidden. fullWidth stretches the
   * view across the toolbar and centers it vertically, while the default wraps it and centers it
   * both ways; rightMargin is in pixels.
   */
  protected void addToolbarView(AppCompatActivity activity, View view, boolean fullWidth, int rightMargin) {
    ActionBar actionBar = activity.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
    }

    android.view.ViewGroup.MarginLayoutParams layoutParams;
    if (fullWidth) {
      layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
    } else {
      layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
    layoutParams.rightMargin = rightMargin;
    toolbar.addView(view, layoutParams);
  }
}
