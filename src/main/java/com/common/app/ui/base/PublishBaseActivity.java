/*
 * First step of registering a lure base: a form with a name, a description and chosen images,
 * filled in from an existing Post in edit mode. The submit button is enabled only while all three
 * are present, and this is checked again on each text change and after image picking returns.
 * Submitting uploads the images, builds a LureBaseBody with the joined media paths, starts
 * ChooseAddressActivity with it for the location step, and finishes this screen. The network
 * request itself is sent from the address screen.
 */
package com.common.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.common.widget.ChooseImageView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.guard.SimpleTextWatcher;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.response.Media;
import com.common.app.network.response.Post;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import java.util.ArrayList;
import java.util.List;

public class PublishBaseActivity extends BaseActivity {

    private BaseFormHolder formHolder;

    /**
     * Non-null only when the screen was launched through createEditIntent, and then it switches
     * the form into edit mode.
     */
    private Post editingPost;

    public static Intent createIntent(Context context){
        return new Intent(context, PublishBaseActivity.class);
    }
    public static Intent createEditIntent(Context context,Post post){
        return new Intent(context, PublishBaseActivity.class)
                .putExtra("intent_data_key", post);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_base);
        formHolder = new BaseFormHolder(this);
        editingPost = getIntent().getParcelableExtra("intent_data_key");
        //编辑模式：填入数据
        if (editingPost != null) {
            formHolder.fillFrom(editingPost);
        }
        formHolder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });
    }
    private void submitPost() {
        MessageDialog msgDialog = DialogFactory.createLoadingDialog(this);
        // The loading dialog is dismissed on both outcomes. On error the user stays on the form
        // and nothing is sent.
        formHolder.imagePicker.upload2oss(new ChooseImageView.UploadCallback() {
            @Override
            public void onError() {
                msgDialog.dismiss();
            }

            @Override
            public void onUploaded(List<String> filePaths, String tips) {
                msgDialog.dismiss();
                LureBaseBody body = new LureBaseBody();
                body.name = formHolder.getName();
                body.description = formHolder.getContent();
                // Uploaded paths are joined into one comma-separated string; for example [a.jpg,
                // b.jpg] becomes "a.jpg,b.jpg".
                body.media = TextUtils.join(",", filePaths);

                if (editingPost != null) {
                    //编辑模式：传入原有经纬度和地址
                    body.lng = editingPost.lng;
                    body.lat = editingPost.lat;
                    // The city code is left empty here because ChooseAddressActivity fills it from
                    // reverse geocoding before it submits.
                    body.city_code = "";
                    body.address = editingPost.address;

                    // Passing true makes the address screen preload this point and call the update
                    // endpoint.
                    Intent intent = ChooseAddressActivity.createIntentWithFlag(self(), body, true);
                    ActivityLauncher.startActivity(self(), intent);

                } else {
                    ActivityLauncher.startActivity(self(), ChooseAddressActivity.createIntent(self(), body));
                }
                // This form finishes as soon as the address step opens, so leaving that step does
                // not return here.
                finish();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker handles its own result first, so updateSubmitState sees the newly chosen
        // images.
        formHolder.imagePicker.onActivityResult(requestCode, resultCode, data);
        formHolder.updateSubmitState();
    }
    /**
     * Static holder for the form views. Reads are trimmed, so input made only of spaces counts as
     * empty.
     */
    private static class BaseFormHolder extends ToolbarHelper{
        private AppCompatEditText nameInput;

        private AppCompatEditText contentInput;
        private AppCompatCheckedTextView submitButton;

        private ChooseImageView imagePicker;

        protected BaseFormHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("路亚基地入驻"));
            nameInput = findView(R.id.et_name);
            contentInput = findView(R.id.et_content);
            submitButton = findView(R.id.tv_next);
            imagePicker = findView(R.id.chooseImageView);
            bindTextWatchers();
        }
        String getContent() {
            return contentInput.getEditableText().toString().trim();
        }

        String getName() {
            return nameInput.getEditableText().toString().trim();
        }
        void bindTextWatchers() {
            nameInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    updateSubmitState();
                }
            });
            contentInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    updateSubmitState();
                }
            });
        }
        /**
         * Fills the form from a post. Each media image URL becomes an image FileBean whose remote
         * URL and local path are the same string. The button is enabled directly, without running
         * updateSubmitState.
         */
        void fillFrom(Post post) {
            nameInput.setText(post.user.username);
            List<FileBean> items = new ArrayList<>();
            for (Media i : post.media) {
                FileBean bean = new FileBean();
                bean.type = "image";
                bean.imageUrl = i.image;
                bean.imagePath = i.image;
                items.add(bean);
            }
            contentInput.setText(post.content);
            imagePicker.setData(items);
            submitButton.setChecked(true);
            submitButton.setEnabled(true);
        }
        /**
         * Enables submit only when the trimmed name and the trimmed content are non-empty and the
         * picker has data; the first missing item disables it.
         */
        void updateSubmitState() {
            if (TextUtils.isEmpty(getName())){
                submitButton.setChecked(false);
                submitButton.setEnabled(false);
            }else if (TextUtils.isEmpty(getContent())){
                submitButton.setChecked(false);
                submitButton.setEnabled(false);
            }else if (!imagePicker.hasData()){
                submitButton.setChecked(false);
                submitButton.setEnabled(false);
            }else {
                submitButton.setChecked(true);
                submitButton.setEnabled(true);
            }
        }
    }
}
