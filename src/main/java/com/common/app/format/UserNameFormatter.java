/*
 * Builds a styled user name as a span: the name and a trailing space in the given color, then an
 * optional gender icon and a VIP icon, joined by SpanBuilder.build.
 */
package com.common.app.format;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.common.app.core.util.SpanBuilder;
import com.sckj.woailure.R;

import java.util.ArrayList;
import java.util.List;

public class UserNameFormatter {
    public static SpannableStringBuilder buildUserName(String name, String color, String gender, boolean vip) {
        List<SpanBuilder.Segment> segments = new ArrayList<>();
        segments.add(new SpanBuilder.Segment(name + " ", color));
        // Gender icons are only considered for a non-empty gender.
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("")) {
                segments.add(new SpanBuilder.Segment(R.drawable.male_icon));
            } else if (gender.equals("")) {
                segments.add(new SpanBuilder.Segment(R.drawable.female_icon));
            }
        }
        if (vip) {
            segments.add(new SpanBuilder.Segment(R.drawable.vip_icon));
        }
        return SpanBuilder.build(segments);
    }

    public static SpannableStringBuilder buildUserNameWithVip(String name, String gender, boolean vip) {
        // Chooses the text color from the VIP flag and delegates.
        return buildUserName(name, vip ? "" : "", gender, vip);
    }
}
