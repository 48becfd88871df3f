/*
 * Pull-to-refresh layout that lets a child keep a horizontal drag instead of intercepting it.
 * ACTION_DOWN records the start point and clears the flag, and each ACTION_MOVE compares the
 * travel against the system touch slop. ACTION_UP or ACTION_CANCEL ends the gesture, and every
 * case that does not return early falls through to the parent's own interception.
 */
package com.common.app.common.scollviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private boolean isDragging;

    private float startX;

    private float startY;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

                isDragging = false;

                break;

            case MotionEvent.ACTION_MOVE:

                // A horizontal drag was already detected; leave it to the children
                if (isDragging) {
                    return false;
                }

                final float y = ev.getY(), x = ev.getX();

                final float diffX = Math.abs(x - startX);

                final float diffY = Math.abs(y - startY);

                // Example with a touch slop of 8 px: moving 20 px across and 5 px down marks a
                // horizontal drag, while 20 across and 25 down leaves the choice to the refresh
                // layout.
                if (diffX > touchSlop && diffX > diffY) {
                    isDragging = true;
                    return false;
                }

                break;


            case MotionEvent.ACTION_DOWN:

                startY = ev.getY();

                startX = ev.getX();

                isDragging = false;

                break;

        }

        // ACTION_DOWN also reaches super here, so the refresh layout still records its own start
        // point.
        return super.onInterceptTouchEvent(ev);
    }

}
