/*
 * Shows a confirm/cancel dialog on an update layout with optional title, message, button labels,
 * icons, colors, background and extra view. Settings are collected in the nested Builder and
 * copied onto a new dialog by build(). onCreate applies them once: empty texts hide their views,
 * zero resource ids keep layout defaults, and positive ids replace them. The buttons dismiss the
 * dialog and forward the click to ButtonListener callbacks.
 */
package com.common.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sckj.woailure.R;

public class UpdateDialog extends Dialog {

    private String title;//标题
    private String message;//消息
    private String cancelText;//取消
    private String confirmText;//确定
    private boolean autoDismiss = true;//点击确定后是否关闭对话框
    /**
     * This is a color resource id resolved with ContextCompat.getColor in onCreate, not an ARGB
     * value; 0 keeps the layout color.
     */
    private int cancelTextColor; // 取消按钮的文字颜色
    /**
     * Drawable id placed in the top compound-drawable slot, so it appears above the button, and
     * the button label is blanked.
     */
    private int cancelIcon; // 位于按钮左边的icon

    private int confirmTextColor; // 确定按钮的文字颜色
    private int confirmIcon; // 位于按钮右边的icon
    private View customView;//自定义view
    private int backgroundRes;// 背景色
    private ButtonListener cancelListener;//取消的监听器
    private ButtonListener confirmListener;//确定的监听器

    private int titleColor;
    private int messageColor;
    /**
     * Drawable id shown above the message; ignored when there is no message.
     */
    private int messageIcon;

    /**
     * Needed only to resolve color resource ids in onCreate.
     */
    private Context context;

