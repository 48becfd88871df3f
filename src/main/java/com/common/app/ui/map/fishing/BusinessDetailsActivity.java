/*
 * Shows a business or base post in a bottom sheet, with its header details, an image grid and a
 * paged comment list. onCreate reads the Post from the intent, builds HeaderViewHolder to find the
 * views and wire the header clicks, binds the post, hooks the comment bar actions, sets up the
 * bottom sheet and fetches the first comment page. Paging runs on the pageIndex and optionFlag
 * fields: load-more advances pageIndex only while the last page had rows, and a failed load moves
 * it back. Results from CommentActivity (request 1000) insert a new comment or reply in place.
 * Request 1001 replaces the post and rebinds the header. Hiding the sheet or tapping the
 * background closes the page with the exit animation.
 */
package com.common.app.ui.map.fishing;

import com.orhanobut.logger.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.CountFormatter;
import com.common.app.popup.SpotShare;
import com.common.app.popup.PostNavigator;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Comment;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.ui.home.details.CommentActivity;
import com.common.app.ui.home.details.CommentAdapter;
import com.common.app.ui.home.details.OnReplyClickListener;
import com.common.app.ui.home.widget.CommentView;
import com.common.app.ui.map.widget.UserAvatarView;
import com.common.app.ui.wo.setting.business.BusinessPostActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 基地/商家详情
 */
public class BusinessDetailsActivity extends BaseActivity {

    /**
     * Holds every view of the page; it is created first in onCreate because all later setup reads
     * views from it.
     */
    private HeaderViewHolder binding;

    /**
     * Comment list: loadComments fills it page by page, and onActivityResult inserts new comments
     * or updates replied-to rows by adapter position.
     */
    private CommentAdapter commentAdapter;
    /**
     * Current post, read from the intent in onCreate; likePost changes its star fields in place
     * and request 1001 replaces it.
     */
    private Post post;

