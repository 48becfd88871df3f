/*
 * Builds and shows a dialog for one map marker. A Builder collects the text and two optional
 * callbacks, and build() copies them into a new dialog. onCreate inflates the layout, fills the
 * text view and wires the delete and share buttons. Each button closes the dialog before it calls
 * its listener.
 */
package com.common.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sckj.woailure.R;

/**
 * Action dialog for a private fishing spot: shows the spot's content, and can delete or share it
 */
public class MarkerActionDialog extends Dialog {

    private String content;
    private MarkerActionListener actionListener;
    private MarkerShareListener shareListener;

    /**
     * Private, so dialogs come only from Builder.build(). The constructor applies the
     * R.style.Dialog theme and leaves content and both listeners null until build() sets them.
     */
    private MarkerActionDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_marker_action);
        TextView contentView = findViewById(R.id.tv_marker_content);
        // content is read only when the dialog is created, so the value build() copied in before
        // show() is what appears; a null content shows empty text.
        contentView.setText(content);
        findViewById(R.id.tv_marker_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a tap always closes the dialog, even when no listener was
                // set.
                dismiss();
                if (actionListener != null) actionListener.onDelete();
            }
        });
        findViewById(R.id.tv_marker_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (shareListener != null) shareListener.onShare();
            }
        });
    }

    /**
     * Each build() makes a new dialog from the builder's current values, so one builder can
     * produce several dialogs; any value never set stays null.
     */
    public static class Builder {
        private final Context context;
        private String content;
        private MarkerActionListener actionListener;
        private MarkerShareListener shareListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * The delete button
         */
        public Builder setActionListener(MarkerActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        /**
         * The share button
         */
        public Builder setShareListener(MarkerShareListener shareListener) {
            this.shareListener = shareListener;
            return this;
        }

        public MarkerActionDialog build() {
            MarkerActionDialog dialog = new MarkerActionDialog(context);
            dialog.content = content;
            dialog.actionListener = actionListener;
            dialog.shareListener = shareListener;
            return dialog;
        }
    }

    public interface MarkerActionListener {
        void onDelete();
    }

    public interface MarkerShareListener {
        void onShare();
    }
}
