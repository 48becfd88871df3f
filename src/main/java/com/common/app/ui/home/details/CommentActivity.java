/*
 * Collects a comment or a reply, with optional images picked through an embedded image chooser,
 * and posts it to the server. createIntent packs a type, a target id, an optional parent comment
 * and a list position into extras. onCreate reads them back and, when there is a parent, sets the
 * commit id and a reply hint. Sending uploads any chosen images through OssUploader first, joins
 * the returned paths into the body's media field and then posts; with no images it posts at once.
 * On success the created comment and the original position go back to the caller as the result,
 * and the activity finishes.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ToastUtils;
import com.common.app.common.widget.ChooseImageView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.api.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.CommentBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Comment;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploader;
import com.xfht.aliyunoss.UploadCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class CommentActivity extends BaseActivity {

    /**
     * Comment being replied to; null when the new comment goes on the target itself.
     */
    private @Nullable Comment parentComment;

    private CommentInputHolder inputHolder;
    private int type;
    private String targetId;
    /**
     * Id of the parent comment, sent as commit_id; stays null for a top-level comment.
     */
    private String commitId;
    /**
     * List position of the parent comment in the caller, echoed back unchanged in the result; -1
     * when the extra is absent.
     */
    private int position;

    /**
     * Keys must match those read in onCreate, where the comment comes back through
     * getParcelableExtra. Pass a null comment and position -1 for a top-level comment.
     */
    public static Intent createIntent(Context context, int type, String id, @Nullable Comment comment, int position) {
        return new Intent(context, CommentActivity.class)
                .putExtra("intent_data_key", type)
                .putExtra("intent_data_key_two", id)
                .putExtra("intent_data_key_three", comment)
                .putExtra("intent_data_key_four", position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // The holder finds its views and binds listeners in its constructor, so it has to be built
        // after setContentView.
        inputHolder = new CommentInputHolder(this);

        // Defaults when extras are missing: type 0 and position -1.
        type = getIntent().getIntExtra("intent_data_key", 0);
        targetId = getIntent().getStringExtra("intent_data_key_two");
        parentComment = getIntent().getParcelableExtra("intent_data_key_three");
        position = getIntent().getIntExtra("intent_data_key_four", -1);

        if (parentComment != null) {
            commitId = parentComment.id;
        }

        if (parentComment != null) {
            // Precondition: a parent comment passed in must carry a non-null user, since its
            // username is read here.
            inputHolder.contentEdit.setHint("回复:" + parentComment.user.username);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path: the close icon, a tap outside the content, and after a
        // successful post.
        applyExitAnimation();
    }

    /**
     * Wires the input views: send is checked only while the text is non-empty, a tap on the root
     * or the close icon finishes the activity, and the photo icon opens the image chooser.
     */
    private class CommentInputHolder extends BaseActivityHelper {

        private View rootView;
        private View contentView;
        private AppCompatEditText contentEdit;
        private ImageView closeView;
        private AppCompatCheckedTextView sendView;
        private ImageView photoView;
        private ChooseImageView imageChooser;

        public CommentInputHolder(Activity activity) {
            super(activity);

            imageChooser = findView(R.id.chooseImageView);
            photoView = findView(R.id.iv_photo);
            sendView = findView(R.id.tv_send);
            closeView = findView(R.id.iv_close);
            contentEdit = findView(R.id.et_content);
            rootView = findView(R.id.root_view);
            contentView = findView(R.id.content_view);

            bindListeners();
        }

        /**
         * Returns the raw text untrimmed, so input of only spaces counts as non-empty both for the
         * send state and for the empty check.
         */
        String getContent() {
            return contentEdit.getEditableText().toString();
        }

        void bindListeners() {
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String content = editable.toString();
                    // The checked state is visual only; the send click re-checks emptiness itself.
                    sendView.setChecked(!TextUtils.isEmpty(content));
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentActivity.this.finish();
                }
            });
            // 防止点击内容区域导致页面关闭
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 屏蔽点击事件
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageChooser.openImageChooser();
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentActivity.this.finish();
                }
            });
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send view stays clickable while unchecked, so empty input is stopped
                    // here with a toast instead of a request.
                    if (TextUtils.isEmpty(getContent())) {
                        ToastUtils.show(CommentActivity.this.self(), "评论内容不能为空");
                        return;
                    }
                    submitComment();
                }
            });
        }
    }

    /**
     * Builds the body from the launch fields and the current text, then branches on whether the
     * chooser holds any images. The loading dialog created here is handed to both paths; on upload
     * failure it is dismissed directly.
     */
    private void submitComment() {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        CommentBody body = new CommentBody();
        body.type = type;
        body.commit_id = commitId;
        // Holds the post id for a top-level comment; the details page passes an empty string when
        // replying, and the parent goes in commit_id.
        body.id = targetId;
        body.content = inputHolder.getContent();

        List<FileBean> data = inputHolder.imageChooser.getData();
        if (data.isEmpty()) {
            postComment(body, dialog);
        } else {
            uploadImagesThenPost(body, dialog, data);
        }
    }

    /**
     * Wraps the body in PostData, runs the call on the io scheduler and handles the reply on the
     * main thread. On success it sets RESULT_OK with the created Comment and the echoed position,
     * then finishes.
     */
    private void postComment(CommentBody body, MessageDialog dialog) {
        PostData<CommentBody> submitBody = new PostData<>(body);
        ApiClient.getInstance().getApiService().postComment(submitBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Comment>(this, dialog, Comment.class) {
                    @Override
                    public void onSuccess(Comment response) {
                        ToastUtils.show(self(), "评论成功");

                        setResult(RESULT_OK, new Intent()
                                .putExtra("result_intent_data", response)
                                .putExtra("result_intent_data_two", position));

                        finish();
                    }
                });
    }

    /**
     * Resolves each chosen file to a path in chooser order, uploads them all, and sets media and
     * posts only once the batch succeeds. Example: uploaded paths a and b become media "a,b". On
     * failure only the dialog is dismissed, so the page stays open with the text kept for another
     * try.
     */
    private void uploadImagesThenPost(CommentBody body, MessageDialog dialog, List<FileBean> data) {
        LinkedList<String> filePaths = new LinkedList<>();
        for (FileBean fileBean : data) {
            filePaths.add(fileBean.resolvePath(this));
        }

        OssUploader uploader = new OssUploader(this, filePaths);
        uploader.setCallback(new UploadCallback() {
            @Override
            public void onProgress(long uploaded, long total) {
            }

            @Override
            public void onSuccess(LinkedList<String> pathList) {
                body.media = TextUtils.join(",", pathList);
                postComment(body, dialog);
            }

            @Override
            public void onFailure() {
                if(dialog != null){
                    dialog.dismiss();
                }
            }

        });
        uploader.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, to the image chooser opened from the
        // photo icon.
        inputHolder.imageChooser.onActivityResult(requestCode, resultCode, data);
    }
}
