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
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed adapter for posts. Each row shows either a video or an image grid, and either an ad footer
 * or the like/comment/share bar; every bind resets both so recycled rows don't keep the previous
 * post's layout.
 */
public class PostAdapter2 extends com.jude.easyrecyclerview.b.e_2<Post> {

    /**
     * When false, tapping an avatar does nothing, so a screen can turn off jumping to user
     * details.
     */
    private boolean enableUserClick = true;
    /**
     * Called after a delete succeeds and the post has already been removed from the list.
     */
    private Action deleteListener;

    public PostAdapter2(Context context) {
        super(context);
    }

    public void setEnableUserClick(boolean enable) {
        this.enableUserClick = enable;
    }

    public void setOnDeletePostListener(Action listener) {
        this.deleteListener = listener;
    }

    @Override
    public com.jude.easyrecyclerview.b.a<Post> z(ViewGroup parent, int viewType) {
        return new PostViewHolder(parent);
    }

    /**
     * Binds one Post. Click listeners capture the bound post and are replaced on each bind, so a
     * recycled row never acts on an old post.
     */
    class PostViewHolder extends com.jude.easyrecyclerview.b.a<Post>{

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

        public PostViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_dynamic);
            videoView = M(R.id.video_view);
            videoImage = M(R.id.iv_video_image);
            imageLayout = M(R.id.ll_image_view);
            imageCountText = M(R.id.tv_image_num);
            closeButton = M(R.id.iv_close);
            avatarView = M(R.id.iv_face);
            nicknameText = M(R.id.tv_nickname);
            timeText = M(R.id.tv_time);
            contentText = M(io.rong.imkit.R.id.tv_content);
            bottomActiveView = M(R.id.rl_bottom_active);
            likeView = M(R.id.likeView);
            likeView.setDrawablePadding(5);
            commentCountText = M(R.id.tv_comment_num);
            shareCountText = M(R.id.tv_share_num);
            adBottomView = M(R.id.rl_bottom_ad);
            adNameText = M(R.id.tv_ad_name);
            adButton = M(R.id.tv_ad_button);
            deleteView = M(R.id.tv_delete);
            moreActivityView = M(R.id.ll_more_activity);
            moreText = M(R.id.tv_more);
            lureBaseText = M(R.id.tv_lure_base);
            navigateText = M(R.id.tv_navigate);
        }

        //删除帖子
        final void deletePost(final Post post){
            MessageDialog dialog = DialogFactory.createLoadingDialog(N());
            ApiClient.getInstance().getApiService()
                    .deletePost(post.id)
                    .subscribeOn(d.a.f0.a.b())
                    .observeOn(d.a.x.b.a.a())
                    .subscribe(new BaseObserver<Object>(N(), dialog, Object.class) {
                        @Override
                        public void onSuccess(Object result) {
                            PostAdapter2.this.T(post);
                            if (deleteListener != null) {
                                deleteListener.perform();
                            }
                        }
                    });
        }

        //喜欢
        private void likePost(final Post post) {
            // Disabled until onFinish so repeated taps can't send overlapping requests that would
            // push the count twice.
            likeView.getTvLike().setEnabled(false);
            LikeBody body = new LikeBody();
            body.type = 1;
            body.id = post.id;
            ApiClient.getInstance()
                    .getApiService()
                    .like(new PostData<>(body))
                    .subscribeOn(d.a.f0.a.b())
                    .observeOn(d.a.x.b.a.a())
                    .subscribe(new BaseObserver<LikeResult>(N(), LikeResult.class) {
                        @Override
                        public void onSuccess(LikeResult result) {
                            if (result.star == 1) {
                                post.star_count++;
                            } else {
                                post.star_count--;
                            }
                            post.star = result.star;
                            likeView.setChecked(post.star == 1);
                            likeView.setText(CountFormatter.format(post.star_count));
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            likeView.getTvLike().setEnabled(true);
                        }
                    });
        }

        //不喜欢
        final void unlikePost(final Post post, final Label label) {
            MessageDialog dialog = DialogFactory.createLoadingDialog(N());
            UnLikeBody body = new UnLikeBody();
            body.type = post.isAd() ? 3 : 1;
            body.id = post.id;
            body.reason = label.id;
            ApiClient.getInstance()
                    .getApiService()
                    .unlike(new PostData<>(body))
                    .subscribeOn(d.a.f0.a.b())
                    .observeOn(d.a.x.b.a.a())
                    .subscribe(new BaseObserver<Object>(N(), dialog, Object.class) {
                        @Override
                        public void onSuccess(Object result) {
                            // Posts a "user_pull_black" event on the bus so other listeners can
                            // react to the report.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new Pair("user_pull_black"));
                            ToastUtils.show(N(), "提交成功");
                        }
                    });
        }


        @Override
        public void R(final Post post) {
            super.R(post);

            ImageLoader.getInstance().display(N(), post.user.avatar, avatarView, ImageOptions.avatarOptions());
            nicknameText.setText(post.user.username);
            timeText.setText(post.last_time);
            // With a tag, the text becomes "#tag " in blue followed by the content in white.
            if (TextUtils.isEmpty(post.tag)) {
                contentText.setText(post.content);
            } else {
                List<SpanBuilder.Segment> segments = new ArrayList<>();
                segments.add(new SpanBuilder.Segment("#" + post.tag + " ", "#3477FF"));
                segments.add(new SpanBuilder.Segment(post.content, "#FFFFFF"));
                contentText.setText(SpanBuilder.build(segments));
            }
            likeView.setChecked(post.star == 1);
            likeView.setText(CountFormatter.format(post.star_count));
            commentCountText.setText(CountFormatter.format(post.reply_count));
            shareCountText.setText(CountFormatter.format(post.share_count));
            // The author gets a delete button; other users get the close button, which opens the
            // report popup.
            if(UserManager.getInstance().isCurrentUser(post.user.user_no)){
                closeButton.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            }

            // Hidden first so every path starts hidden; only ptype 3 shows it again.
            navigateText.setVisibility(View.GONE);
            if(post.type == 2){
                //视频
                setVideo(post);
            } else {
                setImages(post.getImages(), post);
            }

            if(post.isAd()){
                adBottomView.setVisibility(View.VISIBLE);
                bottomActiveView.setVisibility(View.GONE);
                // The three spaces set the gap before the ad marker in the name line.
                adNameText.setText(String.format("%s   广告", post.title));
                adButton.setText(post.button);
                adButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(post.url)){
                            ActivityLauncher.startActivity(N(), WebViewActivity.createIntent(N(), new WebViewActivity.WebData(post.title, post.url)));
                        }
                    }
                });
            } else {
                bottomActiveView.setVisibility(View.VISIBLE);
                adBottomView.setVisibility(View.GONE);
            }
            // ptype 3 rows show the business links and navigation but no delete or close.
            if(post.ptype == 3) {
                moreActivityView.setVisibility(View.VISIBLE);
                navigateText.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startActivity(N(), BusinessNearPostActivity.createIntent(N()));
                    }
                });
                lureBaseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mstate = UserManager.getInstance().getString("user_merchant_state");
                        // "0" means the application is under review and "1" means it was approved;
                        // any other value, including an unset state, goes to the base publish
                        // screen. A null here would throw in the switch.
                        switch (mstate) {
                            case "0":
                                ToastUtils.show(N(), "已经申请入驻，等待审核");
                                return;
                            case "1":
                                ActivityLauncher.startActivity(N(), PublishLureActivity.createIntent(N()));
                                return;
                            default:
                                ActivityLauncher.startActivity(N(), PublishBaseActivity.createIntent(N()));
                                break;
                        }
                    }
                });
                navigateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostNavigator.navigate(N(), v, post);
                    }
                });
            } else {
                navigateText.setVisibility(View.GONE);
                moreActivityView.setVisibility(View.GONE);
            }
            // b is the row's root view. Tapping it opens ads in the web view when they have a url
            // and opens other posts in their detail screen.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post.isAd()){
                        if(!TextUtils.isEmpty(post.url)){
                            ActivityLauncher.startActivity(N(), WebViewActivity.createIntent(N(), new WebViewActivity.WebData(post.title, post.url)));
                        }
                    } else {
                        // Inside this branch isAd() is false, so the type argument is always 1.
                        if(post.type == 2){
                            ActivityLauncher.startActivity(N(), PostVideoDetailsActivity.createIntent(N(), post.id, post.isAd() ? 3 : 1));
                        } else {
                            ActivityLauncher.startActivity(N(), PostImageDetailsActivity.createIntent(N(), post.id, post.isAd() ? 3 : 1));
                        }
                    }
                }
            });
            closeButton.setOnClickListener(new MoreClickListener(this, post));
            deleteView.setOnClickListener(new DeleteClickListener(this, post));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(enableUserClick && !post.isAd()) {
                        ActivityLauncher.startUserDetails(N(), post.user.user_no);
                    }
                }
            });
            likeView.setOnLikeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePost(post);
                }
            });
            // Share and comment go through ClickGuard so repeated taps don't start more than one
            // action.
            shareCountText.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostShare.share(v, post);
                }
            }));
            commentCountText.setOnClickListener(new ClickGuard(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post.isAd()){
                        if(!TextUtils.isEmpty(post.url)){
                            ActivityLauncher.startActivity(N(), WebViewActivity.createIntent(N(), new WebViewActivity.WebData(post.title, post.url)));
                        }
                    } else {
                        if(post.type == 2){
                            ActivityLauncher.startActivity(N(), PostVideoDetailsActivity.createIntent(N(), post.id, post.isAd() ? 3 : 1));
                        } else {
                            ActivityLauncher.startActivity(N(), PostImageDetailsActivity.createIntent(N(), post.id, post.isAd() ? 3 : 1));
                        }
                    }
                }
            }));
        }

        /**
         * One image: ads fill the width with a 1.7724868 height ratio, others are a fixed square
         * of width 145. Two or more images use three columns and show at most three.
         */
        void setImages(List<String> images, final Post post) {
            videoView.setVisibility(View.GONE);
            // An empty list hides the grid. A null list would throw here.
            if (images.isEmpty()) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                ItemGridLayout<String> grid = new ImageListAdapter(PostViewHolder.this, imageLayout, post, images);
                grid.setDividerRes(R.drawable.shape_divider_h4_trans);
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
                    grid.setItemWidth(48f);
                    grid.setColumnCount(3);
                    grid.addItems(images);
                    imageCountText.setVisibility(View.GONE);
                } else {
                    grid.setItemWidth(48f);
                    grid.setColumnCount(3);
                    grid.addItems(images.subList(0, 3));
                    if(images.size() > 3){
                        imageCountText.setVisibility(View.VISIBLE);
                        // The badge shows the total count, not the hidden count: with 5 images it
                        // reads "+5".
                        imageCountText.setText(String.format("+%s", String.valueOf(images.size())));
                    } else {
                        imageCountText.setVisibility(View.GONE);
                    }
                }
                grid.refresh();
            }
        }

        /**
         * A trans_state of 0 hides the video card. Otherwise the cover comes from the first media
         * entry, which must exist.
         */
        void setVideo(Post post) {
            imageLayout.setVisibility(View.GONE);
            imageCountText.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            if(post.trans_state == 0) {
                videoView.setVisibility(View.GONE);
            } else {
                Media media = post.media.get(0);
                ImageLoader.getInstance().display(N(), media.cover, videoImage, ImageOptions.defaultLoadingOptions());

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                // Landscape video fills the width minus 40 with a 1.7724868 height ratio. Portrait
                // video is a fixed 230x300 dp.
                if (OrientationUtils.isLandscape(media.direction)) {
                    layoutParams.width = DisplayUtil.computeItemWidth(N(), 40f, 1);
                    layoutParams.height = DisplayUtil.scaleValue(layoutParams.width, 1.7724868f);
                } else {
                    layoutParams.width = DisplayUtil.dpToPx(N(), 230f);
                    layoutParams.height = DisplayUtil.dpToPx(N(), 300f);
                }
                videoView.setLayoutParams(layoutParams);
                videoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startActivity(N(), VideoPlayerActivity.createIntent(N(), media.video));
                    }
                });
            }
        }
    }
}
