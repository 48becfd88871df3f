/*
 * Image view that has Glide load the loading drawable into itself from every constructor, so it
 * shows that drawable as soon as it is created, whether built in code or inflated from a layout.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.sckj.woailure.R;

public class ProgressView extends AppCompatImageView {

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        Glide.with(getContext()).load(R.drawable.loading).into(this);
    }

}
