/*
 * Phone-number entry field that reports validity to a listener after every text change and offers
 * a clear icon. Empty text is reported as invalid without calling PhoneUtils, and any other text
 * is judged by PhoneUtils.isValidPhone. Clearing goes through setText, so it triggers the same
 * watcher and the listener hears false.
 */
package com.common.app.ui.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.core.util.PhoneUtils;
import com.common.app.common.widget.BaseCustomView;
import com.sckj.woailure.R;

public class PhoneInputView extends BaseCustomView {
    private AppCompatEditText phoneInput;
    private ImageView clearButton;
    private InputValidityListener listener;

    public PhoneInputView(Context context) {
        super(context);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.view_input_phone, this);

        phoneInput = root.findViewById(R.id.et_phone);
        clearButton = root.findViewById(R.id.iv_clear);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Edits made before a listener is registered are not reported; the listener only
                // sees later changes.
                if(TextUtils.isEmpty(text)) {
                    if(listener != null) {
                        listener.onValidityChanged(false);
                    }
                } else {
                    if(listener != null) {
                        listener.onValidityChanged(PhoneUtils.isValidPhone(text));
                    }
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null empties the field and fires afterTextChanged with empty text, so
                // the listener gets false.
                phoneInput.setText(null);
            }
        });
    }

    /**
     * Returns the text with leading and trailing whitespace removed, while validity was checked on
     * the untrimmed text.
     */
    public String getContent() {
        return phoneInput.getEditableText().toString().trim();
    }

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    public void setOnInputListener(InputValidityListener listener) {
        this.listener = listener;
    }
}
