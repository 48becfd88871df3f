package com.common.app.core.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时：60 秒内按钮不可点，显示剩余秒数，结束后恢复原文字
 */
public class SmsCountdown {

    private final TextView textView;
    private final CharSequence text;
    private final CountDownTimer timer;

    public SmsCountdown(TextView textView) {
        this.textView = textView;
        this.text = textView.getText();
        this.timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SmsCountdown.this.textView.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                stop();
            }
        };
    }

    public void start() {
        textView.setEnabled(false);
        timer.start();
    }

    public void stop() {
        timer.cancel();
        textView.setText(text);
        textView.setEnabled(true);
    }
}
