/*
 * A bar of reply text, comment icon, share icon and like button that reports taps to listeners set
 * by the host. The reply text and the comment icon both run the same gate: a logged-out user is
 * sent to login, and a logged-in user with an incomplete profile is sent to edit the profile. Only
 * a user who passes both checks reaches the comment listener. Share uses the same gate before its
 * own listener. Like taps skip the gate and go straight to the like listener through LikeView. Any
 * listener may be unset, and then its taps do nothing.
 */
package com.common.app.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.core.util.ActivityLauncher;
import com.common.app.common.widget.BaseCustomView;
import com.common.app.api.session.UserManager;
import com.sckj.woailure.R;

public class CommentView extends BaseCustomView {

    private TextView replyView;
    private ImageView commentView;
    private ImageView shareView;
    private LikeView likeView;
    /**
     * The three listeners are read when a tap happens, so they can be set or replaced at any time
     * after construction.
     */
    private OnCommentClickListener commentListener;
    private OnLikeClickListener likeListener;
    private OnShareClickListener shareListener;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so every construction path reaches the same parent
     * setup.
     */
    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initAttrs(AttributeSet attrs) {
        // Inflates view_comment directly into this view; every child lookup below depends on ids
        // in that layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comment, this);
        replyView = view.findViewById(R.id.tv_reply);
        likeView = view.findViewById(R.id.likeView);
        commentView = view.findViewById(R.id.iv_comment);
        shareView = view.findViewById(R.id.iv_share);
        // The reply text and the comment icon raise the same onCommentClick, so the host cannot
        // tell which one was tapped.
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    // Checked before the listener and returns early, so a user with an incomplete
                    // profile never reaches the comment listener.
                    if (UserManager.getInstance().isProfileIncomplete()) {
                        ActivityLauncher.startEditUserInfo(v.getContext());
                        return;
                    }
                    if (commentListener != null) {
                        commentListener.onCommentClick();
                    }
                } else {
                    ActivityLauncher.startLogin(v.getContext());
                }
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isProfileIncomplete()) {
                        ActivityLauncher.startEditUserInfo(v.getContext());
                        return;
                    }
                    if (commentListener != null) {
                        commentListener.onCommentClick();
                    }
                } else {
                    ActivityLauncher.startLogin(v.getContext());
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isProfileIncomplete()) {
                        ActivityLauncher.startEditUserInfo(v.getContext());
                        return;
                    }
                    if (shareListener != null) {
                        shareListener.onShareClick();
                    }
                } else {
                    ActivityLauncher.startLogin(v.getContext());
                }
            }
        });
        // Registered through LikeView, which plays its animation before this runs; the view passed
        // on is LikeView's inner text view.
        likeView.setOnLikeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeListener != null) {
                    likeListener.onLikeClick(v);
                }
            }
        });
    }

    /**
     * Only changes the checked state; the like animation is played solely on a tap in LikeView.
     */
    public void setLiked(boolean isLiked) {
        likeView.setChecked(isLiked);
    }

    public void setOnClickCommentListener(OnCommentClickListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setOnClickLikeListener(OnLikeClickListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnClickShareListener(OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public interface OnCommentClickListener {
        void onCommentClick();
    }

    public interface OnLikeClickListener {
        void onLikeClick(View view);
    }

    public interface OnShareClickListener {
        void onShareClick();
    }
}
