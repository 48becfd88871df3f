/*
 * A like button made of a checkable text view with an SVGA animation view beside it.
 * setOnLikeListener wraps the caller's listener in a ClickGuard. On a tap it plays the like
 * animation only while the view is still unchecked, then calls the caller. The view never toggles
 * its own checked state on a tap; the owner sets it through setChecked. The remaining setters pass
 * styling straight to the text view.
 */
package com.common.app.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;

import com.common.app.svga.SvgaLoader;
import com.common.app.core.util.DisplayUtil;
import com.common.app.common.widget.BaseCustomView;
import com.common.app.guard.ClickGuard;
import com.opensource.svgaplayer.SVGAImageView;
import com.sckj.woailure.R;

public class LikeView extends BaseCustomView {
    private AppCompatCheckedTextView tvLike;
    private SVGAImageView svgaView;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_like, this);
        tvLike = view.findViewById(R.id.tv_like);
        svgaView = view.findViewById(R.id.svgaImageView);
    }

    /**
     * Arguments are drawable resource ids; 0 leaves that side without a drawable.
     */
    public void setDrawables(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        tvLike.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Exposes the inner text view for styling not covered by the setters here.
     */
    public AppCompatCheckedTextView getTvLike() {
        return tvLike;
    }

    public void setChecked(boolean checked) {
        tvLike.setChecked(checked);
    }

    public void setDrawablePadding(int padding) {
        // Padding is given in dp and converted to pixels, so 4 becomes 4 times the screen density.
        tvLike.setCompoundDrawablePadding(DisplayUtil.dpToPx(getContext(), padding));
    }

    public void setOnLikeListener(View.OnClickListener listener) {
        tvLike.setOnClickListener(new ClickGuard(true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before the caller's listener runs, so it reflects the state
                // before this tap; only an unliked-to-liked tap plays the animation.
                if (!tvLike.isChecked()) {
                    //播放动画
                    SvgaLoader.load(svgaView, "like.svga");
                }
                listener.onClick(v);
            }
        }));
    }

    public void setText(String like) {
        tvLike.setText(like);
    }

    public void setTextColor(int textColor) {
        // Takes a color resource id and resolves it as a ColorStateList, so a selector can change
        // the color with the checked state.
        tvLike.setTextColor(ContextCompat.getColorStateList(getContext(), textColor));
    }

    public void setTextSize(int size) {
        // TextView treats this size as sp, so it scales with the user's font setting.
        tvLike.setTextSize(size);
    }
}
