/*
 * Edits an existing fish-spot post. The Post from the intent fills the address label, the image
 * chooser (one FileBean per media image) and the content field. Publishing sends only the post id
 * and the trimmed content to updatePoint, so images and address are displayed but not submitted.
 * On success it posts a "post_fish_spot" event, returns the server's Post as the result and
 * finishes.
 */
package com.common.app.ui.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.ChooseImageView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostData;
import com.common.app.network.body.PutFishSpotBody;
import com.common.app.network.response.Media;
import com.common.app.network.response.Post;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PutFishSpotActivity extends BaseActivity {

    private Post post;

    public static Intent createIntent(final Context context, final Post post) {
        // onCreate reads the Post back under the same key.
        return new Intent(context, PutFishSpotActivity.class).putExtra("intent_data_key", post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_fish_spot);
        // The Post must be present: fillFromPost and submitEdit use its fields without a null
        // check.
        post = getIntent().getParcelableExtra("intent_data_key");
        // Created after setContentView, because the holder looks up its views in the inflated
        // layout.
        editHolder = new EditHolder(this);
        editHolder.fillFromPost(post);
    }

    //region 编辑钓点
    private EditHolder editHolder;

    private class EditHolder extends ToolbarHelper {

        private ChooseImageView imageChooser;
        private AppCompatEditText contentEdit;
        private TextView addressText;

        protected EditHolder(final Activity activity) {
            super(activity);
            addStartView(createTitleText("\u518d\u6b21\u7f16\u8f91"));
            addEndView(
                    createButtonText("\u53d1\u5e03", 15, R.color.color_white, R.drawable.shape_button_blue34_on),
                    DisplayUtil.dpToPx(activity, 20f),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Submission happens only when the content passes validation.
                            if (validateInput()) {
                                submitEdit();
                            }
                        }
                    });
            imageChooser = findView(R.id.chooseImageView);
            contentEdit = findView(R.id.et_content);
            addressText = findView(R.id.tv_address);
        }

        String getContent() {
            // Trimmed, so text made only of whitespace counts as empty in validateInput and is not
            // what gets sent.
            return contentEdit.getEditableText().toString().trim();
        }

        void fillFromPost(final Post post) {
            addressText.setText(post.address);
            List<FileBean> images = new ArrayList<>();
            // post.media must be non-null; each entry's image is wrapped in a FileBean for the
            // chooser.
            for (Media media : post.media) {
                images.add(new FileBean(media.image));
            }
            imageChooser.setData(images);
            contentEdit.setText(post.content);
        }

        boolean validateInput() {
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(self(), "\u8bf7\u8f93\u5165\u5185\u5bb9");
                return false;
            }
            return true;
        }
    }

    /**
     * The request is built on the io scheduler and observed on the main thread, so the UI calls
     * and finish in onSuccess run on the main thread. The loading dialog is handed to BaseObserver
     * together with the expected response type.
     */
    private void submitEdit() {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        PutFishSpotBody body = new PutFishSpotBody();
        body.id = post.id;
        body.content = editHolder.getContent();
        ApiClient.getInstance().getApiService()
                .updatePoint(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(this, dialog, Post.class) {
                    @Override
                    public void onSuccess(final Post post) {
                        // Uses the same key ChooseFishSpotActivity's handleEvent finishes on.
                        EventBus.getDefault()
                                .post(new Pair("post_fish_spot"));
                        // This post is the server's response, which shadows the field, so the
                        // caller gets the updated Post.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("result_intent_data", post));
                        ToastUtils.show(self(), "\u4fee\u6539\u6210\u529f");
                        finish();
                    }
                });
    }
    //endregion
}
