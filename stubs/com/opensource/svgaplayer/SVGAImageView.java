// Plain stand-in for com.opensource.svgaplayer.SVGAImageView (SVGAPlayer): it draws nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setVideoItem keeps nothing and startAnimation plays nothing in this stub, unlike SVGAPlayer,
     * which shows and animates the given item.
     */
    public void setVideoItem(SVGAVideoEntity videoItem) {
    }

    public void startAnimation() {
    }
}
