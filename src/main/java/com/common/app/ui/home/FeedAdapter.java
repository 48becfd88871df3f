/*
 * Binds each Post to a feed row and turns taps on the row into network calls and screen launches.
 * FeedAdapter creates one PostViewHolder per row. Its setData sets every section's visibility from
 * the post's ad flag, owner, ptype and type, then attaches new listeners that capture that post.
 * The close and delete buttons hand the holder to MoreClickListener and DeleteClickListener, whose
 * popups call back into unlikePost and deletePost. Requests run on the io scheduler and deliver
 * results on the main thread, where a delete removes the post from the adapter and a like changes
 * the post's counters in place.
 */
package com.common.app.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.OrientationUtils;
import com.common.app.core.util.SpanBuilder;
import com.common.app.core.util.ToastUtils;
import com.common.app.format.CountFormatter;
import com.common.app.guard.ClickGuard;
import com.common.app.model.Pair;
import com.common.app.popup.PostNavigator;
import com.common.app.popup.PostShare;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UnLikeBody;
import com.common.app.network.response.Label;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.Media;
import com.common.app.network.response.Post;
import com.common.app.ui.base.BusinessNearPostActivity;
import com.common.app.ui.base.PublishBaseActivity;
import com.common.app.ui.base.PublishLureActivity;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.home.details.PostVideoDetailsActivity;
import com.common.app.ui.home.widget.LikeView;
import com.common.app.ui.svideo.VideoPlayerActivity;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FeedAdapter extends RecyclerArrayAdapter<Post> {

    /**
     * Read by each avatar tap at click time, so a change also affects rows that are already bound;
     * when false, avatars open nothing.
     */
    private boolean enableUserClick = true;
    /**
     * Called after the server confirms a delete and the post has been removed from this adapter;
     * when null, no one is told.
     */
    private Action deleteListener;

    public FeedAdapter(Context context) {
        super(context);
    }

    public void setEnableUserClick(boolean enable) {
        this.enableUserClick = enable;
    }

    public void setOnDeletePostListener(Action listener) {
        this.deleteListener = listener;
    }

    @Override
    public BaseViewHolder<Post> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout; viewType is ignored.
        return new PostViewHolder(parent);
    }

    /**
     * Holds one row's views and is reused for other posts as the list scrolls, so nothing set for
     * one post may be left in place for the next.
     */
    class PostViewHolder extends BaseViewHolder<Post>{

        private CircleImageView avatarView;
        private TextView nicknameText, timeText, contentText, commentCountText, deleteView, shareCountText;
        private LikeView likeView;
        private LinearLayout imageLayout;
        private View bottomActiveView;
        private ImageView videoImage, closeButton;
        private MaterialCardView videoView;
        private TextView imageCountText;
        private View adBottomView;
        private TextView adNameText, adButton, moreText, lureBaseText, navigateText;
        private View moreActivityView;
        // The post this row shows now; a like that comes back after a rebind checks it.
        private Post boundPost;

        /**
         * Looks up every child view once, so setData only has to update contents; all ids belong
         * to the item_dynamic layout inflated by the super call.
         */
        public PostViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_dynamic);
            videoView = $(R.id.video_view);
            videoImage = $(R.id.iv_video_image);
            imageLayout = $(R.id.ll_image_view);
            imageCountText = $(R.id.tv_image_num);
            closeButton = $(R.id.iv_close);
            avatarView = $(R.id.iv_face);
            nicknameText = $(R.id.tv_nickname);
            timeText = $(R.id.tv_time);
            contentText = $(R.id.tv_content);
            bottomActiveView = $(R.id.rl_bottom_active);
            likeView = $(R.id.likeView);
            likeView.setDrawablePadding(5);
            commentCountText = $(R.id.tv_comment_num);
            shareCountText = $(R.id.tv_share_num);
            adBottomView = $(R.id.rl_bottom_ad);
            adNameText = $(R.id.tv_ad_name);
            adButton = $(R.id.tv_ad_button);
            deleteView = $(R.id.tv_delete);
            moreActivityView = $(R.id.ll_more_activity);
            moreText = $(R.id.tv_more);
            lureBaseText = $(R.id.tv_lure_base);
            navigateText = $(R.id.tv_navigate);
        }

        //删除帖子
        final void deletePost(final Post post){
            // Runs after the user confirms in the dialog opened by DeleteClickListener. The
            // loading dialog is handed to BaseObserver along with the request, and nothing changes
            // locally until onSuccess.
            MessageDialog dialog = DialogFactory.createLoadingDialog(getContext());
            ApiClient.getInstance().getApiService()
                    .deletePost(post.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(getContext(), dialog, Object.class) {
                        @Override
                        public void onSuccess(Object result) {
                            // Removes the same Post object from the adapter's list, so the row
                            // disappears without reloading the feed, and only then notifies the
                            // delete listener.
                            FeedAdapter.this.remove(post);
                            if (deleteListener != null) {
                                deleteListener.perform();
                            }
                        }
                    });
        }

        //喜欢
        private void likePost(final Post post) {
            // Disables the like text while the request runs; onFinish turns it back on.
            likeView.getTvLike().setEnabled(false);
            LikeBody body = new LikeBody();
            body.type = 1;
            body.id = post.id;
            ApiClient.getInstance()
                    .getApiService()
                    .like(new PostData<>(body))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<LikeResult>(getContext(), LikeResult.class) {
                        @Override
                        public void onSuccess(LikeResult result) {
                            // The server's star value decides the direction, not the tap itself:
                            // star 1 means the post is now liked, so a count of 10 becomes 11, and
                            // any other value turns 10 into 9.
                            if (result.star == 1) {
                                post.star_count++;
                            } else {
                                post.star_count--;
                            }
                            // The Post is updated even if this row now shows another post, so the
                            // new count appears whenever that post is bound again.
                            post.star = result.star;
                            // The row may have been rebound to a different post while the request
                            // ran, and writing here would then show this post's like state on the
                            // wrong post.
                            if (boundPost != post) {
                                return;
                            }
                            likeView.setChecked(post.star == 1);
                            likeView.setText(CountFormatter.formatCount(post.star_count));
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Re-enables the like control that was disabled at the start of
                            // likePost; unlike onSuccess, this step does not check boundPost.
                            likeView.getTvLike().setEnabled(true);
                        }
                    });
        }

        //不喜欢
        final void unlikePost(final Post post, final Label label) {
            // Reports that the user does not want this post, with the reason picked in the popup
            // opened by MoreClickListener. The post stays in the adapter; on success the code only
            // sends an event and shows a toast.
            MessageDialog dialog = DialogFactory.createLoadingDialog(getContext());
            UnLikeBody body = new UnLikeBody();
            // Ads are sent with type 3 and other posts with type 1.
            body.type = post.isAd() ? 3 : 1;
            body.id = post.id;
            // The reason is the id of the Label the user picked.
            body.reason = label.id;
            ApiClient.getInstance()
                    .getApiService()
                    .forkLure(new PostData<>(body))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(getContext(), dialog, Object.class) {
                        @Override
                        public void onSuccess(Object result) {
                            // Sends a Pair named user_pull_black on the default EventBus; any
                            // reaction to it is left to the subscribers.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new Pair("user_pull_black"));
                            ToastUtils.show(getContext(), "提交成功");
                        }
                    });
        }


        /**
         * Runs on every bind, including when a reused row receives a different post, so each
         * branch below sets visibility both ways instead of relying on the previous post's state.
         */
        @Override
        public void setData(final Post post) {
            super.setData(post);
            // Recorded before any listener is attached, so likePost can tell whether a late reply
            // still belongs to this row.
            boundPost = post;

            ImageLoader.getInstance().display(getContext(), post.user.avatar, avatarView, ImageOptions.avatarOptions());
            nicknameText.setText(post.user.username);
            timeText.setText(post.last_time);
            // With a tag, the content becomes two colored spans, tag first with a leading # and a
            // trailing space: tag fishing and content hello give #fishing hello.
            if (TextUtils.isEmpty(post.tag)) {
                contentText.setText(post.content);
            } else {
                List<SpanBuilder.Segment> segments = new ArrayList<>();
                segments.add(new SpanBuilder.Segment("#" + post.tag + " ", "#3477FF"));
                segments.add(new SpanBuilder.Segment(post.content, "#FFFFFF"));
                contentText.setText(SpanBuilder.build(segments));
            }
            // The like state and counts come from the Post object, which likePost updates in
            // place.
            likeView.setChecked(post.star == 1);
            likeView.setText(CountFormatter.formatCount(post.star_count));
            commentCountText.setText(CountFormatter.formatCount(post.reply_count));
            shareCountText.setText(CountFormatter.formatCount(post.share_count));
            // The current user's own posts show the delete button and hide the close button; other
            // posts show the close button, which opens the unlike popup.
            if(UserManager.getInstance().isCurrentUser(post.user.user_no)){
                closeButton.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            }

            // Reset to hidden on each bind; it is shown again only for ptype 3 below.
            navigateText.setVisibility(View.GONE);
            // Type 2 posts show a video; every other type uses the image grid, which also hides
            // the video view.
            if(post.type == 2){
                //视频
                setVideo(post);
            } else {
                setImages(post.getImages(), post);
            }

            // Ads swap the like, comment and share bar for an ad bar that has the title and a
            // button.
            if(post.isAd()){
                adBottomView.setVisibility(View.VISIBLE);
                bottomActiveView.setVisibility(View.GONE);
                // The title is followed by three spaces and the ad label.
                adNameText.setText(String.format("%s   广告", post.title));
                adButton.setText(post.button);
                // Opens the ad's url in the web view; when the url is empty, the button does
                // nothing.
                adButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(post.url)){
                            ActivityLauncher.startActivity(getContext(), WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(post.title, post.url)));
                        }
                    }
                });
            } else {
                bottomActiveView.setVisibility(View.VISIBLE);
                adBottomView.setVisibility(View.GONE);
            }
            // ptype 3 posts show the extra activity links and hide both delete and close, which
            // overrides the ownership choice made above.
            if(post.ptype == 3) {
                moreActivityView.setVisibility(View.VISIBLE);
                navigateText.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startActivity(getContext(), BusinessNearPostActivity.createIntent(getContext()));
                    }
                });
                lureBaseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored merchant state picks the target: 0 only shows a
                        // pending-review toast, 1 opens the lure publish screen, and any other
                        // value opens the base publish screen.
                        String mstate = UserManager.getInstance().getString("user_merchant_state");
                        switch (mstate) {
                            case "0":
                                ToastUtils.show(getContext(), "已经申请入驻，等待审核");
                                return;
                            case "1":
                                ActivityLauncher.startActivity(getContext(), PublishLureActivity.createIntent(getContext()));
                                return;
                            default:
                                ActivityLauncher.startActivity(getContext(), PublishBaseActivity.createIntent(getContext()));
                                break;
                        }
                    }
                });
                navigateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostNavigator.show(getContext(), v, post);
                    }
                });
            } else {
                // Hides both extra views, so a row reused from a ptype 3 post does not keep
                // showing them.
                navigateText.setVisibility(View.GONE);
                moreActivityView.setVisibility(View.GONE);
            }
            // itemView is the row's root view. Tapping it opens ads in the web view when they have a url
            // and opens other posts in their detail screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post.isAd()){
                        if(!TextUtils.isEmpty(post.url)){
                            ActivityLauncher.startActivity(getContext(), WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(post.title, post.url)));
                        }
                    } else {
                        if(post.type == 2){
                            ActivityLauncher.startActivity(getContext(), PostVideoDetailsActivity.createIntent(getContext(), post.id, post.isAd() ? 3 : 1));
                        } else {
                            ActivityLauncher.startActivity(getContext(), PostImageDetailsActivity.createIntent(getContext(), post.id, post.isAd() ? 3 : 1));
                        }
                    }
                }
            });
            // Both listeners are rebuilt with this post on each bind, so a reused row acts on the
            // post it now shows.
            closeButton.setOnClickListener(new MoreClickListener(this, post));
            deleteView.setOnClickListener(new DeleteClickListener(this, post));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avatar taps on ads never open a profile, and enableUserClick is checked at
                    // tap time rather than at bind time.
                    if(enableUserClick && !post.isAd()) {
                        ActivityLauncher.startUserDetails(getContext(), post.user.user_no);
                    }
                }
            });
            // The request goes out for the post captured at bind time; boundPost guards the view
            // update if the row is reused in the meantime.
            likeView.setOnLikeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePost(post);
                }
            });
            shareCountText.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostShare.show(v, post);
                }
            }));
            // Tapping the comment count does the same as tapping the row: ads open their url, and
            // other posts open their video or image detail screen.
            commentCountText.setOnClickListener(new ClickGuard(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post.isAd()){
                        if(!TextUtils.isEmpty(post.url)){
                            ActivityLauncher.startActivity(getContext(), WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(post.title, post.url)));
                        }
                    } else {
                        if(post.type == 2){
                            ActivityLauncher.startActivity(getContext(), PostVideoDetailsActivity.createIntent(getContext(), post.id, post.isAd() ? 3 : 1));
                        } else {
                            ActivityLauncher.startActivity(getContext(), PostImageDetailsActivity.createIntent(getContext(), post.id, post.isAd() ? 3 : 1));
                        }
                    }
                }
            }));
        }

        /**
         * Shows up to three images in a grid that is built fresh on each bind; an empty list hides
         * the grid. The video view is hidden first because the row may last have shown a video.
         */
        void setImages(List<String> images, final Post post) {
            videoView.setVisibility(View.GONE);
            if (images.isEmpty()) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                ItemGridLayout<String> grid = new ImageListAdapter(PostViewHolder.this, imageLayout, post, images);
                grid.setDividerRes(R.drawable.shape_divider_h4_trans);
                // A single image sits in one column and the count badge stays hidden. Ads get item
                // height 1.7724868, the same value setVideo uses for landscape videos; other posts
                // get item height 1 and width 145.
                if (images.size() == 1) {
                    if(post.isAd()) {
                        grid.setColumnCount(1);
                        grid.setWrap(true);
                        grid.addItems(images);
                        grid.setItemHeight(1.7724868f);
                        imageCountText.setVisibility(View.GONE);
                    } else {
                        grid.setColumnCount(1);
                        grid.setWrap(true);
                        grid.setItemHeight(1f);
                        grid.setItemWidth(145f);
                        grid.addItems(images);
                        imageCountText.setVisibility(View.GONE);
                    }
                } else if (images.size() == 2) {
                    // Two images still use three columns of width 48, the same sizing as longer
                    // lists.
                    grid.setItemWidth(48f);
                    grid.setColumnCount(3);
                    grid.addItems(images);
                    imageCountText.setVisibility(View.GONE);
                } else {
                    grid.setItemWidth(48f);
                    grid.setColumnCount(3);
                    // Only the first three images go into the grid. When there are more, the badge
                    // shows the total count, not the number left out: five images display +5.
                    grid.addItems(images.subList(0, 3));
                    if(images.size() > 3){
                        imageCountText.setVisibility(View.VISIBLE);
                        imageCountText.setText(String.format("+%s", String.valueOf(images.size())));
                    } else {
                        imageCountText.setVisibility(View.GONE);
                    }
                }
                // Called once the column count, the sizes and the items have all been set.
                grid.refresh();
            }
        }

        /**
         * Shows a video cover in place of the image grid; a post whose trans_state is 0 shows no
         * video at all. Otherwise the first Media entry supplies the cover, the orientation and
         * the video opened on tap, so media must not be empty.
         */
        void setVideo(Post post) {
            imageLayout.setVisibility(View.GONE);
            imageCountText.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            if(post.trans_state == 0) {
                videoView.setVisibility(View.GONE);
            } else {
                Media media = post.media.get(0);
                ImageLoader.getInstance().display(getContext(), media.cover, videoImage, ImageOptions.defaultLoadingOptions());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                // Landscape videos take the width that DisplayUtil computes from 40 and one
                // column, with the height derived from it by the 1.7724868 ratio; portrait videos
                // use a fixed box of 230 by 300 dp.
                if (OrientationUtils.isLandscape(media.direction)) {
                    layoutParams.width = DisplayUtil.computeItemWidth(getContext(), 40f, 1);
                    layoutParams.height = DisplayUtil.scaleValue(layoutParams.width, 1.7724868f);
                } else {
                    layoutParams.width = DisplayUtil.dpToPx(getContext(), 230f);
                    layoutParams.height = DisplayUtil.dpToPx(getContext(), 300f);
                }
                videoView.setLayoutParams(layoutParams);
                // Only the cover image opens the player; tapping elsewhere in the row still opens
                // the detail screen.
                videoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startActivity(getContext(), VideoPlayerActivity.createIntent(getContext(), media.video));
                    }
                });
            }
        }
    }
}
