/*
 * Plays an SVGA animation from an asset path in an SVGAImageView. A null or empty path is ignored;
 * otherwise the asset is parsed with a completion callback, and on success the view is made
 * visible and started. Parse errors are ignored, leaving the view unchanged.
 */
package com.common.app.svga;

import android.text.TextUtils;
import android.view.View;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SvgaLoader {
    public static void load(final SVGAImageView svgaImageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SVGAParser svgaParser = new SVGAParser(svgaImageView.getContext());
        svgaParser.decodeFromAssets(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                svgaImageView.setVisibility(View.VISIBLE);
                svgaImageView.setVideoItem(videoItem);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }
}
