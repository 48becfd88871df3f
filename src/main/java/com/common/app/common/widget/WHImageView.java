/*
 * An ImageView whose height measure spec is built from its width spec, using an aspectRatio
 * attribute from XML. The ratio is read once in the constructor and defaults to 1. onMeasure
 * replaces the incoming height spec before ImageView measures itself, so the height follows the
 * width.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.app.R;
import com.common.app.core.util.DisplayUtil;

public class WHImageView extends AppCompatImageView {


    private float aspectRatio = 1f; //宽度与高度的比


    public WHImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // obtainStyledAttributes accepts the null attrs passed by the single-argument constructor,
        // which leaves the default ratio.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WHImageView);
        aspectRatio = ta.getFloat(R.styleable.WHImageView_aspectRatio, aspectRatio);
        // recycle returns the TypedArray to its pool, so it must not be read after this.
        ta.recycle();
    }


    public WHImageView(Context context) {
        this(context, null);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the default ratio the width spec is reused as the height spec. For example, EXACTLY
        // 300 px wide gives a height spec of EXACTLY 300 px, and the original height spec is
        // ignored.
        int newHeight = widthMeasureSpec;
        // The float is compared exactly, so only a ratio of precisely 1 skips the scaling.
        if (aspectRatio != 1f) {
            // Only the size is scaled; the width's measure mode is kept.
            newHeight = MeasureSpec.makeMeasureSpec(DisplayUtil.scaleValue(MeasureSpec.getSize(widthMeasureSpec), aspectRatio), MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, newHeight);
    }
}
