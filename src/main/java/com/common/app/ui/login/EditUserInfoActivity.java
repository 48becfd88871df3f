/*
 * Runs the two-step profile completion: a nickname form, then an avatar form, both in
 * activity_edit_user_info. Submitting the nickname calls updateUsername, which caches the name and
 * swaps to the avatar form once the server accepts it. Finishing the avatar form uploads the
 * picked file with OssUploader, sends the resulting URL through updateAvatar, caches it and then
 * finishes the activity. One loading dialog is created per request chain, and the static
 * uploadAvatar and updateAvatar pair holds no activity state, so any context can drive it.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.EditAvatarBody;
import com.common.app.network.body.EditUsernameBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.pop.widget.EditAvatarView;
import com.common.app.pop.widget.EditNickNameView;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploader;
import com.xfht.aliyunoss.UploadCallback;

import java.util.LinkedList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Profile completion: set the nickname first, then the avatar
 */
public class EditUserInfoActivity extends BaseActivity {

    private EditUserInfoView view;

    /**
     * @param avatarStep the nickname is already set, so go straight to the avatar step
     */
    public static Intent createIntent(Context context, boolean avatarStep) {
        // onCreate reads this extra with a default of false, so an intent without it starts at the
        // nickname step.
        return new Intent(context, EditUserInfoActivity.class)
                .putExtra("intent_data_key", avatarStep);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        view = new EditUserInfoView(this);

        // When the flag is false nothing is changed here, so the starting visibility of the two
        // forms comes from the layout.
        if (getIntent().getBooleanExtra("intent_data_key", false)) {
            showAvatarStep();
        }
    }

    /**
     * Hides the nickname form and shows the avatar form. It is used both for the avatar-only entry
     * and after a successful nickname update.
     */
    private void showAvatarStep() {
        view.nickNameView.hide();
        view.avatarView.show();
    }

    private void updateUsername(String nickname) {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        EditUsernameBody body = new EditUsernameBody();
        body.username = nickname;
        ApiClient.getInstance().getApiService().updateUsername(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog, Login.class) {
                    @Override
                    public void onSuccess(Login login) {
                        // The cached nickname is the one that was sent, not a value read from the
                        // returned Login.
                        UserManager.getInstance().putString("user_nickname", nickname);
                        showAvatarStep();
                    }
                });
    }

    /**
     * Uploads the avatar to OSS, then submits it as the user's avatar; on success it is saved and
     * done runs (the edit profile screen uses this too)
     */
    public static void uploadAvatar(final Context context, FileBean image, final Runnable done) {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(context);
        // OssUploader takes a list of paths, and only one is added here. The first URL in the
        // success callback is therefore this avatar.
        LinkedList<String> paths = new LinkedList<>();
        paths.add(image.resolvePath(context));
        OssUploader uploader = new OssUploader(context, paths);
        uploader.setCallback(new UploadCallback() {
            @Override
            public void onProgress(long uploaded, long total) {
            }

            @Override
            public void onSuccess(LinkedList<String> urls) {
                // The same dialog is passed on, so it covers both the upload and the avatar
                // request.
                updateAvatar(context, urls.getFirst(), dialog, done);
            }

            @Override
            public void onFailure() {
                // Upload failure ends the chain here: the dialog is dismissed, a toast is shown,
                // and done never runs.
                dialog.dismiss();
                ToastUtils.show(context, "头像上传失败");
            }
        });
        uploader.start();
    }

    private static void updateAvatar(Context context, String avatar, MessageDialog dialog, Runnable done) {
        EditAvatarBody body = new EditAvatarBody();
        body.avatar = avatar;
        ApiClient.getInstance().getApiService().updateAvatar(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(context, dialog, Login.class) {
                    @Override
                    public void onSuccess(Login login) {
                        // As with the nickname, the stored avatar is the uploaded URL passed in,
                        // not a field of the response.
                        UserManager.getInstance().putString("user_avatar", avatar);
                        // done runs only after the server accepts the avatar. From this activity
                        // it is finish.
                        done.run();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the avatar form without checking the request code.
        view.avatarView.onActivityResult(requestCode, resultCode, data);
    }

    private class EditUserInfoView extends ToolbarHelper {

        private EditNickNameView nickNameView;
        private EditAvatarView avatarView;

        protected EditUserInfoView(Activity activity) {
            super(activity);
            addStartView(createTitleText("完善资料"));
            nickNameView = findView(R.id.editNickNameView);
            avatarView = findView(R.id.editAvatarView);

            nickNameView.setOnClickNextListener(new EditNickNameView.OnNextListener() {
                @Override
                public void onNext(String nickName) {
                    // The avatar step is reached only from updateUsername's success callback, so a
                    // failed request leaves the nickname form up.
                    updateUsername(nickName);
                }
            });
            avatarView.setOnClickFinishListener(new EditAvatarView.OnFinishListener() {
                @Override
                public void onFinish(String avatarUrl) {
                    // The string from the form is wrapped in a FileBean, whose resolvePath gives
                    // the path the uploader reads. Finishing the activity is the done step.
                    uploadAvatar(self(), new FileBean(avatarUrl), EditUserInfoActivity.this::finish);
                }
            });
        }
    }
}
