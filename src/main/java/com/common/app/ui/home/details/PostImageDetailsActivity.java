/*
 * Loads a post and its comments by the id and type from the extras, once in onCreate and again on
 * each swipe refresh. The header holder binds the author, content, follow and like state and the
 * image grid, and the comment adapter pages comments using pageIndex and optionFlag held by the
 * activity. New comments and replies both go through CommentActivity with request code 1000; its
 * result is either inserted at the top of the list or merged into the replied comment. Follow,
 * like and block each post to the server and change local state only from the response.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.SpanBuilder;
import com.common.app.core.util.ToastUtils;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.guard.ClickGuard;
import com.common.app.model.Pair;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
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
import com.common.app.network.response.Post;
import com.common.app.popup.MoreMenuPopup;
import com.common.app.popup.PostShare;
import com.common.app.format.CountFormatter;
import com.common.app.ui.home.report.ReportActivity;
import com.common.app.ui.home.widget.CommentView;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖详情
 * Post detail page: a header with the author, text and images, above a paged comment list. It
 * handles like, follow, block and report.
 */
public class PostImageDetailsActivity extends BaseActivity {

    /**
     * Owns every view on the page, the comment list and loading view included; built first in
     * onCreate because later steps reach the views through it.
     */
    private PostHeaderHolder header;
    private CommentAdapter adapter;
    private String postId;
    private int postType;
    /**
     * Last loaded post; null until loadPost succeeds, and follow, like and block return early
     * while it is null.
     */
    private Post post;

