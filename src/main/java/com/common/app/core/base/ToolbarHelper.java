/*
 * Attaches to an AppCompatActivity whose layout contains a Toolbar with id toolbar, and installs
 * that Toolbar as the support action bar with a back icon and up navigation enabled. It offers
 * helpers to build text views and place them in the Toolbar. The constructor throws
 * IllegalArgumentException when the activity isn't an AppCompatActivity or the Toolbar is missing.
 * Views added through the add methods hide the action bar's default title.
 */
package com.common.app.core.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.common.app.core.util.DisplayUtil;
import com.sckj.woailure.R;

public abstract class ToolbarHelper extends BaseActivityHelper
{
    protected AppCompatActivity appCompatActivity;

    public androidx.appcompat.widget.Toolbar toolbar;

    protected ToolbarHelper(Activity activity) {
        super(activity);

        // Checked before the cast below so a wrong activity type gives a clear message.
        if (!(activity instanceof AppCompatActivity))            throw new IllegalArgumentException(activity.getLocalClassName() + " must be instanceof AppCompatActivity");

        appCompatActivity = (AppCompatActivity) activity;

        // findView searches the activity's current content, so the helper has to be created after
        // setContentView.
        toolbar = findView(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException(activity.getLocalClassName() + " must have a Toolbar with id=toolbar");
        }

        initToolbar(appCompatActivity);
    }

    private void initToolbar(AppCompatActivity activity) {
        setupBackNavigation(activity, true);
    }

    /**
     * Text size is in sp, padding is horizontal pixels and color is a color resource id; a
     * positive icon clears the text and shows the drawable on the right instead, so icon and text
     * are never shown together.
     */
    private TextView createTextView(CharSequence text, int size, int color, int icon, int padding) {
        TextView textView = new TextView(activity);
        textView.setText(text);

        if (icon > 0) {
            textView.setText(null);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }

        textView.setTextSize(size);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(activity, color));

        return textView;
    }

    //For icon-text
    protected TextView createSideText(int icon) {
        // Icon-only view with 40 pixels of padding on each side.
        return createTextView(null, 15, R.color.color_white, icon, 40);
    }

    //For title text
    protected TextView createTitleText(CharSequence text) {
        // Gives a 17 sp bold white title, kept to one line and ellipsized at the end.
        return createBoldTitle(text, 17, R.color.color_white);
    }

    //For textView with specific color
    protected TextView createColoredText(CharSequence text, int color) {
        return createTextView(text, 17, color, 0, 40);
    }

    //For title text
    protected TextView createBoldTitle(CharSequence text, int size, int color) {
        TextView titleText = new TextView(activity);

        titleText.setText(text);
        titleText.setTextSize(size);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(ContextCompat.getColor(activity, color));

        return titleText;
    }

    //For Button
    protected TextView createButtonText(CharSequence text, int size, int color, int background) {
        // Minimum size is 60 by 30 dp converted to pixels; background is a drawable resource id.
        TextView buttonText = new TextView(activity);
        buttonText.setText(text);
        buttonText.setBackgroundResource(background);
        buttonText.setTextSize(size);

        buttonText.setMinWidth(DisplayUtil.dpToPx(activity, 60.0f));
        buttonText.setMinHeight(DisplayUtil.dpToPx(activity, 30.0f));

        buttonText.setGravity(Gravity.CENTER);
        buttonText.setTypeface(Typeface.DEFAULT_BOLD);
        buttonText.setTextColor(ContextCompat.getColor(activity, color));

        return buttonText;
    }

    protected void addStartView(View view) {
        // Adds the view wrap-sized and centered in the Toolbar, with no margin.
        this.addViewWithMargin(view, false, 0);
    }

    //Desc: add view into toolbar center-pos
    protected void addViewWithMargin(View view, boolean matchParent, int rightMargin) {
        // Hiding the default title keeps it from sharing the Toolbar with the added view.
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Toolbar.LayoutParams lp = null;
        // matchParent stretches the view across the space left in the Toolbar, vertically
        // centered; otherwise it is wrap-sized and centered.
        if (matchParent)
            lp = new androidx.appcompat.widget.Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        else
            lp = new androidx.appcompat.widget.Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // The margin is in pixels.
        lp.rightMargin = rightMargin;
        toolbar.addView(view, lp);
    }

    //Desc: add view to toolbar right-end where position is relative to right border of Toolbar
    public void addEndView(View view, int rightMargin, View.OnClickListener listener) {
        ActionBar actionBar = this.appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // END with CENTER_VERTICAL pins the view to the Toolbar's end edge; rightMargin in pixels
        // moves it inward from there.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        lp.rightMargin = rightMargin;
        view.setOnClickListener(listener);

        toolbar.addView(view, lp);
    }

    public void addEndViewClickable(View view, View.OnClickListener listener) {

        this.addEndView(view, 0, listener);
    }

    public void configureActionBar(AppCompatActivity activity, int navigationIcon, boolean back) {
        // setSupportActionBar must run first so getSupportActionBar returns the Toolbar-backed bar
        // configured below.
        activity.setSupportActionBar(this.toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(back);
            actionBar.setHomeAsUpIndicator(navigationIcon);

            // Zero elevation removes the action bar's shadow.
            actionBar.setElevation(0.0f);
        }
    }

    public void setupBackNavigation(AppCompatActivity activity, boolean back) {
        // Always uses the back_icon drawable; only the up-enabled flag varies.
        this.configureActionBar(activity, R.drawable.back_icon, back);
    }

}