    /**
     * The nested scroll view acts as the bottom sheet; the top handle is shown only while the
     * sheet is fully expanded, and hiding the sheet ends the activity.
     */
    private void initBottomSheet() {
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(binding.scrollView);

        behavior.addBottomSheetCallback(
                new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        Logger.d("Behavior state:" + newState);
                        switch (newState) {
                            case BottomSheetBehavior.STATE_DRAGGING:
                                Logger.d("Behavior state:底部是拖动");
                                binding.topSlideContainer.setVisibility(View.GONE);
                                break;
                            case BottomSheetBehavior.STATE_SETTLING:
                                Logger.d("Behavior state:底层正在沉淀");
                                break;
                            case BottomSheetBehavior.STATE_EXPANDED:
                                Logger.d("Behavior state:底部页面扩展");
                                binding.topSlideContainer.setVisibility(View.VISIBLE);
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                Logger.d("Behavior state:底部页面折叠");
                                binding.topSlideContainer.setVisibility(View.GONE);
                                // Scrolls back to the top on collapse, so the next expand starts
                                // from the header instead of where the user left off.
                                binding.scrollView.scrollTo(0, 0);
                                break;
                            case BottomSheetBehavior.STATE_HIDDEN:
                                Logger.d("Behavior state:底部页面是隐藏的");
                                // Dragging the sheet fully away counts as closing the page.
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {

                    }
                });

        // Tapping the bottom handle is the click path to expand; dragging reaches the same state.
        binding.slideView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });

        binding.topSlideView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the top handle at once instead of waiting for the COLLAPSED
                        // callback, which hides it again.
                        binding.topSlideContainer.setVisibility(View.GONE);
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
    }

    /**
     * Requests page pageIndex of type-2 comments for post.id on the io scheduler and handles the
     * result on the main thread, so the adapter is only touched from the UI thread.
     */
    private void loadComments() {
        ApiClient.getInstance()
                .getApiService()
                .getComments(2, post.id, "", new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new BaseObserver<ListResponse<Comment>>(
                                new TypeToken<ListResponse<Comment>>() {}.getType()) {

                            @Override
                            public void onSuccess(ListResponse<Comment> parsedResp) {
                                // Page 0 replaces the list rather than appending, so loading from
                                // the start again does not duplicate rows.
                                if (pageIndex == 0) {
                                    commentAdapter.clear();
                                }
                                commentAdapter.addAll(parsedResp.rows);
                                // An empty page ends paging: for example page 3 returning no rows
                                // sets optionFlag false and stops the more footer, and onMoreShow
                                // then no longer advances pageIndex.
                                optionFlag = !parsedResp.rows.isEmpty();
                                if (!optionFlag) {
                                    commentAdapter.stopMore();
                                }
                            }

                            @Override
                            public void onError(int code, String msg, ListResponse<Comment> data) {
                                super.onError(code, msg, data);
                                // Moves back so the next load-more retries the same page, and
                                // never below 0: a failure on page 2 leaves pageIndex at 1, and
                                // the next onMoreShow requests page 2 again.
                                if (pageIndex > 0) {
                                    pageIndex--;
                                }
                            }
                        });
    }

    /**
     * Puts the post under "intent_data_key", the key onCreate reads it back from.
     */
    public static Intent newIntent(Context context, Post post) {
        Intent intent = new Intent(context, BusinessDetailsActivity.class);
        intent.putExtra("intent_data_key", post);
        return intent;
    }

    /**
     * Toggles the like on the current post; the tapped view stays disabled from the tap until the
     * observer's onFinish, so repeated taps do not send overlapping requests.
     */
    private void likePost(final View view) {
        if (post == null) {
            return;
        }
        if (view != null) {
            view.setEnabled(false);
        }
        LikeBody likeBody = new LikeBody();
        // Type 2 matches the type used for this post's comments and comment screens.
        likeBody.type = 2;
        likeBody.id = post.id;
        ApiClient.getInstance()
                .getApiService()
                .like(new PostData<>(likeBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new BaseObserver<LikeResult>(this, LikeResult.class) {
                            @Override
                            public void onSuccess(LikeResult result) {
                                // The server returns the new like state and the local count moves
                                // one step to match: star_count 10 with result.star 1 becomes 11,
                                // with result.star 0 it becomes 9.
                                if (result.star == 1) {
                                    post.star_count++;
                                } else {
                                    post.star_count--;
                                }
                                post.star = result.star;
                                binding.commentView.setLiked(post.star == 1);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (view != null) view.setEnabled(true);
                            }
                        });
    }

    /**
     * Finds all page views once in its constructor; bindPost can be called again later (request
     * 1001) and reuses the same views.
     */
    class HeaderViewHolder extends BaseActivityHelper {

        private RecyclerView recyclerView;

        private RelativeLayout rlBgView;
        private NestedScrollView scrollView;
        private FrameLayout topSlideContainer;
        private ImageView topSlideView;
        private ImageView slideView;
        private CommentView commentView;

        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView commentCountView;
        private TextView contentView;
        private TextView userCountView;
        private LinearLayout imageLayout;
        private UserAvatarView userAvatarView;
        private View userLayout;
        private TextView navigateView;
        private TextView rewardView;
        private TextView activityView;

        public HeaderViewHolder(Activity activity) {
            super(activity);
            rlBgView = findView(R.id.rl_bg_view);
            slideView = findView(R.id.tv_slide);
            commentView = findView(R.id.commentView);
            recyclerView = findView(R.id.recyclerView);
            // The layout manager is set here, before onCreate attaches the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            avatarView = findView(R.id.iv_face);
            nicknameView = findView(R.id.tv_nickname);
            contentView = findView(R.id.tv_content);
            commentCountView = findView(R.id.tv_comment_num);
            imageLayout = findView(R.id.ll_image_view);
            userCountView = findView(R.id.tv_user_num);
            userAvatarView = findView(R.id.userAvatarView);
            userLayout = findView(R.id.ll_user_view);
            navigateView = findView(R.id.tv_navigate);
            rewardView = findView(R.id.tv_reward);
            activityView = findView(R.id.tv_activity);
            scrollView = findView(R.id.nestedScrollView);
            topSlideContainer = findView(R.id.fl_top_slide_view);
            topSlideView = findView(R.id.tv_top_slide);

            // Runs after every view above is found, since the listeners reference them.
            initListeners();
        }

        /**
         * Column layout depends on the image count: 1 image uses a single column with no divider;
         * 2 or 4 use two columns of width 44 with a divider; 3, 5 or more use three columns of
         * width 48. For example 4 images give a 2x2 grid and 5 give three columns. A new adapter
         * is built on each call.
         */
        void bindImages(ArrayList<String> list) {
            if (list == null || list.isEmpty()) {
                imageLayout.setVisibility(View.GONE);
                return;
            }
            imageLayout.setVisibility(View.VISIBLE);
            ImageGridAdapter adapter = new ImageGridAdapter(BusinessDetailsActivity.this, imageLayout, list);
            int size = list.size();
            if (size == 1) {
                adapter.setColumnCount(1);
            } else if (size == 2 || size == 4) {
                adapter.setDividerRes(R.drawable.shape_divider_h4_trans);
                adapter.setColumnCount(2);
                adapter.setItemWidth(44.0f);
            } else {
                adapter.setDividerRes(R.drawable.shape_divider_h4_trans);
                adapter.setColumnCount(3);
                adapter.setItemWidth(48.0f);
            }
            adapter.addItems(list);
            adapter.refresh();
        }

        void initListeners() {
            rlBgView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            // Both buttons below ignore taps when no post is set.
            navigateView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (post == null) {
                                return;
                            }
                            PostNavigator.show(
                                    self(), v, post);
                        }
                    });
            activityView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (post == null) {
                                return;
                            }
                            // Opens BusinessPostActivity for the post author's user_no.
                            ActivityLauncher.startActivity(
                                    self(),
                                    BusinessPostActivity.createIntent(self(), post.user.user_no));
                        }
                    });
        }

        /**
         * The parameter shadows the post field, so the avatar listener below keeps the Post passed
         * here, which after request 1001 is the new result.
         */
        void bindPost(final Post post) {
            ImageLoader.getInstance().display(activity, post.user.avatar, avatarView, ImageOptions.avatarOptions());
            nicknameView.setText(post.user.username);
            commentCountView.setText(CountFormatter.formatCount(post.reply_count));
            contentView.setText(post.content);
            userAvatarView.setData(post.visits);
            commentView.setLiked(post.star == 1);

            // The visits row shows only for a positive count, with the count formatted by
            // CountFormatter.
            if (post.visits_count > 0) {
                userLayout.setVisibility(View.VISIBLE);
                userCountView.setText(String.format("%s人来过此基地", CountFormatter.formatCount(post.visits_count)));
            } else {
                userLayout.setVisibility(View.GONE);
            }

            bindImages(post.getImages());

            avatarView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.startUserDetails(self(), post.user.user_no);
                        }
                    });
        }
    }

    /**
     * Every close path (background tap, hidden sheet) goes through here, so the exit animation
     * always runs after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        applyExitAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    Comment comment = data.getParcelableExtra("result_intent_data");
                    int parent = data.getIntExtra("result_intent_data_two", -1);
                    if (comment == null) {
                        return;
                    }
                    // Parent -1 marks a new top-level comment, which goes to the top with the list
                    // scrolled to it; any other value is the adapter position of the replied-to
                    // comment, which gets reply_count + 1 and the reply prepended. For example a
                    // reply to row 3 updates only row 3.
                    if (parent == -1) {
                        commentAdapter.insert(comment, 0);
                        binding.recyclerView.scrollToPosition(0);
                    } else {
                        Comment parentComment = commentAdapter.getItem(parent);
                        parentComment.reply_count += 1;
                        parentComment.addReplyComment(0, comment);
                        commentAdapter.update(parentComment, parent);
                    }
                    break;

                case 1001:
                    if (data == null) {
                        return;
                    }
                    Post result = data.getParcelableExtra("result_intent_data");
                    if (result == null) {
                        return;
                    }
                    // Replaces the post and rebinds the header; the comment list is not reloaded.
                    this.post = result;
                    binding.bindPost(result);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_bass_details);
        binding = new HeaderViewHolder(this);
        // Read before bindPost below, which uses it directly.
        this.post = getIntent().getParcelableExtra("intent_data_key");
        commentAdapter = new CommentAdapter(this);
        binding.recyclerView.setAdapter(commentAdapter);
        binding.bindPost(this.post);

        binding.commentView.setOnClickCommentListener(
                new CommentView.OnCommentClickListener() {
                    @Override
                    public void onCommentClick() {
                        // A new top-level comment is sent with no parent comment and position -1,
                        // which the 1000 result branch treats as an insert at the top.
                        Intent intent =
                                CommentActivity.createIntent(
                                        self(),
                                        2,
                                        post.id,
                                        null,
                                        -1);
                        ActivityLauncher.startActivityForResult(
                                self(), intent, 1000);
                    }
                });

        binding.commentView.setOnClickLikeListener(
                new CommentView.OnLikeClickListener() {
                    @Override
                    public void onLikeClick(View view) {
                        likePost(view);
                    }
                });

        binding.commentView.setOnClickShareListener(
                new CommentView.OnShareClickListener() {
                    @Override
                    public void onShareClick() {
                        SpotShare.show(
                                binding.commentView, post, 2);
                    }
                });

        commentAdapter.setMore(
                R.layout.x_view_load_more,
                new RecyclerArrayAdapter.OnMoreListener() {
                    @Override
                    public void onMoreShow() {
                        // Only asks for the next page while the previous one returned rows.
                        if (optionFlag) {
                            pageIndex++;
                            loadComments();
                        }
                    }

                    @Override
                    public void onMoreClick() {}
                });
        commentAdapter.setOnClickReplyListener(
                new OnReplyClickListener() {
                    @Override
                    public void onReplyClick(Comment comment, int position) {
                        // Reply gating: logged-out users go to login, users with an incomplete
                        // profile go to profile editing, others open CommentActivity with the
                        // comment and its position so the 1000 result can update that row.
                        if (UserManager.getInstance().isLoggedIn()) {

                            if (UserManager.getInstance().isProfileIncomplete()) {
                                ActivityLauncher.startEditUserInfo(self());
                            } else {
                                Intent intent =
                                        CommentActivity.createIntent(
                                                self(),
                                                2,
                                                "",
                                                comment,
                                                position);
                                ActivityLauncher.startActivityForResult(
                                        self(), intent, 1000);
                            }

                        } else {
                            ActivityLauncher.startLogin(self());
                        }
                    }
                });

        // Comments are fetched only after the adapter, its more listener and its reply listener
        // are attached.
        initBottomSheet();
        loadComments();
    }
}
