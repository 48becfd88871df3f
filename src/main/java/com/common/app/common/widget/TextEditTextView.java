/*
 * An EditText that notifies a registered listener when the back key is released while it has
 * focus. The call happens in onKeyPreIme, before the input method handles the key. The key is then
 * left unconsumed, so normal back handling continues.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class TextEditTextView extends AppCompatEditText {

    /**
     * Package-visible; null means no callback is made.
     */
    OnKeyBoardHideListener keyBoardHideListener;


    public TextEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context) {
        super(context);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only back key-up is intercepted. Key-down and all other keys go to the default handling
        // unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // The default handling still runs, but its result is ignored here.
            super.onKeyPreIme(keyCode, event);
            if (keyBoardHideListener != null) {
                keyBoardHideListener.onKeyBoardHide(keyCode, event);
            }
            // Returning false leaves the event unconsumed, so the input method and window still
            // process back, for example by closing the keyboard.
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    // 输入法显示时抬起返回键（收起软键盘）将会回调此方法
    public interface OnKeyBoardHideListener {
        void onKeyBoardHide(int keyCode, KeyEvent event);
    }


    public void setOnKeyBoardHideListener(OnKeyBoardHideListener keyBoardHideListener) {
        this.keyBoardHideListener = keyBoardHideListener;
    }

}
