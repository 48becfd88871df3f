/*
 * Shows each comment as a row with the author's avatar, name, like state, text, time, attached
 * images and a nested list of replies. From a row the user can like the comment, reply to it, open
 * the author's profile or page in more replies. The adapter only creates row holders and passes on
 * the reply listener; each holder binds a Comment in setData. Reply pages the holder fetches are
 * stored on the Comment itself (page, isMore, replyComment), so a row rebound to the same comment
 * rebuilds its replies without a new request. Network results arrive on the main thread and are
 * checked against boundComment before they touch any views.
 */
package com.common.app.ui.home.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.app.api.ApiClient;
import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.CountFormatter;
import com.common.app.guard.ClickGuard;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Comment;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.ListResponse;
import com.common.app.ui.home.widget.LikeView;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CommentAdapter extends RecyclerArrayAdapter<Comment> {

    /**
     * Set by setOnClickReplyListener and may stay null, in which case reply taps do nothing. Reply
     * adapters get the value current at bind time, while the reply button reads it at click time.
     */
    private OnReplyClickListener replyClickListener;

    public CommentAdapter(Context context) {
        super(context);
    }

    public void setOnClickReplyListener(OnReplyClickListener listener) {
        replyClickListener = listener;
    }

    /**
     * Every view type gets the same holder, inflated from item_comment.
     */
    @Override
    public BaseViewHolder<Comment> OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CommentViewHolder(viewGroup);
    }

    //CommentViewHolder
    class CommentViewHolder extends BaseViewHolder<Comment> {

        private CircleImageView faceImage;
        private TextView nameText;
        private LikeView likeView;
        private TextView contentText;
        private TextView timeText;
        private TextView replyText;
        private TextView clickMoreText;
        private TextView loadMoreText;
        private LinearLayout replyLayout;
        /**
         * Created once per holder and refilled for whichever comment is bound, so it must be
         * cleared before new replies are added.
         */
        private CommentReplyAdapter replyAdapter;
        LinearLayout imageLayout;
        // The comment this row shows now; a reply that comes back after a rebind checks it.
        private Comment boundComment;

        /**
         * Views are looked up and the like view styled once per holder; everything that depends on
         * a comment is set in setData.
         */
        public CommentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);

            faceImage = $(R.id.iv_face);
            nameText = $(R.id.tv_name);
            timeText = $(R.id.tv_time);

            likeView = $(R.id.likeView);
            likeView.setDrawablePadding(2);
            likeView.setDrawables(0, R.drawable.selector_like_bg, 0, 0);
            likeView.setTextSize(10);
            likeView.setTextColor(R.color.selector_color_like_text);

            contentText = $(R.id.tv_content);

            replyText = $(R.id.tv_reply);

            clickMoreText = $(R.id.tv_click_more);
            replyLayout = $(R.id.ll_reply_view);
            replyAdapter = new CommentReplyAdapter(replyLayout);

            loadMoreText = $(R.id.tv_click_load_more);

            imageLayout = $(R.id.ll_image_view);
        }

        /**
         * Fetches the next page of up to ten replies, starting at comment.page, and appends it
         * both to the comment's stored replies and to the reply adapter. Both more buttons are
         * disabled while the request runs so repeated taps don't ask for the same page again;
         * onFinish turns them back on.
         */
        private void loadReplies(Comment comment) {
            clickMoreText.setEnabled(false);
            loadMoreText.setEnabled(false);

            // Captured so onSuccess can tell whether another request has already moved
            // comment.page on; e.g. two requests for page 2 where one has already set page to 3
            // makes the second response be dropped instead of adding the same replies twice.
            final int page = comment.page;
            final ListBody body = new ListBody(comment.page, 10);
            ApiClient.getInstance().getApiService().getComments(1, "", comment.id, body.getForm())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ListResponse<Comment>>(new TypeToken<ListResponse<Comment>>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(ListResponse<Comment> data) {
                            // A page another request already added, or a row that shows another
                            // comment by now, is left alone; that comment loads again when bound.
                            if (page != comment.page || boundComment != comment) {
                                return;
                            }
                            // Page 0 is the first load, so replies kept on the comment or left in
                            // the row from earlier are cleared to avoid showing them twice.
                            if (comment.page == 0) {
                                comment.clearReplyComment();
                                replyAdapter.clearItems();
                            }

                            // A short page means there are no more replies: 7 rows against a limit
                            // of 10 hides both buttons and sets isMore false. A full page of 10
                            // shows load more and sets isMore true, which setData uses to restore
                            // that button when the row is rebound.
                            if (data.rows.size() < body.limit) {
                                clickMoreText.setVisibility(View.GONE);
                                loadMoreText.setVisibility(View.GONE);
                                comment.isMore = false;
                            } else {
                                clickMoreText.setVisibility(View.GONE);
                                loadMoreText.setVisibility(View.VISIBLE);
                                comment.isMore = true;
                            }
                            comment.addAllReplyComment(data.rows);
                            // Advanced only after the rows are stored, so the next request asks
                            // for the following page and a dropped stale response never moves it.
                            comment.page++;
                            replyAdapter.addItems(data.rows);
                            // If nothing has been loaded at all, the reply area stays hidden.
                            replyLayout.setVisibility(replyAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                            replyAdapter.refresh();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            clickMoreText.setEnabled(true);
                            loadMoreText.setEnabled(true);
                        }
                    });
        }

        /**
         * Hides the image area for a null or empty list; otherwise builds a fresh grid over
         * imageLayout on each bind. The layout depends on the count: 1 image uses one column, 2 or
         * 4 images use two columns of width 88, so 4 images form two rows of two, and any other
         * count uses three columns of width 92.
         */
        void bindImages(List<String> list) {
            if (list == null || list.isEmpty()) {
                imageLayout.setVisibility(View.GONE);
                return;
            }
            imageLayout.setVisibility(View.VISIBLE);
            ItemGridLayout<String> itemGridLayout = new CommentImageListAdapter(this, imageLayout,list);
            switch (list.size()) {
                case 2:
                case 4:
                    itemGridLayout.setDividerRes(R.drawable.shape_divider_h4_trans);
                    itemGridLayout.setColumnCount(2);
                    itemGridLayout.setItemWidth(88);
                    break;

                case 1:
                    itemGridLayout.setColumnCount(1);
                    break;

                default:
                    itemGridLayout.setDividerRes(R.drawable.shape_divider_h4_trans);
                    itemGridLayout.setColumnCount(3);
                    itemGridLayout.setItemWidth(92);
                    break;
            }
            itemGridLayout.addItems(list);
            itemGridLayout.refresh();
        }


        /**
         * Sends a like request for this comment with type 1. The server's star value gives the new
         * state: 1 adds one to star_count and anything else takes one off. The like text is
         * disabled until the request finishes, so a double tap can't send two toggles.
         */
        void toggleLike(Comment comment) {
            likeView.getTvLike().setEnabled(false);

            LikeBody body = new LikeBody();
            body.type = 1;
            body.commit_id = comment.id;

            ApiClient.getInstance().getApiService().like(new PostData<>(body))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<LikeResult>(getContext(), LikeResult.class) {
                        @Override
                        public void onSuccess(LikeResult result) {
                            if (result.star == 1) {
                                comment.star_count++;
                            } else {
                                comment.star_count--;
                            }
                            // Count and state are written to the Comment even when the row now
                            // shows another comment, so the change appears when it is bound again;
                            // only the views are skipped.
                            comment.star = result.star;

                            if (boundComment != comment) {
                                return;
                            }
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


        /**
         * boundComment is set first so that callbacks still pending for the row's previous comment
         * see the mismatch and leave the views alone.
         */
        @Override
        public void setData(final Comment comment) {
            super.setData(comment);
            boundComment = comment;

            ImageLoader.getInstance().display(getContext(), comment.user.avatar, faceImage, ImageOptions.avatarOptions());
            nameText.setText(comment.user.username);
            likeView.setChecked(comment.star == 1);
            likeView.setText(CountFormatter.formatCount(comment.star_count));
            contentText.setText(comment.content);
            timeText.setText(comment.created_at);

            replyAdapter.setParentComment(comment);
            // The position is taken at bind time, whereas the reply button below reads
            // getDataPosition at click time.
            replyAdapter.setPosition(getDataPosition());
            replyAdapter.setOnClickReplyListener(replyClickListener);

            bindImages(comment.media);

            // There are three cases. With no replies everything reply-related is hidden. Replies
            // that are counted but not yet stored show the click more button and fetch the first
            // page right away. Replies already stored are redrawn from the comment, and load more
            // is restored from isMore, with no request.
            if (comment.reply_count > 0) {
                if (comment.replyComment == null || comment.replyComment.isEmpty()) {
                    clickMoreText.setVisibility(View.VISIBLE);
                    clickMoreText.setText(String.format("", comment.reply_count));
                    replyLayout.setVisibility(View.GONE);
                    loadReplies(comment);
                } else {
                    clickMoreText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(comment.isMore ? View.VISIBLE : View.GONE);
                    replyLayout.setVisibility(View.VISIBLE);
                    // Needed because the holder is reused and the reply adapter would otherwise
                    // keep the previous comment's replies.
                    replyAdapter.clearItems();
                    replyAdapter.addItems(comment.replyComment);
                    replyAdapter.refresh();
                }
            } else {
                replyLayout.setVisibility(View.GONE);
                clickMoreText.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind so they capture the current comment; a recycled
            // row never acts on the comment it showed before.
            clickMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReplies(comment);
                }
            });


            loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReplies(comment);
                }
            });

            // Reports the comment together with its current data position to the adapter's
            // listener.
            replyText.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyClickListener != null) {
                        replyClickListener.onReplyClick(comment, getDataPosition());
                    }
                }
            }));

            likeView.setOnLikeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(comment);
                }
            });

            faceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's profile, keyed by user_no.
                    ActivityLauncher.startUserDetails(getContext(), comment.user.user_no);
                }
            });

        }
    }

}
