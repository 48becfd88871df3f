/*
 * Shows one video post with its comment list and lets the viewer follow the author, like, share,
 * comment, reply, block or report. onCreate reads the post id and type from the launching intent
 * and then starts the post request and the first comment page request. A successful post reply is
 * stored in the post field and drawn through HeaderViewHolder. Comment pages are added to the
 * adapter as the list scrolls, driven by pageIndex and optionFlag, which the load-more and
 * swipe-refresh callbacks share with loadComments. Comments written on CommentActivity come back
 * through onActivityResult under request code 1000.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.player.IPlayer;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.NavigationBarUtils;
import com.common.app.core.util.OrientationUtils;
import com.common.app.core.util.SpanBuilder;
import com.common.app.core.util.ToastUtils;
import com.common.app.format.CountFormatter;
import com.common.app.guard.ClickGuard;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.BlackResult;
import com.common.app.network.response.Comment;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.Media;
import com.common.app.network.response.Post;
import com.common.app.popup.MoreMenuPopup;
import com.common.app.popup.PostShare;
import com.common.app.ui.home.report.ReportActivity;
import com.common.app.ui.home.widget.CommentView;
import com.common.app.ui.svideo.AliVideoController;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频帖子详情页
 */
public class PostVideoDetailsActivity extends BaseActivity {

    /**
     * Type code sent with postId on every post, like, comment and report call; -1 when the
     * launching intent did not carry it.
     */
    private int postType;
    private String postId;
    private CommentAdapter adapter;
    private HeaderViewHolder header;
    /**
     * Last post from loadPost; null until the first success, and the follow, like and block
     * actions return early while it is null.
     */
    private Post post;

    /**
     * The two extra keys must match the ones onCreate reads; changing only one side leaves postId
     * null or postType at -1.
     */
    public static Intent createIntent(Context context, String postId, int type) {
        return new Intent(context, PostVideoDetailsActivity.class)
                .putExtra("intent_data_key", postId)
                .putExtra("intent_data_key_two", type);
    }

