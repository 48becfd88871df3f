/*
 * Verifies an SMS code for a given phone number, then either moves on to entering a new number or
 * binds the number. The intent supplies smsType and the phone number. smsType picks the confirm
 * button's label and, through submit, which endpoint is called. A code is requested as soon as the
 * screen opens, and the confirm button is enabled only while the code input reports itself valid.
 * In the change flow, Type_change validates the old number, then PhoneBindActivity collects the
 * new one and returns here with Type_change_confirm to bind it.
 */
package com.common.app.ui.wo.setting.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PhoneBody;
import com.common.app.network.body.PostData;
import com.common.app.ui.login.widget.InputValidityListener;
import com.common.app.ui.login.widget.SmsInputView;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class PhoneSmsActivity extends BaseActivity {

    private PhoneSmsView view;
    private int smsType;
    private String phoneNumber;

    /**
     * Type_change checks the current number; Type_change_confirm and Type_bind both bind the
     * number held in phoneNumber.
     */
    public final static int Type_change = 1;
    public final static int Type_change_confirm = 2;
    public final static int Type_bind = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sms);
        view = new PhoneSmsView(this);

        // A missing extra gives 0: no case sets the button text, and submit then does nothing.
        smsType = getIntent().getIntExtra("intent_data_key", 0);
        phoneNumber = getIntent().getStringExtra("intent_data_key_two");
        view.phoneText.setText(String.format("验证码已通过短信发送至+86 %s", phoneNumber));
        view.smsInputView.setPhone(phoneNumber);
        // Asks the SMS input view to request a code for phoneNumber right away; it was set on the
        // line above.
        view.smsInputView.requestSms(false);

        switch (smsType) {
            case Type_change:
                view.confirmButton.setText("确认");
                break;
            case Type_change_confirm:
                view.confirmButton.setText("确认更换");
                break;
            case Type_bind:
                view.confirmButton.setText("确认绑定");
                break;
        }
    }

    /**
     * Routes the confirm tap by smsType. The two binding modes share bindPhone and differ only in
     * their button label.
     */
    private void submit() {
        switch (smsType) {
            case Type_change:
                changePhone();
                break;
            case Type_change_confirm:
            case Type_bind:
                bindPhone();
                break;
        }
    }

    /**
     * Validates the code for the current number. On success it opens PhoneBindActivity in change
     * mode and finishes, so this screen is not left in the back stack.
     */
    private void changePhone() {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        PhoneBody body = new PhoneBody(phoneNumber, view.smsInputView.getSms());
        ApiClient.getInstance().getApiService()
                .validateSms(new PostData<PhoneBody>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog, Object.class) {
                    @Override
                    public void onSuccess(Object result) {
                        ActivityLauncher.startActivity(self(), PhoneBindActivity.newIntent(self(), PhoneBindActivity.Type_change));
                        finish();
                    }
                });
    }

    /**
     * Binds phoneNumber with the entered code. On success it posts "bind_phone" so
     * PhoneBindActivity closes itself, stores the number under "user_phone" for SettingActivity to
     * show, then finishes.
     */
    private void bindPhone() {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        PhoneBody body = new PhoneBody(phoneNumber, view.smsInputView.getSms());
        ApiClient.getInstance().getApiService()
                .bindPhone(new PostData<PhoneBody>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog, Object.class) {
                    @Override
                    public void onSuccess(Object result) {
                        EventBus.getDefault().post(new Pair("bind_phone"));
                        UserManager.getInstance().putString("user_phone", phoneNumber);
                        finish();
                    }
                });
    }

    /**
     * Both extras are required: smsType picks the behaviour, and the phone number is shown on
     * screen and sent with the code.
     */
    public static Intent newIntent(Context context, int smsType, String phoneNumber) {
        Intent intent = new Intent(context, PhoneSmsActivity.class);
        intent.putExtra("intent_data_key", smsType);
        intent.putExtra("intent_data_key_two", phoneNumber);
        return intent;
    }

    private class PhoneSmsView extends ToolbarHelper {

        private TextView phoneText;
        private SmsInputView smsInputView;
        private AppCompatCheckedTextView confirmButton;

        protected PhoneSmsView(Activity activity) {
            super(activity);
            addStartView(createTitleText("输入验证码"));
            phoneText = findView(R.id.tv_phone);
            smsInputView = findView(R.id.smsInputView);
            confirmButton = findView(R.id.tv_confirm);

            bindListeners();
        }

        /**
         * Connects the code input's validity to the confirm button and routes taps to submit.
         */
        void bindListeners() {
            smsInputView.setOnInputListener(new InputValidityListener() {
                @Override
                public void onValidityChanged(boolean valid) {
                    updateConfirmState(valid);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }

        /**
         * Keeps enabled and checked in step, as PhoneBindView does.
         */
        void updateConfirmState(boolean enabled) {
            confirmButton.setEnabled(enabled);
            confirmButton.setChecked(enabled);
        }
    }
}
