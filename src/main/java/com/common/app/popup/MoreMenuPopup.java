/*
 * Shows a two-item menu next to an anchor and passes the tapped item to a MoreMenuListener as
 * onBlackClick or onReportClick. The menu closes after every tap, even when no listener is set.
 * showAtLeft measures the menu and the anchor first so their sizes can be used for the offsets.
 */
package com.common.app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.core.base.BasePopupWindow;
import com.sckj.woailure.R;

/**
 * 弹出帖子更多信息
 */
public class MoreMenuPopup extends BasePopupWindow {

    private TextView blackView;
    private TextView reportView;

    private MoreMenuListener listener;

    public MoreMenuPopup(Context context) {
        super(context, true, R.style.PopupAnimation_left);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_more, null);
    }

    @Override
    protected void initViews(View view) {
        blackView = view.findViewById(R.id.tv_black);
        reportView = view.findViewById(R.id.tv_report);

        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBlackClick();
                }
                dismiss();
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReportClick();
                }
                dismiss();
            }
        });
    }

    public void showAtLeft(View view) {
        // An UNSPECIFIED measure gives natural sizes, which would otherwise be zero before the
        // first layout.
        this.contentView.measure(0, 0);
        view.measure(0, 0);
        // Example: menu 240 px wide, anchor 40 px wide: xoff = -280, so the menu's right edge
        // lands one anchor width left of the anchor. yoff puts the menu's bottom 20 px below the
        // anchor's bottom.
        int xoff = -this.contentView.getMeasuredWidth() - view.getMeasuredWidth();
        int yoff = -this.contentView.getMeasuredHeight();
        showAsDropDown(view, xoff, yoff + 20);
    }

    public void setOnClickMoreListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    public interface MoreMenuListener {

        void onBlackClick();

        void onReportClick();
    }
}
