/*
 * Verification-code entry field with a send button that requests a code for a stored phone number.
 * A tap on the button, or a direct requestSms call, starts a countdown on that button and then
 * asks the API for a code. On success a toast is shown and the returned code is written into the
 * field. Writing the field fires the text watcher, which reports the code as valid exactly when it
 * has four characters. setPhone must be called before requesting, since the request sends the
 * stored phone as it is.
 */
package com.common.app.ui.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.SmsCountdown;
import com.common.app.core.util.ToastUtils;
import com.common.app.common.widget.BaseCustomView;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Sms;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SmsInputView extends BaseCustomView {
    private AppCompatEditText smsInput;
    private TextView sendSmsButton;
    private SmsCountdown countdown;
    private InputValidityListener listener;
    private String phone;

    public SmsInputView(Context context) {
        super(context);
    }

    public SmsInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call makes a new countdown and overwrites the field, so stopCountdown reaches only the
     * latest one.
     */
    private void startCountdown() {
        countdown = new SmsCountdown(sendSmsButton);
        countdown.start();
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.view_sms_input, this);

        smsInput = root.findViewById(R.id.et_sms);
        sendSmsButton = root.findViewById(R.id.tv_get_sms);

        smsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if(TextUtils.isEmpty(text)) {
                    if(listener != null) {
                        listener.onValidityChanged(false);
                    }
                } else {
                    if(listener != null) {
                        // Any non-empty text whose length is not four, such as three digits while
                        // typing, is reported invalid.
                        listener.onValidityChanged(text.length() == 4);
                    }
                }
            }
        });

        sendSmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSms(true);
            }
        });
    }

    public void requestSms(boolean showProgressDialog) {
        // The countdown starts before the request and is not stopped here on failure, so the
        // button counts down whatever the outcome.
        startCountdown();

        // When no dialog is wanted, null is handed to BaseObserver in its place.
        MessageDialog dialog = showProgressDialog ? DialogFactory.createLoadingDialog(getContext()) : null;
        ApiClient.getInstance().getApiService().getSmsCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Sms>(getContext(), dialog, Sms.class) {
                    @Override
                    public void onSuccess(Sms sms) {
                        ToastUtils.show(SmsInputView.this.getContext(), "发送验证码成功");
                        // Filling the field from the response triggers the watcher, so a
                        // four-character code makes the listener report valid.
                        smsInput.setText(sms.code);
                    }
                });
    }

    public void stopCountdown() {
        if(countdown != null) {
            countdown.stop();
        }
    }

    public String getSms() {
        return smsInput.getEditableText().toString().trim();
    }

    public void setOnInputListener(InputValidityListener listener) {
        this.listener = listener;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
