/*
 * First step of binding or changing a phone number: the user types a number and is sent to
 * PhoneSmsActivity to verify it. bindType comes from the intent and only picks the title here; it
 * is also forwarded unchanged, so PhoneSmsActivity decides what its confirm button does. The
 * confirm button follows the input's validity. The screen closes when a "bind_phone" Pair reaches
 * handleEvent, which is what PhoneSmsActivity posts after a successful bind.
 */
package com.common.app.ui.wo.setting.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.model.Pair;
import com.common.app.ui.login.widget.InputValidityListener;
import com.common.app.ui.login.widget.PhoneInputView;
import com.sckj.woailure.R;

public class PhoneBindActivity extends BaseActivity {

    private PhoneBindView view;
    /**
     * Mode from the launching intent; it is forwarded as the smsType for PhoneSmsActivity.
     */
    private int bindType;

    /**
     * Equals PhoneSmsActivity.Type_change_confirm (2), so a number entered in change mode is
     * submitted through bindPhone as a replacement.
     */
    public final static int Type_change = PhoneSmsActivity.Type_change_confirm;
    public final static int Type_bind = PhoneSmsActivity.Type_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);

        // The default is the field's initial 0, which matches neither case, so a missing extra
        // leaves the title empty.
        bindType = getIntent().getIntExtra("intent_data_key", bindType);
        view = new PhoneBindView(this);

        switch (bindType) {
            case Type_change:
                view.showTitle("输入新手机号");
                break;
            case Type_bind:
                view.showTitle("绑定手机号");
                break;
        }
    }

    @Override
    protected void handleEvent(Pair pair) {
        super.handleEvent(pair);
        // Closes this screen once the bind succeeds, so the user lands back on the screen that
        // started the flow.
        switch (pair.first) {
            case "bind_phone":
                finish();
                break;
        }
    }

    public static Intent newIntent(Context context, int bindType) {
        Intent intent = new Intent(context, PhoneBindActivity.class);
        intent.putExtra("intent_data_key", bindType);
        return intent;
    }

    private class PhoneBindView extends ToolbarHelper {

        private TextView titleText;
        private PhoneInputView phoneInputView;
        private AppCompatCheckedTextView confirmButton;

        protected PhoneBindView(Activity activity) {
            super(activity);

            titleText = createTitleText("");
            addStartView(titleText);

            phoneInputView = findView(R.id.phoneInputView);
            confirmButton = findView(R.id.tv_confirm);

            bindListeners();
        }

        void bindListeners() {
            phoneInputView.setOnInputListener(new InputValidityListener() {
                @Override
                public void onValidityChanged(boolean valid) {
                    // Enabled and checked are set together, so the button's look tracks whether it
                    // can be pressed.
                    confirmButton.setEnabled(valid);
                    confirmButton.setChecked(valid);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: in change mode, bindType 2 makes the SMS screen show "确认更换" and
                    // call bindPhone with the number typed here.
                    ActivityLauncher.startActivity(
                            self(),
                            PhoneSmsActivity.newIntent(self(), bindType, phoneInputView.getContent()));
                }
            });
        }

        void showTitle(String s) {
            titleText.setText(s);
        }
    }
}
