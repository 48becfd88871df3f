/*
 * Lets the user edit their profile, using the values stored in UserManager both as the starting
 * form content and as the baseline for deciding what changed. An avatar picked in the chooser
 * comes back through onActivityResult and is uploaded at once, and a gender pick is sent
 * immediately. The toolbar save button runs save, which submits the nickname and then the intro as
 * a chain, sending each request only when its trimmed value differs from the stored one. Every
 * successful request writes the new value back into UserManager, so later comparisons and refresh
 * see it.
 */
package com.common.app.ui.wo.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.PickerFactory;
import com.common.app.core.util.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.EditGenderBody;
import com.common.app.network.body.EditInfoBody;
import com.common.app.network.body.EditUsernameBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.Option;
import com.common.app.ui.login.EditUserInfoActivity;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Edit profile: avatar and gender are submitted as soon as they are chosen; nickname and intro
 * are submitted with "save"
 */
public class EditPersonActivity extends BaseActivity {

    private EditPersonView view;

    public static Intent createIntent(Context context) {
        return new Intent(context, EditPersonActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person);
        view = new EditPersonView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 257 that carries data is handled. The chosen
        // file arrives as a FileBean under result_intent_data, and view::refresh is passed to
        // uploadAvatar as its callback so the avatar is redrawn from UserManager.
        if (resultCode == RESULT_OK && requestCode == 257 && data != null) {
            FileBean bean = data.getParcelableExtra("result_intent_data");
            if (bean != null) {
                EditUserInfoActivity.uploadAvatar(this, bean, view::refresh);
            }
        }
    }

    /**
     * Sends the picked option's key to the server behind a loading dialog. Only on success is the
     * key stored as user_gender and the label refreshed, so a failed request leaves the displayed
     * gender unchanged.
     */
    private void updateGender(final Option option) {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        EditGenderBody body = new EditGenderBody();
        body.gender = option.key;
        ApiClient.getInstance().getApiService()
                .updateGender(new PostData<EditGenderBody>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog, Login.class) {
                    @Override
                    public void onSuccess(Login login) {
                        UserManager.getInstance().putString("user_gender", option.key);
                        view.refresh();
                    }
                });
    }

    /**
     * If the nickname changed it is submitted first, then the intro
     */
    private void save() {
        // The text is trimmed, so "  Ann " is compared and sent as "Ann". An all-space nickname
        // becomes empty and is rejected with a toast before any request.
        final String nickname = view.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(this, "请输入昵称");
            return;
        }
        // An unchanged nickname skips its request and goes straight to the intro step.
        if (nickname.equals(UserManager.getInstance().getString("user_nickname"))) {
            saveIntro();
            return;
        }
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        EditUsernameBody body = new EditUsernameBody();
        body.username = nickname;
        ApiClient.getInstance().getApiService()
                .updateUsername(new PostData<EditUsernameBody>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog, Login.class) {
                    @Override
                    public void onSuccess(Login login) {
                        // The nickname is stored locally before the intro step. If that step then
                        // fails, the nickname change stays saved on the server and in UserManager
                        // while the screen stays open.
                        UserManager.getInstance().putString("user_nickname", nickname);
                        saveIntro();
                    }
                });
    }

    private void saveIntro() {
        final String intro = view.getIntro();
        // An unchanged intro ends the save with the success toast and closes the screen without
        // any request, so pressing save with nothing edited just closes it.
        if (intro.equals(UserManager.getInstance().getString("user_introduction"))) {
            ToastUtils.show(this, "保存成功");
            finish();
            return;
        }
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        EditInfoBody body = new EditInfoBody();
        body.intro = intro;
        ApiClient.getInstance().getApiService()
                .updateInfo(new PostData<EditInfoBody>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog, Login.class) {
                    @Override
                    public void onSuccess(Login login) {
                        // The intro is stored only after the server accepts it, and then the
                        // screen closes. If the request fails, the screen stays open with the
                        // edited text.
                        UserManager.getInstance().putString("user_introduction", intro);
                        ToastUtils.show(self(), "保存成功");
                        finish();
                    }
                });
    }

    private class EditPersonView extends ToolbarHelper {

        private final CircleImageView avatarView;
        private final AppCompatEditText nicknameEdit;
        private final TextView genderText;
        private final AppCompatEditText introEdit;

        EditPersonView(Activity activity) {
            super(activity);
            addStartView(createTitleText("编辑资料"));
            // The save button is wired before the fields are looked up, which works because save
            // only reads them when clicked, after the constructor has finished.
            addEndViewClickable(createColoredText("保存", R.color.color_white), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            avatarView = findView(R.id.iv_face);
            nicknameEdit = findView(R.id.et_nickname);
            genderText = findView(R.id.tv_gender);
            introEdit = findView(R.id.et_introduction);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image chooser whose result is handled in onActivityResult.
                    ChooseImagesActivity.startForResult(self(), ChooseImagesActivity.createIntent(self(), false, true));
                }
            });
            genderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGenderPicker();
                }
            });

            // The form starts from the locally stored profile, which is also what save compares
            // against.
            nicknameEdit.setText(UserManager.getInstance().getString("user_nickname"));
            introEdit.setText(UserManager.getInstance().getString("user_introduction"));
            refresh();
        }

        void refresh() {
            ImageLoader.getInstance().display(self(), UserManager.getInstance().getString("user_avatar"),
                    avatarView, ImageOptions.avatarOptions());
            // The label is cleared first and then set from the option whose key matches the stored
            // gender, so an unknown or missing gender shows empty.
            String gender = UserManager.getInstance().getString("user_gender");
            genderText.setText("");
            for (Option option : Option.getGenderData()) {
                if (option.key.equals(gender)) {
                    genderText.setText(option.value);
                }
            }
        }

        void showGenderPicker() {
            final List<Option> options = Option.getGenderData();
            OptionsPickerView<Option> picker = PickerFactory.createPicker(self(), "性别", new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes the same list given to setPicker below, so the selected
                    // position maps straight to its Option.
                    updateGender(options.get(options1));
                }
            }).build();
            picker.setPicker(options);
            picker.show();
        }

        String getNickname() {
            return nicknameEdit.getEditableText().toString().trim();
        }

        String getIntro() {
            return introEdit.getEditableText().toString().trim();
        }
    }
}
