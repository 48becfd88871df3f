/*
 * A ViewPager whose touch paging can be switched on and off at runtime; it starts locked.
 */
package com.common.app.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager支持禁止左右滑动.
 */
public class ScrollViewPager extends ViewPager {

    private boolean scrollable = false;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When locked, returning false means the pager never takes touches away from its children, so
     * child views still get their own taps and scrolls.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * When locked, touches that reach the pager itself are consumed without moving pages.
     * setCurrentItem still changes pages, because it does not go through touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setScrollable(boolean isCanScroll) {
        this.scrollable = isCanScroll;
    }
}
