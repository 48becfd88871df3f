/*
 * Shows a single text message on the x_view_progress_dialog_custom layout. The text is applied
 * only in onCreate, so setMessage must be called before the dialog is first shown; later calls are
 * not displayed.
 */
package com.common.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.sckj.woailure.R;

public class MessageDialog extends Dialog {

    private String message;

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_view_progress_dialog_custom);
        TextView progress_tv_message = findViewById(R.id.x_progress_tv_message);
        progress_tv_message.setText(message);
    }
}
