/*
 * Renders the replies under one comment as rows of a LinearLayout-backed ItemGridLayout, with each
 * row built by CommentReplyHolder. The owner sets the parent comment, the position and the reply
 * listener on the adapter, and every row reads these shared fields when it is bound or tapped.
 * Binding fills in the avatar, name, time, like state and content. When a reply targets someone
 * other than the parent comment, the content is prefixed with the replied-to user's name, and any
 * attached images are laid out in a grid. A like tap posts a like request and writes the returned
 * state back into the same Comment object, so later rebinds show it.
 */
package com.common.app.ui.home.details;

import com.orhanobut.logger.Logger;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.app.api.ApiClient;
import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.SpanBuilder;
import com.common.app.format.CountFormatter;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Comment;
import com.common.app.network.response.LikeResult;
import com.common.app.ui.home.widget.LikeView;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommentReplyAdapter extends ItemGridLayout<Comment> {
    /**
     * Called by the reply button of any row; rows skip the call while it is null.
     */
    private OnReplyClickListener replyListener;
    /**
     * Each reply's at field is compared with this comment's id in bind to decide on the reply
     * prefix; while this is null, every row shows plain content.
     */
    private Comment parentComment;
    /**
     * There is one value for the whole adapter, so every row reports the same position to
     * onReplyClick whatever its own index.
     */
    private int position;

    protected CommentReplyAdapter(LinearLayout linearLayout) {
        super(linearLayout);
    }

    @Override
    public ItemHolder<Comment> createItemHolder(ViewGroup parent) {
        return new CommentReplyHolder(parent);
    }

    public void setOnClickReplyListener(OnReplyClickListener l) {
        this.replyListener = l;
    }

    public void setParentComment(Comment comment) {
        this.parentComment = comment;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    class CommentReplyHolder extends ItemHolder<Comment> {
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView replyView;
        private LikeView likeView;

        LinearLayout imageContainer;

        public CommentReplyHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment_reply);
            avatarView = findView(R.id.iv_face);
            nameView = findView(R.id.tv_name);
            timeView = findView(R.id.tv_time);
            likeView = findView(R.id.likeView);

            likeView.setDrawablePadding(2);
            likeView.setDrawables(0, R.drawable.selector_like_bg, 0, 0);
            likeView.setTextSize(10);
            likeView.setTextColor(R.color.selector_color_like_text);
            contentView = findView(R.id.tv_content);
            replyView = findView(R.id.tv_reply);
            imageContainer = findView(R.id.ll_image_view);
        }

        /**
         * Null or empty media hides the container. Otherwise a fresh ReplyImageListAdapter is
         * built over the container on every bind, and the column count comes from the image count:
         * 1 image gives one column, 2 or 4 give a two-column grid of item width 118 (4 becomes 2
         * by 2), and 3 or 5 and more give three columns of item width 122. The two multi-column
         * cases use the same divider.
         */
        void bindImages(ArrayList<String> arrayList) {
            if (arrayList == null || arrayList.isEmpty()) {
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);

                ItemGridLayout<String> layout = new ReplyImageListAdapter(this, imageContainer, arrayList);
                int size = arrayList.size();
                switch (size) {
                    case 1:
                        layout.setColumnCount(1);
                        break;
                    case 2:
                    case 4:
                        layout.setDividerRes(R.drawable.shape_divider_h4_trans);
                        layout.setColumnCount(2);
                        layout.setItemWidth(118);
                        break;
                    default:
                        layout.setDividerRes(R.drawable.shape_divider_h4_trans);
                        layout.setColumnCount(3);
                        layout.setItemWidth(122);
                        break;
                }
                layout.addItems(arrayList);
                layout.refresh();
            }
        }

        void like(Comment comment) {
            // The like text stays disabled until onFinish enables it again, so repeated taps
            // cannot send overlapping like requests for this reply.
            likeView.getTvLike().setEnabled(false);
            LikeBody likeBody = new LikeBody();
            likeBody.type = 1;
            likeBody.commit_id = comment.id;

            ApiClient.getInstance().getApiService()
                    .like(new PostData<>(likeBody))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<LikeResult>(context, LikeResult.class) {
                        @Override
                        public void onSuccess(LikeResult result) {
                            int star = result.star;
                            // The server's star decides the direction: 1 adds one to the stored
                            // count and anything else takes one away. For example, star_count 5
                            // with star 1 becomes 6 and the view is checked.
                            if (star == 1) {
                                comment.star_count = comment.star_count + 1;
                            } else {
                                comment.star_count = comment.star_count - 1;
                            }
                            comment.star = star;
                            likeView.setChecked(comment.star == 1);
                            likeView.setText(CountFormatter.formatCount(comment.star_count));
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            likeView.getTvLike().setEnabled(true);
                        }
                    });
        }

        @Override
        public void bind(Comment comment) {
            super.bind(comment);
            ImageLoader.getInstance().display(context, comment.user.avatar, avatarView, ImageOptions.avatarOptions());
            nameView.setText(comment.user.username);
            likeView.setChecked(comment.star == 1);
            likeView.setText(CountFormatter.formatCount(comment.star_count));
            timeView.setText(comment.created_at);

            // The prefix appears only when the reply targets a comment other than the parent and
            // the target user is known. TextUtils.equals treats two null ids as equal, which also
            // gives plain content.
            if (parentComment != null
                    && !TextUtils.equals(parentComment.id, comment.at)
                    && comment.at_user != null) {
                Logger.d("comment reply:" + parentComment.id + "|" + comment.at);
                List<SpanBuilder.Segment> spans = new ArrayList<>();
                spans.add(new SpanBuilder.Segment("回复", "#FFFFFF"));
                spans.add(new SpanBuilder.Segment(comment.at_user.username, "#4F5272"));
                spans.add(new SpanBuilder.Segment("：" + comment.content, "#FFFFFF"));
                contentView.setText(SpanBuilder.build(spans));
            } else {
                contentView.setText(comment.content);
            }

            bindImages(comment.media);

            // Listeners are replaced on every bind, so each closure uses the comment from the
            // latest bind.
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onReplyClick(comment, CommentReplyAdapter.this.position);
                    }
                }
            });
            likeView.setOnLikeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(comment);
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of the reply's author by user_no.
                    ActivityLauncher.startUserDetails(context, comment.user.user_no);
                }
            });
        }


    }
}