    private boolean messageLeftAligned;//消息是否左对齐

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setCancelIcon(int cancelIcon) {
        this.cancelIcon = cancelIcon;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setConfirmTextColor(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
    }

    public void setConfirmIcon(int confirmIcon) {
        this.confirmIcon = confirmIcon;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public void setMessageLeftAligned(boolean messageLeftAligned) {
        this.messageLeftAligned = messageLeftAligned;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_view_custom_update_dialog);

        TextView tv_Title = findViewById(R.id.common_dialog_tv_title);
        TextView tv_Message = findViewById(R.id.common_dialog_tv_message);
        TextView tv_Cancel = findViewById(R.id.common_dialog_bt_Cancel);
        TextView tv_Confirm = findViewById(R.id.common_dialog_bt_Confirm);
        LinearLayout ll_view = findViewById(R.id.common_dialog_ll_view);
        LinearLayout ll_backgroundView = findViewById(R.id.common_dialog_bgview);
        // Only a positive id replaces the layout's background; 0 keeps it.
        if (backgroundRes > 0) {
            ll_backgroundView.setBackgroundResource(backgroundRes);
        }

        // A null or empty title makes the title view GONE, so it takes no space.
        if (TextUtils.isEmpty(title)) {
            tv_Title.setVisibility(View.GONE);
        } else {
            tv_Title.setVisibility(View.VISIBLE);
            tv_Title.setText(title);
            if (titleColor > 0) {
                tv_Title.setTextColor(ContextCompat.getColor(context, titleColor));
            }
        }

        if (TextUtils.isEmpty(message)) {
            tv_Message.setVisibility(View.GONE);
        } else {
            tv_Message.setVisibility(View.VISIBLE);
            tv_Message.setText(message);
            if (messageColor > 0) {
                tv_Message.setTextColor(ContextCompat.getColor(context, messageColor));
            }
            // This only turns left alignment on. False keeps the layout's gravity rather than
            // forcing centering.
            if (messageLeftAligned) {
                tv_Message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            if (messageIcon > 0) {
                tv_Message.setCompoundDrawablesWithIntrinsicBounds(0, messageIcon, 0, 0);
            }
        }


        // A null cancel label hides the button. This is how Builder.hideCancelText(true) takes
        // effect, since the Builder otherwise presets R.string.cancel.
        if (TextUtils.isEmpty(cancelText)) {
            tv_Cancel.setVisibility(View.GONE);
        } else {
            tv_Cancel.setVisibility(View.VISIBLE);
            tv_Cancel.setText(cancelText);
            if (cancelTextColor > 0) {
                tv_Cancel.setTextColor(ContextCompat.getColor(context, cancelTextColor));
            }
        }

        // Runs whether or not the button is visible. A positive id blanks the label, sets 20 px
        // top padding (other sides become 0) and draws the icon above, but it never shows a hidden
        // button.
        if (cancelIcon > 0) {
            tv_Cancel.setText("");
            tv_Cancel.setPadding(0, 20, 0, 0);
            tv_Cancel.setCompoundDrawablesWithIntrinsicBounds(0, cancelIcon, 0, 0);
        }

        // Confirm is always visible. An empty label keeps the layout's own text.
        if (!TextUtils.isEmpty(confirmText)) {
            tv_Confirm.setText(confirmText);
            if (confirmTextColor > 0) {
                tv_Confirm.setTextColor(ContextCompat.getColor(context, confirmTextColor));
            }
        }

        // Applied after the text, so an icon wins over any confirm label.
        if (confirmIcon > 0) {
            tv_Confirm.setText("");
            tv_Confirm.setPadding(0, 20, 0, 0);
            tv_Confirm.setCompoundDrawablesWithIntrinsicBounds(0, confirmIcon, 0, 0);
        }


        // The container is shown only when a view is supplied. ViewGroup.addView throws if the
        // view already has a parent.
        if (customView != null) {
            ll_view.setVisibility(View.VISIBLE);
            ll_view.addView(customView);
        }
        // Cancel always dismisses before notifying the listener.
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) cancelListener.onClick(UpdateDialog.this, v);
            }
        });

        // With autoDismiss false the dialog stays open after confirm, and the listener must
        // dismiss it itself.
        tv_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDismiss) {
                    dismiss();
                }
                if (confirmListener != null) confirmListener.onClick(UpdateDialog.this, v);
            }
        });
    }

    public void setMessageIcon(int messageIcon) {
        this.messageIcon = messageIcon;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setOnCancelListener(ButtonListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnConfirmListener(ButtonListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * Private, so dialogs come only from Builder.build(), which always uses the R.style.Dialog
     * theme.
     */
    private UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Each setter returns the builder for chaining. Every build() call creates a new dialog from
     * the current values.
     */
    public static class Builder {
        private String title;
        private String message;
        private String cancelText;
        private int cancelTextColor; // 取消按钮的文字颜色
        private int cancelIcon; // 位于按钮左边的icon
        private String confirmText;
        private boolean autoDismiss = true;
        private int confirmTextColor; // 确定按钮的文字颜色
        private int confirmIcon; // 位于按钮右边的icon
        private View customView;
        private int backgroundRes;// 背景色
        private ButtonListener cancelListener;
        private ButtonListener confirmListener;

        private int titleColor;
        private int messageColor;
        private int messageIcon;

        private Context context;

        private boolean messageLeftAligned;//消息是否左对齐

        /**
         * The cancel label is preset from R.string.cancel, so a cancel button shows unless
         * hideCancelText(true) is called.
         */
        public Builder(Context context) {
            this.context = context;
            cancelText = context.getString(R.string.cancel);
        }


        /**
         * Copies each builder field onto the dialog. Untouched fields pass on their defaults: 0
         * ids, null views and listeners, and autoDismiss true.
         */
        public UpdateDialog build() {
            UpdateDialog customDialog = new UpdateDialog(context, R.style.Dialog);
            customDialog.setCancelTextColor(cancelTextColor);
            customDialog.setCancelText(cancelText);
            customDialog.setOnCancelListener(cancelListener);

            customDialog.setConfirmTextColor(confirmTextColor);
            customDialog.setConfirmText(confirmText);
            customDialog.setOnConfirmListener(confirmListener);

            customDialog.setCustomView(customView);
            customDialog.setMessage(message);
            customDialog.setMessageColor(messageColor);

            customDialog.setTitleText(title);
            customDialog.setTitleColor(titleColor);

            customDialog.setBackgroundRes(backgroundRes);
            customDialog.setAutoDismiss(autoDismiss);

            customDialog.setConfirmIcon(confirmIcon);
            customDialog.setCancelIcon(cancelIcon);

            customDialog.setMessageLeftAligned(messageLeftAligned);
            customDialog.setMessageIcon(messageIcon);
            return customDialog;
        }


        /**
         * True clears the preset cancel label, so onCreate hides the cancel button. False changes
         * nothing and cannot restore a label that was already cleared.
         */
        public Builder hideCancelText(boolean hide) {
            if (hide) {
                cancelText = null;
            }
            return this;
        }


        /**
         * 设置点击确定的监听器
         */
        public Builder setConfirmListener(ButtonListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Gives the message start-aligned, vertically centered text. It has no effect when the
         * message is empty.
         */
        public Builder setMessageLeftAligned(boolean messageLeftAligned) {
            this.messageLeftAligned = messageLeftAligned;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }
    }


    /**
     * Shared by both buttons. The dialog and clicked view are passed so the listener can tell
     * where the click came from.
     */
    public interface ButtonListener {
        /**
         * 按钮被点击时被触发
         *
         * @param dialog 对应的dialog
         * @param view   对应被点击的view
         */
        void onClick(UpdateDialog dialog, View view);
    }
}
