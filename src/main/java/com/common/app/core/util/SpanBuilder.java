/*
 * Builds one SpannableStringBuilder from a list of Segment values in order, marking each appended
 * piece with an ImageSpan or a colour span over exactly the characters it added.
 */
package com.common.app.core.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.common.app.core.base.BaseApplication;

import java.util.List;

/**
 * Joins text segments, each in its own colour, and drawable icons into one styled text.
 */
public class SpanBuilder {

    public static class Segment {
        final String text;
        final String color;
        final int drawableRes;

        public Segment(String text, String color) {
            this.text = text;
            this.color = color;
            this.drawableRes = 0;
        }

        /**
         * An icon segment adds one space for the ImageSpan to draw over, since a span needs at
         * least one character to cover.
         */
        public Segment(int drawableRes) {
            this.text = " ";
            this.color = null;
            this.drawableRes = drawableRes;
        }
    }

    public static SpannableStringBuilder build(List<Segment> segments) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Segment segment : segments) {
            int start = builder.length();
            builder.append(segment.text == null ? "" : segment.text);
            // An icon wins over colour; a text segment with a null or empty colour is appended
            // unstyled, and any other colour string goes to Color.parseColor, which throws on
            // values it can't read, e.g. it accepts "#FF0000".
            if (segment.drawableRes != 0) {
                builder.setSpan(new ImageSpan(BaseApplication.getInstance(), segment.drawableRes),
                        start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!TextUtils.isEmpty(segment.color)) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(segment.color)),
                        start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
