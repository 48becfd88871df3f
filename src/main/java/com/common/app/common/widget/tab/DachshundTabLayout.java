/*
 * TabLayout subclass whose constructor sets the elastic indicator animation and a content-width
 * indicator. bindViewPager ties a ViewPager's swipes both to the tab selection and to a parallel
 * array of checkable tab views.
 */
package com.common.app.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;

/**
 * TabLayout whose indicator stretches between tabs and is as wide as the tab's text.
 */
public class DachshundTabLayout extends TabLayout {

    public DachshundTabLayout(Context context) {
        this(context, null);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        // Passes the theme's tabStyle attribute so instances made from code and from XML get the
        // same default styling.
        this(context, attrs, R.attr.tabStyle);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTabIndicatorAnimationMode(INDICATOR_ANIMATION_MODE_ELASTIC);
        setTabIndicatorFullWidth(false);
    }

    /**
     * Page swipes select the matching tab and check its view.
     */
    public void bindViewPager(ViewPager viewPager, final AppCompatCheckedTextView[] tabViews) {
        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this) {
            @Override
            public void onPageSelected(int position) {
                // The superclass call moves the tab selection and indicator; tabViews must be in
                // tab order, since view i is checked only when i equals the page position.
                super.onPageSelected(position);
                for (int i = 0; i < tabViews.length; i++) {
                    tabViews[i].setChecked(i == position);
                }
            }
        });
    }
}
