/*
 * Shows download progress as a bar plus a "downloaded/total" size label. The views are looked up
 * in onCreate. Both update methods post their work to the view's message queue, so they can be
 * called from a download thread. They must not be called before the dialog has been shown, because
 * the view fields are null until onCreate runs.
 */
package com.common.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

public class DownloadProgressDialog extends Dialog {

    private TextView sizeText;
    private ProgressBar progressBar;

    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Both byte counts are formatted by ImageOptions.formatFileSize and joined with a slash,
     * downloaded amount first.
     */
    public void updateSizeText(final long total, final long progress) {
        sizeText.post(new Runnable() {
            @Override
            public void run() {
                String size = ImageOptions.formatFileSize(total);
                String downloaded = ImageOptions.formatFileSize(progress);
                sizeText.setText(String.format("%s/%s", downloaded, size));
            }
        });
    }

    /**
     * The value goes straight to ProgressBar.setProgress, which clamps it to the bar's range.
     */
    public void setProgress(final int progress) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_view_down_progress_dialog);
        sizeText = findViewById(R.id.x_progress_tv_message);
        progressBar = findViewById(R.id.x_progress_bar);
    }
}
