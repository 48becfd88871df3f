/*
 * Shows a two-item menu beside an anchor view and reports which item was tapped. initViews binds
 * the two text views and forwards each tap to the listener set through setOnClickMoreListener.
 * showAtLeft measures the menu and the anchor so it can place the menu to the anchor's left.
 */
package com.common.app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.core.base.BasePopupWindow;
import com.common.app.core.util.DisplayUtil;
import com.sckj.woailure.R;

/**
 * 弹出帖子更多信息
 */
public class FishSpotMenuPopup extends BasePopupWindow {

    private TextView goodView;
    private TextView badView;

    private OnMoreClickListener listener;

    public FishSpotMenuPopup(Context context) {
        super(context, true, R.style.PopupAnimation_left);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_more_fish, null);
    }

    @Override
    protected void initViews(View view) {
        goodView = view.findViewById(R.id.tv_fishing_good);
        badView = view.findViewById(R.id.tv_fishing_bad);


        // The listener is read at tap time, so it may be set after initViews; with no listener the
        // tap still closes the menu.
        goodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoodClick();
                }
                dismiss();
            }
        });
        badView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBadClick();
                }
                dismiss();
            }
        });
    }

    public void showAtLeft(View view) {
        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural size even
        // before it has been laid out.
        this.contentView.measure(0, 0);
        view.measure(0, 0);
        // Example: menu 300 px wide, anchor 50 px wide: xoff = -300 - 100 = -400, minus 20 dp more
        // below. The menu's right edge then ends two anchor widths plus 20 dp left of the anchor's
        // left edge, and yoff places the menu's bottom 20 px under the anchor's bottom.
        int xoff = -this.contentView.getMeasuredWidth() - view.getMeasuredWidth() * 2;
        int yoff = -this.contentView.getMeasuredHeight();
        showAsDropDown(view, xoff - DisplayUtil.dpToPx(context, 20f), yoff + 20);
    }

    public void setOnClickMoreListener(FishSpotMenuPopup.OnMoreClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreClickListener {

        void onGoodClick();

        void onBadClick();
    }
}