    /**
     * Type is read back with -1 as its default when absent.
     */
    public static Intent createIntent(Context context, String id, int type) {
        return new Intent(context, PostImageDetailsActivity.class)
                .putExtra("intent_data_key", id)
                .putExtra("intent_data_key_two", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_image_details);

        header = new PostHeaderHolder(this);
        postId = getIntent().getStringExtra("intent_data_key");
        postType = getIntent().getIntExtra("intent_data_key_two", -1);
        adapter = new CommentAdapter(this);
        // The comment list is the header's RecyclerView, whose layout manager the holder has
        // already set.
        header.recyclerView.setAdapter(adapter);

        // The toggle itself does nothing until the post has loaded.
        header.followView.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        }));
        header.commentView.setOnClickCommentListener(new CommentView.OnCommentClickListener() {
            @Override
            public void onCommentClick() {
                // Top-level comment: null parent and position -1, so onActivityResult inserts the
                // result at the head of the list.
                ActivityLauncher.startActivityForResult(self(),
                        CommentActivity.createIntent(self(), postType, postId, null, -1),
                        1000);
            }
        });
        header.commentView.setOnClickLikeListener(new CommentView.OnLikeClickListener() {
            @Override
            public void onLikeClick(View view) {
                toggleLike(view);
            }
        });
        header.commentView.setOnClickShareListener(new CommentView.OnShareClickListener() {
            @Override
            public void onShareClick() {
                PostShare.show(header.commentView, post);
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Advances the page only while the last response had rows; loadComments sets
                // optionFlag from each response.
                if (optionFlag) {
                    pageIndex++;
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        adapter.setOnClickReplyListener(new OnReplyClickListener() {
            // Replying needs a logged-in user with a complete profile; otherwise the user goes to
            // login or profile editing instead. The reply passes an empty target id, the comment
            // and its adapter position, which comes back in the result.
            @Override
            public void onReplyClick(Comment comment, int position) {
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isProfileIncomplete()) {
                        ActivityLauncher.startEditUserInfo(self());
                    } else {
                        ActivityLauncher.startActivityForResult(self(),
                                CommentActivity.createIntent(self(), postType, "", comment, position),
                                1000);
                    }
                } else {
                    ActivityLauncher.startLogin(self());
                }
            }
        });

        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Resetting pageIndex before loadComments also makes any load-more still in flight
            // stale. Example: a page 2 request is pending, refresh sets pageIndex to 0, and when
            // page 2 answers its captured 2 no longer matches 0, so it is dropped.
            @Override
            public void onRefresh() {
                loadPost();
                pageIndex = 0;
                loadComments();
            }
        });

        // Post and first comment page are requested together, and their replies can arrive in
        // either order.
        loadPost();
        loadComments();
    }

    /**
     * Sends a follow toggle; the server's response decides the new followed state.
     */
    private void toggleFollow() {
        // Follow needs the author's user_no, which exists only once a post has loaded.
        if (post == null) {
            return;
        }

        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        UserBody body = new UserBody(post.user.user_no);
        PostData<UserBody> submitBody = new PostData<>(body);
        ApiClient.getInstance().getApiService().follow(submitBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LureUser>(this, dialog, LureUser.class) {
                    @Override
                    public void onSuccess(LureUser response) {
                        // The server's followed value, where 1 means followed, becomes the post's
                        // state, so the same call serves both follow and unfollow.
                        post.followed = response.followed;
                        header.setFollowed(post.followed == 1);
                    }
                });
    }

    private void toggleLike(View view) {
        if (post == null) {
            return;
        }

        // Stays disabled until onFinish re-enables it, so a second tap cannot send an overlapping
        // like request.
        view.setEnabled(false);
        LikeBody body = new LikeBody();
        body.type = postType;
        body.id = postId;

        PostData<LikeBody> submitBody = new PostData<>(body);
        ApiClient.getInstance().getApiService().like(submitBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LikeResult>(this, LikeResult.class) {
                    @Override
                    public void onSuccess(LikeResult response) {
                        // The count moves one step in the direction the server reports: star 1
                        // increments and any other value decrements. Example: count 5 with a reply
                        // of star 1 becomes 6, and a later reply of star 0 brings it back to 5.
                        if (response.star == 1) {
                            post.star_count++;
                        } else {
                            post.star_count--;
                        }
                        post.star = response.star;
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
     * Toggles blocking of the post's author. When the response says blocked, it posts a
     * user_pull_black Pair on the default EventBus and closes the page; otherwise it only shows a
     * toast.
     */
    private void toggleBlock() {
        if (post == null) {
            return;
        }

        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        UserBody body = new UserBody(post.user.user_no);
        PostData<UserBody> submitBody = new PostData<>(body);
        ApiClient.getInstance().getApiService().block(submitBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BlackResult>(this, dialog, BlackResult.class) {
                    @Override
                    public void onSuccess(BlackResult response) {
                        if (response.blocked == 1) {
                            ToastUtils.show(self(), "已屏蔽");
                            EventBus.getDefault().post(new Pair("user_pull_black"));
                            finish();
                        } else {
                            ToastUtils.show(self(), "取消屏蔽");
                        }
                    }
                });
    }

    private void loadComments() {
        // Captures the page at request time, because pageIndex may have moved by the time the
        // reply arrives.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService().getComments(postType, postId, "", new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Comment>>(new TypeToken<ListResponse<Comment>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(ListResponse<Comment> response) {
                        // A reply for a page other than the current one (a load-more that a refresh
                        // has overtaken) is dropped.
                        if (page != pageIndex) {
                            return;
                        }
                        // Page 0 replaces the list, so a refresh never appends to the old
                        // comments; later pages append.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // An empty page ends paging: optionFlag turns false so onMoreShow stops
                        // advancing, and stopMore ends the loader. Example: pages 0 and 1 return
                        // rows, page 2 returns none, so page 3 is never requested.
                        optionFlag = !response.rows.isEmpty();
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }
                });
    }

    private void loadPost() {
        ApiClient.getInstance().getApiService().getLureDetail(postType, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(Post.class) {
                    @Override
                    public void onError(int code, String message, @Nullable Post data) {
                        super.onError(code, message, data);
                        // On failure the loading view switches to its error state, and post keeps
                        // its previous value.
                        header.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(Post response) {
                        // Loading is hidden before the checks, so a reply with no post or no user
                        // still clears it, then shows a toast and closes the page.
                        header.loadingView.hideAll();
                        post = response;
                        // A post without a user counts as missing because bindPost and the follow
                        // and block actions all read post.user.user_no.
                        if (post == null || post.user == null) {
                            ToastUtils.show(self(), "帖子不存在");
                            finish();
                        } else {
                            header.bindPost(post);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both launch paths use request code 1000; the position extra tells them apart: -1 means a
        // new top-level comment, any other value is the replied comment's adapter position.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                Comment result = data.getParcelableExtra("result_intent_data");
                int position = data.getIntExtra("result_intent_data_two", -1);

                if (result != null) {
                    if (position == -1) {
                        // The new comment goes first and the list scrolls to it so it is in view.
                        adapter.insert(result, 0);
                        header.recyclerView.scrollToPosition(0);
                    } else {
                        // Precondition: the adapter still holds the replied comment at the
                        // position sent out with the reply.
                        Comment comment = adapter.getItem(position);
                        // Bumps the reply count and puts the new reply first in that comment's
                        // replies, then rebinds just that row.
                        comment.reply_count++;
                        comment.addReplyComment(0, result);

                        adapter.update(comment, position);
                    }
                }
            }
        }
    }

    /**
     * Builds the toolbar with a title and a more button, then finds the page's views. The more
     * menu offers block and report, each sending a logged-out user to login instead. bindPost
     * fills the views from a loaded post and runs again after each refresh.
     */
    class PostHeaderHolder extends ToolbarHelper {

        private RecyclerView recyclerView;
        private LinearLayout imageContainer;
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private AppCompatCheckedTextView followView;
        private TextView commentCountView;
        private TextView contentView;
        private CommentView commentView;
        private LoadingView loadingView;
        private TextView moreButton;

        protected PostHeaderHolder(Activity activity) {
            super(activity);
            // More button; bindPost hides it when the author is the current user.
            moreButton = createSideText(R.drawable.fishing_location_more);
            addEndViewClickable(moreButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreMenuPopup popup = new MoreMenuPopup(activity);
                    popup.setOnClickMoreListener(new MoreMenuPopup.MoreMenuListener() {
                        @Override
                        public void onBlackClick() {
                            // 屏蔽
                            if (UserManager.getInstance().isLoggedIn()) {
                                toggleBlock();
                            } else {
                                ActivityLauncher.startLogin(activity);
                            }
                        }

                        @Override
                        public void onReportClick() {
                            // 举报
                            if (UserManager.getInstance().isLoggedIn()) {
                                // The report screen gets this post's type and id.
                                ActivityLauncher.startActivity(PostImageDetailsActivity.this.self(),
                                        ReportActivity.createIntent(PostImageDetailsActivity.this.self(), postType, postId));
                            } else {
                                ActivityLauncher.startLogin(activity);
                            }
                        }
                    });
                    popup.showAtLeft(v);
                }
            });
            addStartView(createTitleText("详情"));

            recyclerView = findView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            imageContainer = findView(R.id.ll_image_view);

            avatarView = findView(R.id.iv_face);
            nameView = findView(R.id.tv_nickname);
            timeView = findView(R.id.tv_time);
            followView = findView(R.id.tv_follow);
            commentCountView = findView(R.id.tv_comment_num);
            contentView = findView(R.id.tv_content);
            commentView = findView(R.id.commentView);
            loadingView = findView(R.id.loadingView);
        }

        /**
         * The activity that owns this header.
         */
        PostImageDetailsActivity host() {
            return PostImageDetailsActivity.this;
        }

        /**
         * Keeps the checked state and the label in step; both bindPost and the follow response go
         * through here.
         */
        void setFollowed(boolean followed) {
            followView.setChecked(followed);
            followView.setText(followed ? "已关注" : "关注");
        }

        /**
         * A null or empty list hides the grid. Otherwise a new adapter is built on each call, with
         * columns and item width chosen by image count: 1 image gets one column, 2 or 4 get two
         * columns at width 44f, any other count gets three columns at width 48f. Example: 5 images
         * give three columns, laid out as 3 then 2.
         */
        void bindImages(final List<String> images) {
            if (images == null || images.isEmpty()) {
                imageContainer.setVisibility(View.GONE);
                return;
            }

            imageContainer.setVisibility(View.VISIBLE);
            // The adapter also gets the full list so that a tapped image can open the viewer over
            // all of them.
            ImageListAdapter adapter = new ImageListAdapter(this, imageContainer, images);
            switch (images.size()) {
                case 1:
                    adapter.setColumnCount(1);
                    break;

                case 2:
                case 4:
                    // 2张或者4张图片的时候, 显示2列
                    // 1 2
                    // 3 4
                    adapter.setDividerRes(R.drawable.shape_divider_h4_trans);
                    adapter.setColumnCount(2);
                    adapter.setItemWidth(44f);
                    break;

                default:
                    // 一般情况, 显示3列
                    // 1 2 3
                    // 4 5 6
                    // 7 8 9
                    adapter.setDividerRes(R.drawable.shape_divider_h4_trans);
                    adapter.setColumnCount(3);
                    adapter.setItemWidth(48f);
                    break;
            }
            adapter.addItems(images);
            adapter.refresh();
        }

        void bindPost(final Post post) {
            // The more button and the follow view are both hidden on the current user's own post.
            moreButton.setVisibility(UserManager.getInstance().isCurrentUser(post.user.user_no) ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().display(activity, post.user.avatar, avatarView, ImageOptions.avatarOptions());
            nameView.setText(post.user.username);
            timeView.setText(post.last_time);
            commentCountView.setText(CountFormatter.formatCount(post.reply_count));
            // With a tag, the text is built from two colored segments, the tag with a leading #
            // and a trailing space, then the content. Example: tag bass and content nice show as
            // "#bass nice".
            if (TextUtils.isEmpty(post.tag)) {
                contentView.setText(post.content);
            } else {
                List<SpanBuilder.Segment> spans = new ArrayList<>();
                spans.add(new SpanBuilder.Segment("#" + post.tag + " ", "#3477FF"));
                spans.add(new SpanBuilder.Segment(post.content, "#FFFFFF"));
                contentView.setText(SpanBuilder.build(spans));
            }
            followView.setVisibility(UserManager.getInstance().isCurrentUser(post.user.user_no) ? View.GONE : View.VISIBLE);
            setFollowed(post.followed == 1);
            commentView.setLiked(post.star == 1);

            // Rebound on every bindPost, so the listener opens the author of the post bound last.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startUserDetails(PostImageDetailsActivity.this.self(), post.user.user_no);
                }
            });
            // A post with no images hides the image container.
            bindImages(post.getImages());
        }


    }
}
