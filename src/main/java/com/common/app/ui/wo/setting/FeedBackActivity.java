/*
 * Lets a user type feedback and send it to the feedback endpoint. The toolbar's "提交" button first
 * runs checkInput. Only when checkInput passes does it call submitFeedback, which posts the
 * trimmed text. On success it shows a toast and closes the screen.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.FeedbackBody;
import com.common.app.network.body.PostData;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FeedBackActivity extends BaseActivity {

    private FeedBackView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        view = new FeedBackView(this);
    }

    /**
     * Reads the content again at send time, so the text posted is the trimmed text that checkInput
     * just approved.
     */
    private void submitFeedback() {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);

        ApiClient.getInstance().getApiService()
                .sendFeedback(new PostData<FeedbackBody>(new FeedbackBody(view.getContent())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog, Object.class) {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.show(self(), "意见反馈已提交");
                        finish();
                    }
                });
    }

    private class FeedBackView extends ToolbarHelper {

        /**
         * Set once in the FeedBackView constructor; getContent reads it on each call.
         */
        private AppCompatEditText contentEditText;

        FeedBackView(Activity activity) {
            super(activity);

            addStartView(createTitleText("意见反馈"));
            contentEditText = findViewCompat(R.id.et_content);
            addEndViewClickable(createColoredText("提交", R.color.color_white), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click parameter named view hides the outer field, so the activity's
                    // FeedBackView is reached through FeedBackActivity.this.
                    if (FeedBackActivity.this.view.checkInput()) {
                        submitFeedback();
                    }
                }
            });
        }

        String getContent() {
            // Leading and trailing whitespace is dropped, so both checkInput and the request see
            // the trimmed text.
            return contentEditText.getEditableText().toString().trim();
        }

        /**
         * Rejects empty text, then anything under 5 characters after trimming. Example: "  abc  "
         * trims to "abc", which has length 3, so the too-short toast is shown and false is
         * returned.
         */
        boolean checkInput() {
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(activity, "请输入意见");
                return false;
            } else {
                if (getContent().length() < 5) {
                    ToastUtils.show(activity, "意见反馈不能少于5个字符");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedBackActivity.class);
    }
}
