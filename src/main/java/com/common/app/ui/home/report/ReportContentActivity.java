/*
 * Collects the text and images for one report and submits them. The incoming ReportBody already
 * carries the target and reason, and an optional Label only changes the reason line shown at the
 * top. Pressing the toolbar submit text first uploads the chosen images through ChooseImageView.
 * Only after the upload succeeds are content and media written into the body and the report
 * request sent. On success a toast is shown and the screen closes. Activity results are forwarded
 * to the image chooser so it receives the media it asked for.
 */
package com.common.app.ui.home.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ToastUtils;
import com.common.app.common.widget.ChooseImageView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostData;
import com.common.app.network.body.ReportBody;
import com.common.app.network.response.Label;
import com.sckj.woailure.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReportContentActivity extends BaseActivity {
    private ReportContentLayout layout;
    private ReportBody reportBody;
    private Label label;

    /**
     * Non-static so the submit button can call submitReport on the enclosing activity.
     */
    private class ReportContentLayout extends ToolbarHelper {
        private TextView reasonText;
        private AppCompatEditText contentEdit;
        private ChooseImageView chooseImageView;

        protected ReportContentLayout(Activity activity) {
            super(activity);
            addStartView(createTitleText("举报内容"));
            addEndViewClickable(createColoredText("提交", R.color.color_blue_3477FF), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport();
                }
            });
            chooseImageView = findView(R.id.chooseImageView);
            contentEdit = findView(R.id.et_content);
            reasonText = findView(R.id.tv_report_reason);
        }

        /**
         * Trimmed, so input made only of spaces or line breaks comes back as an empty string.
         */
        String getContent() {
            return contentEdit.getEditableText().toString().trim();
        }
    }

    /**
     * Without a label the reason line falls back to the generic prompt set in onCreate.
     */
    public static Intent createIntent(Context context, ReportBody body) {
        return new Intent(context, ReportContentActivity.class)
                .putExtra("intent_data_key", body);
    }

    public static Intent createIntentWithLabel(Context context, ReportBody body, Label label) {
        return new Intent(context, ReportContentActivity.class)
                .putExtra("intent_data_key", body)
                .putExtra("intent_data_key_two", label);
    }

    /**
     * The loading dialog is created before the upload starts. The upload error path dismisses it
     * directly; on the request path it is handed to BaseObserver.
     */
    private void submitReport() {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        layout.chooseImageView.upload2oss(new ChooseImageView.UploadCallback() {
            @Override
            public void onError() {
                dialog.dismiss();
            }

            @Override
            public void onUploaded(List<String> pictures, String video) {
                // Content is read at upload completion rather than at the tap, so text edited
                // during the upload is included.
                reportBody.content = layout.getContent();
                // Picture URLs are joined with commas; for example two uploads a and b give "a,b",
                // and no pictures give an empty string.
                reportBody.media = TextUtils.join(",", pictures);
                ApiClient.getInstance().getApiService().report(new PostData<>(reportBody))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>(self(), dialog, Object.class) {
                            @Override
                            public void onSuccess(Object o) {
                                // After a successful report the toast confirms it and finish
                                // closes this screen.
                                ToastUtils.show(self(), "举报成功");
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the image chooser can receive the pictures or video it launched a
        // picker for.
        layout.chooseImageView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_content);
        layout = new ReportContentLayout(this);
        reportBody = getIntent().getParcelableExtra("intent_data_key");
        label = getIntent().getParcelableExtra("intent_data_key_two");
        // The label is present only when the screen was opened through createIntentWithLabel.
        if (label != null) {
            layout.reasonText.setText(String.format("举报理由  %s", label.name));
        } else {
            layout.reasonText.setText("请告知我们这不是钓点的原因");
        }
    }
}
