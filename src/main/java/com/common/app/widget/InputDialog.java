/*
 * Shows a single-field text dialog that is built only through CommonDialogBuilder, which copies
 * its confirm listener into the dialog. Cancel just dismisses, while confirm dismisses and then
 * hands the raw text to the listener.
 */
package com.common.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sckj.woailure.R;

/**
 * Input dialog: on confirm, the entered text is passed to the callback
 */
public class InputDialog extends Dialog {

    private DialogCallback confirmListener;

    /**
     * The constructor is private so callers go through CommonDialogBuilder, the only place
     * confirmListener is set.
     */
    private InputDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        final EditText inputView = findViewById(R.id.et_input);
        findViewById(R.id.tv_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_input_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed untrimmed and may be empty. With no listener, confirm only
                // dismisses.
                dismiss();
                if (confirmListener != null) confirmListener.onConfirm(inputView.getText().toString());
            }
        });
    }

    public static class CommonDialogBuilder {
        private final Context context;
        private DialogCallback confirmListener;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setConfirmListener(DialogCallback confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        /**
         * Each build makes a new dialog with the listener set at that moment, so later
         * setConfirmListener calls do not reach dialogs already built.
         */
        public InputDialog build() {
            InputDialog dialog = new InputDialog(context);
            dialog.confirmListener = confirmListener;
            return dialog;
        }
    }

    public interface DialogCallback {
        void onConfirm(String content);
    }
}
