/*
 * Publishes a merchant activity made of text and at least one image or video. The picker's add
 * tile and the photo button both open the video recorder after media permissions are granted,
 * passing along the current selection, and the result comes back to the picker through
 * onActivityResult. Publishing validates the input, uploads the media, joins the returned paths
 * and posts them with the text to createMerchantActivity, then closes the screen on success. When
 * the picker reports that it is full, the photo button is disabled and its icon is swapped.
 */
package com.common.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.ChooseImageView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.permission.PermissionUtil;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LureActivityBody;
import com.common.app.network.body.PostData;
import com.common.app.ui.svideo.RecorderVideoActivity;
import com.sckj.woailure.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PublishLureActivity extends BaseActivity {

    private LureFormHolder formHolder;

    public static Intent createIntent(Context context){
        return new Intent(context, PublishLureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_lure);
        formHolder = new LureFormHolder(this);
        // Tapping the picker's add tile goes through the same permission check and recorder launch
        // as the photo button.
        formHolder.imagePicker.setOnClickAddListener(new ChooseImageView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                openRecorder();
            }
        });
        formHolder.imagePicker.setOnChooseMaxListener(new ChooseImageView.OnMaxChooseListener() {
            @Override
            public void onMaxChoose(boolean isMax) {
                formHolder.updatePhotoButton(isMax);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the recorder result to the picker, which holds the chosen media list.
        formHolder.imagePicker.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * On success the loading dialog is passed on to publishLure, so it stays up through the
     * network request; only an upload failure dismisses it here.
     */
    private void uploadImages() {
        MessageDialog msgDialog = DialogFactory.createLoadingDialog(this);
        formHolder.imagePicker.upload2oss(new ChooseImageView.UploadCallback() {
            @Override
            public void onError() {
                msgDialog.dismiss();
            }

            @Override
            public void onUploaded(List<String> filePaths,String tips) {
                // For example, two uploaded files become "a.mp4,b.jpg", a single media string for
                // the request body.
                publishLure(TextUtils.join(",", filePaths), msgDialog);
            }
        });
    }
    /**
     * Sends the trimmed text and the media string together with the dialog; on success a toast
     * confirms and the screen finishes.
     */
    private void publishLure(String media, MessageDialog msgDialog) {
        LureActivityBody body = new LureActivityBody(formHolder.getContent(), media);
        ApiClient.getInstance().getApiService()
                .createMerchantActivity( new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, msgDialog, Object.class) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(self(), "发布成功");
                        finish();
                    }
                });

    }
    private void openRecorder() {
        // A denial is silently ignored, and the recorder opens only from onGranted.
        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // Passes the picker's current data and request code 257; the recorder's result
                // comes back through onActivityResult.
                ActivityLauncher.startActivityForResult(self(),
                        RecorderVideoActivity.createIntent(self(),
                                formHolder.imagePicker.getData(), true),
                        257);
            }

            @Override
            public void onDenied(String permission, boolean neverAsk) {
            }
        }, PermissionUtil.mediaPermissions);
    }
    private class LureFormHolder extends ToolbarHelper{
        private ChooseImageView imagePicker;
        private AppCompatEditText contentInput;
        private ImageView photoButton;
        private ImageView expressionButton;

        protected LureFormHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("活动"));
            addEndView(createButtonText("发布",15,R.color.color_white, R.drawable.shape_button_blue34_on), DisplayUtil.dpToPx(activity, 20.0F), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!validateInput()) {
                        return;
                    }
                    uploadImages();
                }
            });
            imagePicker = findView(R.id.chooseImageView);
            contentInput = findView(R.id.et_content);
            photoButton = findView(R.id.iv_photo);
            expressionButton = findView(R.id.iv_expression);
            bindPhotoButton();

        }

        String getContent() {
            return contentInput.getEditableText().toString().trim();
        }

        void bindPhotoButton() {
            photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecorder();
                }
            });
        }

        /**
         * Checks the trimmed content first, then that the picker holds at least one item. It shows
         * a toast for the first failure and returns false, so no upload starts.
         */
        boolean validateInput() {
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(self(),"请输入内容");
                return false;
            }
            if (imagePicker.getData().isEmpty()) {
                ToastUtils.show(self(),"请至少选择1张图片或视频");
                return false;
            }
            return true;
        }

        /**
         * true means the picker is at its maximum: the button stops responding and shows the
         * not-selectable icon.
         */
        void updatePhotoButton(boolean disabled) {
            photoButton.setEnabled(!disabled);
            photoButton.setImageResource(disabled
                    ? R.drawable.not_select_photo_icon
                    : R.drawable.photo_icon);
        }
    }
}
