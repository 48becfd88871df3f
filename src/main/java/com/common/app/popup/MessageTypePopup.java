/*
 * Lets the user pick one of three message filters and marks the current one with a drawable. A tap
 * on an option sends a fixed code to the listener and then closes the popup: 0 for the first view,
 * 1 for the second and 2 for the third. selectType uses the same codes to move the marker. A
 * caller can feed the code it receives in onTypeChosen back into selectType so that the mark
 * follows the choice.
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
 * 消息类型切换
 */
public class MessageTypePopup extends BasePopupWindow {

    private TextView allView;
    private TextView likeView;
    private TextView commentView;

    /**
     * Set through setOnChooseTypeListener. It stays null until then, and in that case taps only
     * close the popup.
     */
    private OnChooseTypeListener listener;

    public MessageTypePopup(Context context) {
        super(context, true, false, -1);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_post_message, null);
    }

    @Override
    protected void initViews(View view) {
        allView = view.findViewById(R.id.tv_all);
        likeView = view.findViewById(R.id.tv_like);
        commentView = view.findViewById(R.id.tv_comment);

        // Code 0 here matches case 0 of selectType, so the marker and the reported choice stay in
        // step.
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTypeChosen(0);
                }
                dismiss();
            }
        });
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTypeChosen(1);
                }
                dismiss();
            }
        });
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTypeChosen(2);
                }
                dismiss();
            }
        });
    }

    /**
     * Puts the drawable on the right side of exactly one view and clears the other two, so at most
     * one option is marked. For example, selectType(1) marks likeView only. Codes other than 0, 1
     * or 2 change nothing. The view fields are assigned in initViews and are null before it runs.
     */
    public void selectType(int type) {
        switch (type) {
            case 0:
                allView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pitch_on, 0);
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                commentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                allView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pitch_on, 0);
                commentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                allView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                commentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pitch_on, 0);
                break;
        }
    }

    public void setOnChooseTypeListener(OnChooseTypeListener listener) {
        this.listener = listener;
    }

    public interface OnChooseTypeListener {

        void onTypeChosen(int type);
    }
}
