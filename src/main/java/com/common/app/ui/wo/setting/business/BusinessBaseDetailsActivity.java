/*
 * Shows one merchant base post: header info, images, a like/comment/share bar and a paged comment
 * list. onCreate reads the post id from the intent, wires every listener, then starts loadPost and
 * loadComments together. post stays null until loadPost succeeds, and like, edit, navigate and
 * activity taps return early until then. Comment paging runs on the inherited pageIndex and
 * optionFlag: load-more raises pageIndex, pull-to-refresh resets it to 0. Comments written in
 * CommentActivity come back through onActivityResult under request code 1000 and are merged into
 * the adapter without a reload, and an "update_business_base" event closes the screen.
 */
package com.common.app.ui.wo.setting.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.CountFormatter;
import com.common.app.common.widget.LoadingView;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Comment;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.popup.PostNavigator;
import com.common.app.popup.PostShare;
import com.common.app.ui.base.PublishBaseActivity;
import com.common.app.ui.base.PublishLureActivity;
import com.common.app.ui.home.details.CommentActivity;
import com.common.app.ui.home.details.CommentAdapter;
import com.common.app.ui.home.details.OnReplyClickListener;
import com.common.app.ui.home.widget.CommentView;
import com.common.app.ui.map.widget.UserAvatarView;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BusinessBaseDetailsActivity extends BaseActivity {
    /**
     * Taken from the "intent_data_key" extra; both the post and comment requests use it.
     */
    private String postId;
    /**
     * Set to 2 in onCreate and used for the like body and the top-level comment intent; other
     * calls pass the literal 2.
     */
    private int type;
    /**
     * Null until loadPost succeeds; toggleLike changes its star fields in place afterwards.
     */
    private Post post;
    private CommentAdapter adapter;
    private BaseInfoHolder holder;


    /**
     * Fetches the page named by pageIndex. Page 0 clears the adapter first, so a refresh replaces
     * the list instead of appending to it.
     */
    private void loadComments() {
        // The page this request asks for; a refresh may reset pageIndex before it answers.
        final int page = pageIndex;

        ApiClient.getInstance().getApiService()
                .getComments(2, postId, "", new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Comment>>(new TypeToken<ListResponse<Comment>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(ListResponse<Comment> result) {
                        if (page == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(result.rows);
                        // Paging ends at the first empty page rather than at a total count. For
                        // example, if page 2 returns no rows, optionFlag becomes false, stopMore
                        // hides the footer, and onMoreShow stops raising pageIndex.
                        optionFlag = !result.rows.isEmpty();
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, ListResponse<Comment> result) {
                        super.onError(code, msg, result);
                        // A failed later page is asked for again on the next load-more.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner after success or failure; the overlay
                        // itself stays as the post load left it.
                        holder.loadingView.getRefreshLayout().setRefreshing(false);
                    }
                });
    }

    /**
     * Loads the header data; its outcome alone decides whether the loading overlay is hidden or
     * switched to the error state.
     */
    private void loadPost() {

        ApiClient.getInstance().getApiService()
                .getLureDetail(2, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(Post.class) {
                    @Override
                    public void onError(int code, String msg, Post result) {
                        super.onError(code, msg, result);
                        // Only failure shows the error state; success hides the overlay.
                        holder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(Post result) {
                        post = result;
                        // Fills the header before hiding the overlay, so the user never sees empty
                        // views.
                        holder.bind(result);
                        holder.loadingView.hideAll();
                    }
                });
    }

    /**
     * Sends a like toggle for the loaded post and applies the server's answer locally, with no
     * refetch. For example, with star_count 5 and result.star 1 the count becomes 6 and the bar
     * shows liked; any other star value lowers the count by one.
     */
    private void toggleLike(View view) {
        if (post == null) {
            return;
        }

        // Disabling the button until onFinish keeps repeated taps from sending overlapping
        // toggles.
        view.setEnabled(false);
        LikeBody likeBody = new LikeBody();
        likeBody.type = type;
        likeBody.id = postId;

        ApiClient.getInstance().getApiService()
                .like(new PostData<>(likeBody))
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
                        holder.commentView.setLiked(post.star == 1);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish re-enables the button after failure as well as after success.
                        view.setEnabled(true);
                    }
                });
    }

    @Override
    protected void handleEvent(Pair event) {
        super.handleEvent(event);
        switch (event.first) {
            // Closes this screen instead of reloading it when the base is updated elsewhere.
            case "update_business_base": {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the new-comment and the reply launches use request code 1000, so this branch
        // handles both, told apart by replyPosition.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            Comment comment = data.getParcelableExtra("result_intent_data");
            // -1 means a new top-level comment, otherwise the position of the replied comment
            int replyPosition = data.getIntExtra("result_intent_data_two", -1);

            if (comment != null) {
                if (replyPosition == -1) {
                    // A new top-level comment goes to the top of the list, and the list scrolls
                    // there so it is visible.
                    adapter.insert(comment, 0);
                    holder.recyclerView.scrollToPosition(0);
                } else {
                    // A reply raises the parent's reply_count and is placed first in its reply
                    // list, then only that row is redrawn.
                    Comment update = adapter.getItem(replyPosition);
                    update.reply_count++;
                    update.addReplyComment(0, comment);
                    // UI 更新
                    adapter.update(update, replyPosition);
                }
            }
        }
    }

    /**
     * The post id travels under "intent_data_key", which onCreate reads back.
     */
    public static Intent createIntent(Context context, String postId) {
        return new Intent(context, BusinessBaseDetailsActivity.class)
                .putExtra("intent_data_key", postId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_base_details);
        holder = new BaseInfoHolder(this);

        postId = getIntent().getStringExtra("intent_data_key");
        type = 2;


        adapter = new CommentAdapter(this);
        holder.recyclerView.setAdapter(adapter);

        holder.commentView.setOnClickCommentListener(new CommentView.OnCommentClickListener() {
            @Override
            public void onCommentClick() {

                // Passes a null comment and position -1, the same -1 that onActivityResult treats
                // as a new top-level comment.
                ActivityLauncher.startActivityForResult(self(), CommentActivity.createIntent(self(), type, postId, null, -1), 1000);
            }
        });

        holder.commentView.setOnClickLikeListener(new CommentView.OnLikeClickListener() {
            @Override
            public void onLikeClick(View view) {
                toggleLike(view);
            }
        });

        holder.commentView.setOnClickShareListener(new CommentView.OnShareClickListener() {
            @Override
            public void onShareClick() {
                // Shares the loaded post with type 2.
                PostShare.showWithType(holder.commentView, post,2);
            }
        });

        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Only fetches while the last page still returned rows; after an empty page this
                // listener does nothing.
                if (optionFlag) {
                    pageIndex += 1;
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        adapter.setOnClickReplyListener(new OnReplyClickListener() {
            @Override
            public void onReplyClick(Comment comment, int position) {
                // Replying needs a login and a complete profile; otherwise the user is sent to
                // login or profile editing instead.
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isProfileIncomplete()) {
                        // 开始编辑
                        ActivityLauncher.startEditUserInfo(self());
                    } else {
                        ActivityLauncher.startActivityForResult(self(),
                                CommentActivity.createIntent(self(), 2, "", comment, position), 1000);
                    }
                } else {
                    ActivityLauncher.startLogin(self());
                }
            }
        });

        holder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the comments only; the post header is not fetched again.
                pageIndex = 0;
                loadComments();
            }
        });


        // Both requests run at once and either may answer first; each touches only its own views.
        loadPost();
        loadComments();
    }

    /**
     * The empty-user overload opens the activity list without a user number.
     */
    public void onClick2Activity(View view) {
        ActivityLauncher.startActivity(this, BusinessPostActivity.createIntent(this));
    }

    /**
     * Editing needs the loaded post, since the edit intent is built from it.
     */
    public void onClick2EditActivity(View view) {
        if (post == null){
            return;
        }
        ActivityLauncher.startActivity(this,PublishBaseActivity.createEditIntent(this,post));
    }

    public void onClick2PublishActivity(View view) {
        ActivityLauncher.startActivity(this,PublishLureActivity.createIntent(this));
    }

    /**
     * Looks up every view once in the constructor; bind fills them each time a post loads.
     */
    private class BaseInfoHolder extends ToolbarHelper {
        private CircleImageView avatar;
        private TextView nameView;
        private UserAvatarView userAvatar;
        private TextView userNumView;
        private TextView addressView;
        private TextView contentView;
        private TextView commentCountView;
        private RecyclerView recyclerView;
        private LinearLayout imageContainer;
        private LoadingView loadingView;
        private CommentView commentView;
        private TextView navigateView;
        private TextView activityView;
        private View businessView;

        protected BaseInfoHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("基地信息"));

            avatar = findView(R.id.iv_face);
            nameView = findView(R.id.tv_name);
            userAvatar = findView(R.id.userAvatarView);
            userNumView = findView(R.id.tv_user_num);
            addressView = findView(R.id.tv_address);
            contentView = findView(R.id.tv_content);
            commentCountView = findView(R.id.tv_comment_num);
            recyclerView = findView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            imageContainer = findView(R.id.ll_image_view);
            loadingView = findView(R.id.loadingView);
            commentView = findView(R.id.commentView);
            navigateView = findView(R.id.tv_navigate);
            activityView = findView(R.id.tv_activity);

            businessView = findView(R.id.ll_business_view);
        }

        /**
         * Chooses the action views by ownership: the post's own user sees the business management
         * view, everyone else sees navigate and activity buttons. Their listeners read the
         * activity's post field when tapped rather than the bound argument.
         */
        void bind(Post post) {
            ImageLoader.getInstance().display(BusinessBaseDetailsActivity.this.self(), post.user.avatar, avatar, ImageOptions.avatarOptions());
            nameView.setText(post.user.username);
            addressView.setText( post.address);
            contentView.setText(post.content);

            userAvatar.setData(post.visits);
            // The visitor line is set only when there are visitors; at zero, the text from the
            // layout stays.
            if (post.visits_count > 0) {
                userNumView.setText(String.format("%s人来过此基地", CountFormatter.formatCount(post.visits_count)));
            }


            // This view shows reply_count; the like count that toggleLike changes is not shown
            // here.
            commentCountView.setText(CountFormatter.formatCount(post.reply_count));
            commentView.setLiked(post.star == 1);

            loadImages(post.getImages());

            if (UserManager.getInstance().isCurrentUser(post.user.user_no)){
                navigateView.setVisibility(View.GONE);
                activityView.setVisibility(View.GONE);
                businessView.setVisibility(View.VISIBLE);

            }else {
                businessView.setVisibility(View.GONE);
                navigateView.setVisibility(View.VISIBLE);
                activityView.setVisibility(View.VISIBLE);

                navigateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BusinessBaseDetailsActivity.this.post == null) {
                            return;
                        }
                        PostNavigator.show(BusinessBaseDetailsActivity.this.self(), v, BusinessBaseDetailsActivity.this.post);
                    }
                });

                activityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BusinessBaseDetailsActivity.this.post == null) {
                            return;
                        }
                        // Opens the activity list filtered to the post owner's user number.
                        ActivityLauncher.startActivity(BusinessBaseDetailsActivity.this.self(), BusinessPostActivity.createIntent(BusinessBaseDetailsActivity.this.self(), BusinessBaseDetailsActivity.this.post.user.user_no));
                    }
                });
            }

        }

        /**
         * Hides the image area when the list is null or empty. Otherwise it builds a new grid over
         * the container on each call and loads each URL with the default loading options.
         */
        void loadImages(List<String> imageList) {
            if (imageList == null || imageList.isEmpty()) {
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);
                ItemGridLayout<String> itemLayout = new ItemGridLayout<String>(imageContainer) {
                    @Override
                    public ItemHolder<String> createItemHolder(ViewGroup viewGroup) {
                        return new ItemHolder<String>(viewGroup, R.layout.item_image_details) {
                            @Override
                            public void bind(String data) {
                                super.bind(data);
                                ImageView imageView = (ImageView) findView(R.id.iv_image);
                                ImageLoader.getInstance().display(context, data, imageView, ImageOptions.defaultLoadingOptions());
                            }
                        };
                    }
                };
                itemLayout.addItems(imageList);
                itemLayout.refresh();
            }
        }
    }
}
