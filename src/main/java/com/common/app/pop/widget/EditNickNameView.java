package com.common.app.pop.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.common.widget.BaseCustomView;
import com.sckj.woailure.R;

public class EditNickNameView extends BaseCustomView {

    private AppCompatEditText nicknameInput;
    private AppCompatCheckedTextView nextButton;
    private OnNextListener nextListener;

    public EditNickNameView(Context context) {
        this(context, null);
    }

    private void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        nextButton.setChecked(enabled);
    }

    private String getNickname() {
        return nicknameInput.getEditableText().toString();
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_nickname, this);
        nicknameInput = contentView.findViewById(R.id.et_nickname);
        nextButton = contentView.findViewById(R.id.tv_next);

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickname = s.toString();
                setNextEnabled(!TextUtils.isEmpty(nickname));
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextListener != null) {
                    nextListener.onNext(getNickname());
                }
            }
        });

        setNextEnabled(false);
    }

    public void setOnClickNextListener(OnNextListener listener) {
        nextListener = listener;
    }

    public EditNickNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditNickNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnNextListener {
        void onNext(String nickName);
    }

}
