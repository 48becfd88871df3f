/*
 * Shows one fishing spot post in a bottom sheet above a background view. The post's author, text,
 * images and visitors appear at the top, and a paged comment list sits below them. onCreate reads
 * the Post from the launch intent and binds it through the FishSpotDetailsViews helper. It then
 * wires the comment bar, paging and reply callbacks, sets up the sheet and loads the first comment
 * page. Likes update the activity's post field and views in place from the server reply. Comments
 * and spot edits update them from results that onActivityResult receives under request codes 1000
 * and 1001.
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
import com.common.app.core.adapter.ItemGridLayout;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.CountFormatter;
import com.common.app.popup.FishSpotMenuPopup;
import com.common.app.popup.SpotShare;
import com.common.app.popup.PostNavigator;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.ReportBody;
import com.common.app.network.response.Comment;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.ui.home.details.CommentActivity;
import com.common.app.ui.home.details.CommentAdapter;
import com.common.app.ui.home.details.OnReplyClickListener;
import com.common.app.ui.home.report.ReportContentActivity;
import com.common.app.ui.home.widget.CommentView;
import com.common.app.ui.map.widget.UserAvatarView;
import com.common.app.ui.release.PutFishSpotActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FishSpotDetailsActivity extends BaseActivity {
    private FishSpotDetailsViews views;
    /**
     * The spot being shown. It is replaced when an edit returns under request code 1001, and
     * likePost changes its star and star_count in place so they match the server's answer.
     */
    private Post post;
    private CommentAdapter commentAdapter;

    /**
     * Drives the screen from the sheet's state. Expanded shows the top slide bar, and dragging or
     * collapsing hides it. Hidden closes the activity, so swiping the sheet fully down leaves the
     * screen. The lower icon expands the sheet and the top icon collapses it.
     */
    private void setupBottomSheet(){
        final BottomSheetBehavior<NestedScrollView> behavior = BottomSheetBehavior.from(views.scrollView);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {

            }

            @Override
            public void onStateChanged(View view, int newState) {
                Logger.d("Behavior state:" + newState);
                switch (newState){
                    case BottomSheetBehavior.STATE_EXPANDED:{
                        Logger.d("Behavior state:底部页面扩展");
                        views.topSlideContainer.setVisibility(View.VISIBLE);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:{
                        Logger.d("Behavior state:底部页面折叠");
                        views.topSlideContainer.setVisibility(View.GONE);
                        // Resets the scroll so that a later expand starts at the post header
                        // rather than wherever the user left off.
                        views.scrollView.scrollTo(0 , 0);
                        break;
                    }
                    case BottomSheetBehavior.STATE_DRAGGING:{
                        Logger.d("Behavior state:底部是拖动");
                        views.topSlideContainer.setVisibility(View.GONE);
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING:{
                        Logger.d("Behavior state:底层正在沉淀");
                        break;
                    }
                    case BottomSheetBehavior.STATE_HIDDEN:{
                        Logger.d("Behavior state:底部页面是隐藏的");
                        // Swiping the sheet away closes the screen through the overridden
                        // finish().
                        finish();
                        break;
                    }
                }
            }
        });
        views.slideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        views.topSlideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the bar at once instead of waiting for the collapsed callback, which hides
                // it again when the sheet settles.
                views.topSlideContainer.setVisibility(View.GONE);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * Requests comment page pageIndex for this post and applies it on the main thread. Page 0
     * replaces the list, and any later page is appended. An empty page clears optionFlag and stops
     * the load-more footer, which ends paging in onMoreShow. Example: pages 0 and 1 return 20 and
     * 5 rows and page 2 returns none, so 25 rows stay listed and no page 3 is requested.
     */
    private void loadComments(){
        ApiClient.getInstance()
                .getApiService()
                .getComments(2 ,post.id , "" , new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Comment>>(new TypeToken<ListResponse<Comment>>(){}.getType()){
                    @Override
                    public void onSuccess(ListResponse<Comment> commentListResponse) {
                        if (pageIndex == 0) {
                            commentAdapter.clear();
                        }
                        commentAdapter.addAll(commentListResponse.rows);
                        optionFlag = !commentListResponse.rows.isEmpty();
                        if (!optionFlag) {
                            commentAdapter.stopMore();
                        }
                    }
                });
    }

    /**
     * onCreate reads the post back under the same "intent_data_key" extra, so both keys must
     * match.
     */
    public static Intent createIntent(Context context , Post post){
        return new Intent(context , FishSpotDetailsActivity.class)
                .putExtra("intent_data_key" , post);
    }

    /**
     * Toggles the like on the shown post and applies the server's answer; it does nothing while
     * post is null. The tapped view stays disabled until onFinish, so a second tap cannot send
     * another toggle before the first returns. The menu path passes null because it has no view to
     * lock.
     */
    private void likePost(final View target){
        if (post == null) {
            return;
        }
        if (target != null) {
            target.setEnabled(false);
        }
        //点赞帖子
        LikeBody likeBody = new LikeBody();
        likeBody.type = 2;
        likeBody.id = post.id;
        ApiClient.getInstance()
                .getApiService()
                .like(new PostData<>(likeBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LikeResult>(this , LikeResult.class){
                    @Override
                    public void onSuccess(LikeResult likeResult) {
                        // The reply carries the new like state, so the count moves one step toward
                        // it. With star_count 7, a returned star of 1 gives 8 and a returned 0
                        // gives 6.
                        if (likeResult.star == 1) {
                            post.star_count ++;
                        }else{
                            post.star_count --;
                        }
                        post.star = likeResult.star;
                        // Only the like icon is redrawn here; the changed star_count stays on the
                        // post object.
                        views.commentView.setLiked(post.star == 1);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (target != null) {
                            target.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Calls applyExitAnimation after super.finish(), so every close path here goes through it,
     * including the hidden sheet and the background tap.
     */
    @Override
    public void finish() {
        super.finish();
        applyExitAnimation();
    }

    /**
     * Acts only on RESULT_OK. Code 1001 returns from editing the spot with the updated post, which
     * replaces the field and is rebound so later clicks use it. Code 1000 returns from
     * CommentActivity with the new comment and the position it was written for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    if (data != null) {
                        Post post = data.getParcelableExtra("result_intent_data");
                        if (post != null) {
                            this.post = post;
                            views.bindPost(post);
                        }
                    }
                }break;
                case 1000: {
                    Comment comment = data.getParcelableExtra("result_intent_data");
                    // -1 marks a top-level comment. onCommentClick starts CommentActivity with -1,
                    // while replies pass the adapter position of the comment being answered.
                    int position = data.getIntExtra("result_intent_data_two" , -1);
                    if (comment != null) {
                        if (position == -1) {
                            // A new top-level comment becomes the first row, and the list scrolls
                            // to it.
                            commentAdapter.insert(comment, 0);
                            views.recyclerView.scrollToPosition(0);
                        } else {
                            // A reply is nested under its parent. For position 3, the comment in
                            // row 3 gains one reply_count, the reply goes first in its reply list,
                            // and that row is redrawn.
                            Comment oldComment = commentAdapter.getItem(position);
                            oldComment.reply_count++;
                            oldComment.addReplyComment(0, comment);
                            commentAdapter.update(oldComment, position);
                        }
                    }
                }break;
            }
        }
    }

    /**
     * Order matters here. The views must exist before the adapter is attached and the post is
     * bound, and every callback and the sheet are wired before the first page load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_spot_details);
        views = new FishSpotDetailsViews(this);
        post = getIntent().getParcelableExtra("intent_data_key");
        commentAdapter = new CommentAdapter(this);
        views.recyclerView.setAdapter(commentAdapter);
        views.bindPost(post);
        views.commentView.setOnClickCommentListener(new CommentView.OnCommentClickListener() {
            @Override
            public void onCommentClick() {
                // A top-level comment has a null parent and position -1, which onActivityResult
                // turns into a new first row.
                ActivityLauncher.startActivityForResult(
                        self() ,
                        CommentActivity.createIntent(
                                self() ,
                                2 ,
                                post.id ,
                                null ,
                                -1) ,
                        1000);
            }
        });
        views.commentView.setOnClickLikeListener(new CommentView.OnLikeClickListener() {
            @Override
            public void onLikeClick(View v) {
                likePost(v);
            }
        });
        views.commentView.setOnClickShareListener(new CommentView.OnShareClickListener() {
            @Override
            public void onShareClick() {
                SpotShare.show(views.commentView , post , 2);
            }
        });
        // The load-more footer calls onMoreShow when it scrolls into view.
        commentAdapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Paging stops once an empty page has cleared optionFlag.
                if (optionFlag) {
                    //加载更多
                    pageIndex++;
                    // pageIndex was advanced just above, so this fetches the next page instead of
                    // reloading the current one.
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // Replying requires a logged-in user with a complete profile. Otherwise the user is sent
        // to login or to profile editing. The intent carries the parent comment and its adapter
        // position with an empty post id, so the result can be nested under that row in
        // onActivityResult.
        commentAdapter.setOnClickReplyListener(new OnReplyClickListener() {
            @Override
            public void onReplyClick(Comment comment , int position) {
                if (UserManager.getInstance().isLoggedIn()) {
                    if (UserManager.getInstance().isProfileIncomplete()){
                        ActivityLauncher.startEditUserInfo(self());
                        return;
                    }
                    ActivityLauncher.startActivityForResult(
                            self() ,
                            CommentActivity.createIntent(
                                    self() ,
                                    2 ,
                                    "" ,
                                    comment ,
                                    position) ,
                            1000);
                }else{
                    ActivityLauncher.startLogin(self());
                }
            }
        });
        // The sheet and the first page come last, once the views, adapter and listeners above are
        // in place.
        setupBottomSheet();
        loadComments();
    }

    /**
     * Looks up and fills the detail views. As an inner class it reads the activity's post field
     * and calls finish and likePost on the activity.
     */
    class FishSpotDetailsViews extends BaseActivityHelper{
        private CircleImageView avatarView;
        private TextView nicknameView;
        private TextView timeView;
        private TextView contentView;
        private TextView commentNumView;
        private LinearLayout imageContainer;
        private TextView userNumView;
        private UserAvatarView visitorAvatars;
        private View visitorLayout;
        private TextView navigateView;
        private TextView rewardView;
        private ImageView moreView;
        /**
         * These initializers run right after super(activity), before the constructor body. That is
         * why recyclerView is already found when its layout manager is set below.
         */
        private RelativeLayout bgView = findView(R.id.rl_bg_view);
        private ImageView slideIcon = findView(R.id.tv_slide);
        private CommentView commentView = findView(R.id.commentView);
        private RecyclerView recyclerView = findView(R.id.recyclerView);
        private NestedScrollView scrollView;
        private FrameLayout topSlideContainer;
        private ImageView topSlideIcon;

        /**
         * Finds the remaining views and then attaches the background and navigate listeners once.
         * Listeners that depend on the post are attached in bindPost instead.
         */
        public FishSpotDetailsViews(Activity activity) {
            super(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            avatarView = findView(R.id.iv_face);
            nicknameView = findView(R.id.tv_nickname);
            timeView = findView(R.id.tv_time);
            contentView = findView(R.id.tv_content);
            commentNumView = findView(R.id.tv_comment_num);
            imageContainer = findView(R.id.ll_image_view);
            userNumView = findView(R.id.tv_user_num);
            visitorAvatars = findView(R.id.userAvatarView);
            visitorLayout = findView(R.id.ll_user_view);
            navigateView = findView(R.id.tv_navigate);
            rewardView = findView(R.id.tv_reward);
            moreView = findView(R.id.iv_more);
            scrollView = findView(R.id.nestedScrollView);
            topSlideContainer = findView(R.id.fl_top_slide_view);
            topSlideIcon = findView(R.id.tv_top_slide);
            setListeners();
        }

        /**
         * Lays out the spot's images in a grid sized by how many there are, and hides the
         * container for a null or empty list. One image gets a single column. Two or four get two
         * columns with item width 44. Three, or five or more, get three columns with item width
         * 48. For example, 4 images form a 2x2 grid and 5 form rows of 3 and 2.
         */
        void setImages(List<String> urls) {
            if (urls == null || urls.isEmpty()) {
                imageContainer.setVisibility(View.GONE);
                return;
            }
            imageContainer.setVisibility(View.VISIBLE);
            ItemGridLayout<String> layout = new ImageListAdapter(this,
                    imageContainer, urls);
            switch (urls.size()) {
                case 1: {
                    layout.setColumnCount(1);
                }
                break;
                case 2:
                case 4: {
                    layout.setDividerRes(R.drawable.shape_divider_h4_trans);
                    layout.setColumnCount(2);
                    layout.setItemWidth(44.0f);
                }
                break;
                default: {
                    layout.setDividerRes(R.drawable.shape_divider_h4_trans);
                    layout.setColumnCount(3);
                    layout.setItemWidth(48.0f);
                }
                break;
            }
            layout.addItems(urls);
            layout.refresh();
        }

        /**
         * Background taps close the screen. The navigate listener reads the activity's post at
         * click time, so it follows a post swapped in by an edit, and it ignores taps while post
         * is null.
         */
        void setListeners() {
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            navigateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post == null) {
                        return;
                    }
                    PostNavigator.show(self() ,
                            view ,
                            post);
                }
            });
        }

        /**
         * Fills every view derived from the post and re-attaches the avatar and more listeners for
         * this post, so binding again after an edit replaces the old handlers. The more button
         * depends on ownership. The author sees an edit icon that opens PutFishSpotActivity under
         * request code 1001, and anyone else gets a menu to like or report.
         */
        void bindPost(final Post post) {
            ImageLoader.getInstance().display(activity, post.user.avatar, avatarView, ImageOptions.avatarOptions());
            nicknameView.setText(post.user.username);
            timeView.setText(post.created_at);
            commentNumView.setText(CountFormatter.formatCount(post.reply_count));
            contentView.setText(post.content);
            visitorAvatars.setData(post.visits);
            commentView.setLiked(post.star == 1);
            // The visitor row appears only when at least one visit is counted; a count of 0 hides
            // it.
            if (post.visits_count > 0){
                visitorLayout.setVisibility(View.VISIBLE);
                userNumView.setText(String.format("%s人来过此标点",CountFormatter.formatCount(post.visits_count)));
            }else {
                visitorLayout.setVisibility(View.GONE);
            }
            setImages(post.getImages());
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.startUserDetails(self() , post.user.user_no);
                }
            });
            moreView.setImageResource(UserManager.getInstance().isCurrentUser(post.user.user_no)
                    ? R.drawable.modify_icon
                    : R.drawable.fishing_location_more);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (UserManager.getInstance().isCurrentUser(post.user.user_no)) {
                        ActivityLauncher.startActivityForResult(
                                self(),
                                PutFishSpotActivity.createIntent(self(),
                                        post),
                                1001);
                    } else {
                        FishSpotMenuPopup morePopupMenu = new FishSpotMenuPopup(self());
                        morePopupMenu.setOnClickMoreListener(new FishSpotMenuPopup.OnMoreClickListener() {
                            @Override
                            public void onGoodClick() {
                                // Liking from the menu applies the same login and complete-profile
                                // checks as replying.
                                if (UserManager.getInstance().isLoggedIn()) {
                                    if (UserManager.getInstance().isProfileIncomplete()) {
                                        ActivityLauncher.startEditUserInfo(view.getContext());
                                    }else {
                                        likePost(null);
                                    }
                                }else {
                                    ActivityLauncher.startLogin(view.getContext());
                                }
                            }

                            @Override
                            public void onBadClick() {
                                if (UserManager.getInstance().isLoggedIn()) {
                                    ReportBody reportBody = new ReportBody();
                                    // Reporting needs login but not a complete profile. It reads
                                    // the activity's post field, which onCreate and
                                    // onActivityResult set to the same post they bind.
                                    reportBody.id = FishSpotDetailsActivity.this.post.id;
                                    reportBody.type = 2;
                                    ActivityLauncher.startActivity(self() ,
                                            ReportContentActivity.createIntent(self() ,
                                                    reportBody));
                                }else{
                                    ActivityLauncher.startLogin(self());
                                }
                            }
                        });
                        morePopupMenu.showAtLeft(moreView);
                    }
                }
            });
        }
    }
}
