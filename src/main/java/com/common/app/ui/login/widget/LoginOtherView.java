/*
 * Compound view that inflates two social-login icons and forwards each tap to one registered
 * listener, with one callback per icon. Taps made while no listener is set are dropped, because
 * each click handler checks for null first.
 */
package com.common.app.ui.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.common.app.common.widget.BaseCustomView;
import com.sckj.woailure.R;

public class LoginOtherView extends BaseCustomView {
    private ImageView weChatButton;
    private ImageView qqButton;
    private OnLoginClickListener listener;

    public LoginOtherView(Context context) {
        this(context, null);
    }

    public LoginOtherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginOtherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout directly into this view so the icons become its children, then wires
     * both clicks. The listener is read at click time, so it can be set before or after this runs.
     */
    @Override
    public void initAttrs(AttributeSet attrs) {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.view_login_other, this);

        weChatButton = root.findViewById(R.id.iv_weChat);
        qqButton = root.findViewById(R.id.iv_qq);

        weChatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onWeChatLoginClicked();
                }
            }
        });
        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onQqLoginClicked();
                }
            }
        });
    }

    public void setOnClickLoginListener(OnLoginClickListener l) {
        this.listener = l;
    }

    public interface OnLoginClickListener {
        void onWeChatLoginClicked();
        void onQqLoginClicked();
    }
}
