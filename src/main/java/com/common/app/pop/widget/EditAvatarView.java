package com.common.app.pop.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.bumptech.glide.Glide;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.widget.BaseCustomView;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditAvatarView extends BaseCustomView {

    private CircleImageView avatarView;
    private AppCompatCheckedTextView finishButton;
    private FileBean selectedFile;
    private OnFinishListener finishListener;

    public EditAvatarView(Context context) {
        this(context, null);
    }

    private void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
        finishButton.setChecked(enabled);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_avatar, this);
        avatarView = contentView.findViewById(R.id.iv_face);
        finishButton = contentView.findViewById(R.id.tv_finish);

        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFile != null && finishListener != null) {
                    finishListener.onFinish(selectedFile.getDisplayPath());
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImagesActivity.startForResult(getContext(), ChooseImagesActivity.createIntent(getContext(), false, true));
            }
        });

        setFinishEnabled(false);

        hide();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 257) {
            if (data != null) {
                FileBean bean = data.getParcelableExtra("result_intent_data");
                if (bean != null) {
                    this.selectedFile = bean;
                    Glide.with(this).load(selectedFile.getDisplayPath())
                            .apply(ImageOptions.avatarOptions())
                            .into(avatarView);
                    setFinishEnabled(true);
                }
            }
        }
    }

    public void setOnClickFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public EditAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnFinishListener {
        void onFinish(String avatarUrl);
    }
}