    /**
     * Sends one follow request for the author and copies the server's followed value (1 meaning
     * followed) into the post and the header, so the same call works for both follow and unfollow.
     */
    private void toggleFollow() {
        if (post == null) return;
        MessageDialog loadingDialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService().follow(new PostData<>(new UserBody(post.user.user_no)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LureUser>(this, loadingDialog, LureUser.class) {
                    @Override
                    public void onSuccess(LureUser user) {
                        post.followed = user.followed;
                        header.setFollowed(post.followed == 1);
                    }
                });
    }

    /**
     * The post's like count is adjusted here from the reply instead of being reloaded: with
     * star_count 5, a reply with star 1 gives 6 and a reply with star 0 gives 4.
     */
    private void likePost(View view) {
        if (post == null) return;

        // Disabling the tapped view blocks a second like request while this one is in flight;
        // onFinish turns it back on.
        view.setEnabled(false);
        LikeBody body = new LikeBody();
        body.type = postType;
        body.id = postId;
        ApiClient.getInstance().getApiService().like(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LikeResult>(this, LikeResult.class) {
                    @Override
                    public void onSuccess(LikeResult result) {
                        if (result.star == 1) {
                            post.star_count++;
                        } else {
                            post.star_count--;
                        }
                        post.star = result.star;
                        header.commentView.setLiked(post.star == 1);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * A reply with blocked 1 shows a toast, posts the "user_pull_black" event on the default
     * EventBus and closes this screen; any other value only shows a toast.
     */
    private void blockUser() {
        if (post == null) return;
        MessageDialog loadingDialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService().block(new PostData<>(new UserBody(post.user.user_no)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BlackResult>(this, loadingDialog, BlackResult.class) {
                    @Override
                    public void onSuccess(BlackResult result) {
                        if (result.blocked == 1) {
                            ToastUtils.show(self(), "已屏蔽");
                            EventBus.getDefault().post(new Pair("user_pull_black"));
                            finish();
                        } else {
                            ToastUtils.show(self(), "取消屏蔽");
                        }
                    }
                });
    }

    /**
     * Requests page pageIndex for this post; the reply either replaces the list (page 0) or is
     * appended, and an empty page stops further paging.
     */
    private void loadComments() {
        // Snapshot of the page this request asked for, compared in onSuccess against the live
        // pageIndex.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService().getComments(postType, postId, "", new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Comment>>(new TypeToken<ListResponse<Comment>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(ListResponse<Comment> response) {
                        // A reply for a page other than the current one (a load-more that a refresh
                        // has overtaken) is dropped, so it neither clears nor adds to the list.
                        if (page != PostVideoDetailsActivity.this.pageIndex) return;
                        // Page 0 clears the list first so a refresh replaces the comments instead
                        // of appending duplicates.
                        if (PostVideoDetailsActivity.this.pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // An empty page ends paging: the load-more callback stops asking until a
                        // refresh sets optionFlag again.
                        optionFlag = !response.rows.isEmpty();
                        if (!optionFlag) adapter.stopMore();
                    }
                });
    }

    /**
     * On error the loading view switches to its error state; on success it is hidden and the reply
     * decides whether the header is drawn or the screen closes.
     */
    private void loadPost() {
        ApiClient.getInstance().getApiService().getLureDetail(postType, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(Post.class) {
                    @Override
                    public void onError(int errorCode, String errorMsg, Post data) {
                        super.onError(errorCode, errorMsg, data);
                        header.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(Post post) {
                        header.loadingView.hideAll();
                        // The field is assigned before the check below, so a reply without a user
                        // is still stored before finish() runs.
                        PostVideoDetailsActivity.this.post = post;
                        // A post with no user counts as missing because bindPost reads post.user
                        // for the avatar, name and follow state.
                        if (PostVideoDetailsActivity.this.post != null && PostVideoDetailsActivity.this.post.user != null) {
                            header.bindPost(PostVideoDetailsActivity.this.post);
                        } else {
                            ToastUtils.show(self(), "帖子不存在");
                            finish();
                        }
                    }
                });
    }

    /**
     * Handles only request 1000 with RESULT_OK. A position of -1 means a top-level comment, which
     * is inserted at index 0 and scrolled into view. Any other position is the adapter index of
     * the parent comment: with reply_count 2 at position 3, the count becomes 3, the reply is put
     * first in its reply list and row 3 is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Comment comment = data.getParcelableExtra("result_intent_data");
            // -1 is both the default and the value sent when a new top-level comment was started.
            int position = data.getIntExtra("result_intent_data_two", -1);
            if (comment != null) {
                if (position == -1) {
                    adapter.insert(comment, 0);
                    header.recyclerView.scrollToPosition(0);
                } else {
                    // Position is the adapter index handed to CommentActivity when the reply was
                    // started.
                    Comment parent = adapter.getItem(position);
                    parent.reply_count++;
                    parent.addReplyComment(0, comment);
                    adapter.update(parent, position);
                }
            }
        }
    }

    /**
     * Order matters: the content view is set before HeaderViewHolder looks up its views, and the
     * adapter is attached before any comment reply can arrive. The post and comment requests start
     * last, after every listener is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtils.apply(this);
        setContentView(R.layout.activity_dynamic_video_details);
        // The holder's constructor calls findView, so it has to run after setContentView.
        header = new HeaderViewHolder(this);
        postId = getIntent().getStringExtra("intent_data_key");
        postType = getIntent().getIntExtra("intent_data_key_two", -1);
        adapter = new CommentAdapter(this);
        header.recyclerView.setAdapter(adapter);
        header.followView.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow();
            }
        }));
        header.commentView.setOnClickCommentListener(new CommentView.OnCommentClickListener() {
            @Override
            public void onCommentClick() {
                // Passing a null comment and position -1 makes onActivityResult treat the result
                // as a new top-level comment.
                ActivityLauncher.startActivityForResult(self(), CommentActivity.createIntent(
                        self(),
                        postType,
                        postId,
                        null,
                        -1
                ), 1000);
            }
        });
        header.commentView.setOnClickLikeListener(new CommentView.OnLikeClickListener() {
            @Override
            public void onLikeClick(View view) {
                likePost(view);
            }
        });
        header.commentView.setOnClickShareListener(new CommentView.OnShareClickListener() {
            @Override
            public void onShareClick() {
                PostShare.show(header.commentView, post);
            }
        });
        // Called when the list scrolls to its end; pageIndex only moves forward while the last page
        // held rows.
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (optionFlag) {
                    pageIndex++;
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // Replying requires a login and a complete profile. When both hold, CommentActivity opens
        // with the parent comment and its adapter position, and an empty post id.
        adapter.setOnClickReplyListener(new OnReplyClickListener() {
            @Override
            public void onReplyClick(Comment comment, int position) {
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isProfileIncomplete()) {
                        ActivityLauncher.startEditUserInfo(self());
                    } else {
                        ActivityLauncher.startActivityForResult(self(), CommentActivity.createIntent(
                                self(),
                                postType,
                                "",
                                comment,
                                position
                        ), 1000);
                    }
                } else {
                    ActivityLauncher.startLogin(self());
                }
            }
        });
        // Reloads the post and restarts comments from page 0.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPost();
                // Resetting before loadComments matters because loadComments reads pageIndex both
                // for the request and for its snapshot. Any load-more reply still in flight then
                // no longer matches and is dropped.
                pageIndex = 0;
                loadComments();
            }
        });
        loadPost();
        loadComments();
    }

    /**
     * Releases the video player held by the header.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        header.videoController.release();
    }

    /**
     * Inner class, so its listeners can call the activity's blockUser and self() and read postType
     * and postId directly. It holds every view of the details layout besides the adapter.
     */
    private class HeaderViewHolder extends ToolbarHelper {
        private LoadingView loadingView;
        private SurfaceView surfaceView;
        private AliVideoController videoController;
        private RecyclerView recyclerView;
        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView timeView;
        private AppCompatCheckedTextView followView;
        private CommentView commentView;
        private TextView contentView;
        private TextView commentCountView;
        /**
         * Field initialisers run after super(activity) returns, so createSideText can be used
         * here. The button exists before the constructor body adds it to the toolbar.
         */
        private TextView moreButton = createSideText(R.drawable.fishing_location_more);
        private View topVideoLayout;

        protected HeaderViewHolder(Activity activity) {
            super(activity);
            // Both menu actions need a logged-in user; otherwise they open the login screen
            // instead.
            addEndViewClickable(moreButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreMenuPopup moreMenuPopup = new MoreMenuPopup(activity);
                    moreMenuPopup.setOnClickMoreListener(new MoreMenuPopup.MoreMenuListener() {
                        @Override
                        public void onBlackClick() {
                            if (UserManager.getInstance().isLoggedIn()) {
                                blockUser();
                            } else {
                                ActivityLauncher.startLogin(self());
                            }
                        }

                        @Override
                        public void onReportClick() {
                            if (UserManager.getInstance().isLoggedIn()) {
                                ActivityLauncher.startActivity(self(), ReportActivity.createIntent(self(),
                                        postType, postId));
                            } else {
                                ActivityLauncher.startLogin(self());
                            }
                        }
                    });
                    moreMenuPopup.showAtLeft(v);
                }
            });
            recyclerView = findView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            topVideoLayout = findView(R.id.fl_top_video);
            surfaceView = findView(R.id.surfaceView_play);
            videoController = findView(R.id.aliVideoPlayer);
            videoController.setSurfaceView(surfaceView);
            avatarView = findView(R.id.iv_face);
            nicknameView = findView(R.id.tv_nickname);
            timeView = findView(R.id.tv_time);
            followView = findView(R.id.tv_follow);
            commentCountView = findView(R.id.tv_comment_num);
            contentView = findView(R.id.tv_content);
            commentView = findView(R.id.commentView);
            loadingView = findView(R.id.loadingView);
        }

        /**
         * A trans_state of 0 hides the video area. Any other value shows it for the first media
         * item, so media must then hold at least one entry. A vertical video gets a 211dp area
         * with aspect fill; any other direction gets 299dp with aspect fit, and playback does not
         * loop.
         */
        void bindVideo(Post post) {
            if (post.trans_state == 0) {
                topVideoLayout.setVisibility(View.GONE);
            } else {
                topVideoLayout.setVisibility(View.VISIBLE);
                Media media = post.media.get(0);
                // The cast relies on the video area's parent in the layout being a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topVideoLayout.getLayoutParams();
                if (OrientationUtils.isVertical(media.direction)) {
                    layoutParams.height = DisplayUtil.dpToPx(self(), 211);
                    videoController.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
                } else {
                    layoutParams.height = DisplayUtil.dpToPx(self(), 299);
                    videoController.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
                }
                topVideoLayout.setLayoutParams(layoutParams);
                videoController.setLoop(false);
                videoController.setVideoUrl(media.video);
            }
        }

        /**
         * The more button and the follow view are hidden when the author is the current user,
         * because following or blocking oneself has no use. With a tag, the text is built from two
         * colored spans: tag "bass" and content "caught one" show as "#bass caught one", with the
         * "#bass " part in blue.
         */
        void bindPost(final Post post) {
            moreButton.setVisibility(UserManager.getInstance().isCurrentUser(post.user.user_no) ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().display(activity, post.user.avatar, avatarView, ImageOptions.avatarOptions());
            nicknameView.setText(post.user.username);
            timeView.setText(post.last_time);
            commentCountView.setText(CountFormatter.formatCount(post.reply_count));
            if (TextUtils.isEmpty(post.tag)) {
                contentView.setText(post.content);
            } else {
                List<SpanBuilder.Segment> spanList = new ArrayList<>();
                spanList.add(new SpanBuilder.Segment("#" + post.tag + " ", "#3477FF")); // 话题
                spanList.add(new SpanBuilder.Segment(post.content, "#FFFFFF")); // 内容
                contentView.setText(SpanBuilder.build(spanList));
            }

            followView.setVisibility(UserManager.getInstance().isCurrentUser(post.user.user_no) ? View.GONE : View
                    .VISIBLE);
            // A followed value of 1 means the viewer already follows the author; any other value
            // shows the follow label.
            setFollowed(post.followed == 1);

            commentView.setLiked(post.star == 1);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the post passed to this call, so a later refresh sets
                    // a new listener for the new post.
                    ActivityLauncher.startUserDetails(activity, post.user.user_no);
                }
            });
            bindVideo(post);
        }

        /**
         * Keeps the checked state and the label in step; both bindPost and toggleFollow go through
         * here.
         */
        void setFollowed(boolean followed) {
            followView.setChecked(followed);
            followView.setText(followed ? "已关注" : "关注");
        }
    }
}
