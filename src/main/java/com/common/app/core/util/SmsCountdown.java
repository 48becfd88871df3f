package com.common.app.core.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Verification code countdown: for 60 seconds the button can't be tapped and shows the seconds
 * left; afterwards its original text comes back
 */
public class SmsCountdown {

    private final TextView textView;
    private final CharSequence text;
    private final CountDownTimer timer;

    public SmsCountdown(TextView textView) {
        this.textView = textView;
        // The original text is taken now, so a text set later is overwritten when the countdown
        // ends.
        this.text = textView.getText();
        this.timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated: 59999 ms left shows "59s".
                SmsCountdown.this.textView.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // The timer has ended already; stop restores the text and re-enables the button.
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
