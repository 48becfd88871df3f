/*
 * Fills a horizontal LinearLayout with one circular 24dp avatar per visiting user, each with a 4dp
 * right margin. setData rebuilds the whole row on every call.
 */
package com.common.app.ui.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.network.response.UserData;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Avatars of the users who have been to this spot, in one row
 */
public class UserAvatarView extends LinearLayout {

    public UserAvatarView(Context context) {
        this(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<UserData> visits) {
        // Old avatars are removed first, so a second call replaces the row instead of appending to
        // it. A null list leaves the row empty.
        removeAllViews();
        if (visits == null) {
            return;
        }
        // The size is computed once and shared by every avatar in the loop.
        int size = DisplayUtil.dpToPx(getContext(), 24f);
        // An empty list adds nothing, so the row stays empty after removeAllViews.
        for (UserData user : visits) {
            CircleImageView avatarView = new CircleImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = DisplayUtil.dpToPx(getContext(), 4f);
            addView(avatarView, params);
            // Each user's avatar field is the image source, loaded with the avatar options.
            ImageLoader.getInstance().display(getContext(), user.avatar, avatarView, ImageOptions.avatarOptions());
        }
    }
}
