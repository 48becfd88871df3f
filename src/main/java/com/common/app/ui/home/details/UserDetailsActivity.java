/*
 * Shows another user's profile: a header with name, avatar, counts, merchant status and follow and
 * chat buttons, a pager of three list fragments for that user, and a menu to block or report them.
 * The user id arrives in the intent_data_key extra written by createIntent. onCreate builds the
 * view holder and the pager, and every onResume refetches the profile and rebinds the header, so
 * counts are fresh on return. The fetched LureUser is kept in user; follow and chat do nothing
 * until the first load has succeeded. Follow updates the header from the server's reply, while a
 * successful block closes the screen.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.common.widget.tab.TabUtils;
import com.common.app.core.adapter.FragmentArrayPagerAdapter;
import com.common.app.core.adapter.TabPageChangeListener;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.NavigationBarUtils;
import com.common.app.core.util.ToastUtils;
import com.common.app.format.CountFormatter;
import com.common.app.format.UserNameFormatter;
import com.common.app.guard.ClickGuard;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.BlackResult;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.Post;
import com.common.app.popup.MoreMenuPopup;
import com.common.app.ui.home.report.ReportActivity;
import com.common.app.ui.mine.tabs.ArticleListFragment;
import com.common.app.ui.mine.tabs.DynamicListFragment;
import com.common.app.ui.mine.tabs.VideoListFragment;
import com.common.app.ui.wo.setting.business.BusinessBaseDetailsActivity;
import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 用户详情
 */

public class UserDetailsActivity extends BaseActivity {

    /**
     * Holds the header and tab views; it must be created after setContentView because its fields
     * look views up when it is constructed.
     */
    private UserInfoHolder userInfoHolder;
    /**
     * Read from the intent in onCreate and used for the fragments, every request, the report
     * screen and the chat.
     */
    private String userId;
    /**
     * Null until the first profile load succeeds and replaced on each later load.
     */
    private LureUser user;

    /**
     * Built once per onCreate. Page order must match the tab order in setupTabs, because the pager
     * and tab listeners link pages and tabs by index.
     */
    private void setupViewPager() {
        Fragment[] fragments = new Fragment[3];
        fragments[0] = DynamicListFragment.newInstance(userId);
        fragments[1] = VideoListFragment.newInstance(userId);
        fragments[2] = ArticleListFragment.newInstance(userId);

        FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments);
        userInfoHolder.viewPager.setAdapter(pagerAdapter);
        TabUtils.selectTab(userInfoHolder.tabLayout, 0);
    }

    /**
     * Runs on every onResume; on success the fetched user replaces the held one and the whole
     * header is rebound. On failure the previous user and header stay as they were.
     */
    private void loadUserInfo() {
        ApiClient.getInstance().getApiService().getUserDetail(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LureUser>(this, LureUser.class) {
                    @Override
                    public void onSuccess(LureUser user) {
                        UserDetailsActivity.this.user = user;
                        userInfoHolder.bindUser(UserDetailsActivity.this.user);
                    }
                });
    }

    /**
     * The extra key here must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, String userId) {
        return new Intent(context, UserDetailsActivity.class)
                .putExtra("intent_data_key", userId);
    }

    /**
     * Ignores taps before the profile has loaded. Only the followed flag from the response is
     * copied into the held user, so its other fields keep their loaded values, and the button is
     * then redrawn from it.
     */
    private void followUser() {
        if (user == null) return;
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService().follow(new PostData<>(new UserBody(userId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LureUser>(this, dialog, LureUser.class) {
                    @Override
                    public void onSuccess(LureUser user) {
                        UserDetailsActivity.this.user.followed = user.followed;
                        userInfoHolder.setFollowed(UserDetailsActivity.this.user.followed == 1);
                    }
                });

    }


    /**
     * Needs only userId, not a loaded user. When the reply says blocked is 1 it posts a Pair named
     * user_pull_black on the default EventBus and closes this screen; any other result only shows
     * a toast.
     */
    private void blockUser() {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService().block(new PostData<>(new UserBody(userId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BlackResult>(this, dialog, BlackResult.class) {
                    @Override
                    public void onSuccess(BlackResult blackResult) {
                        if (blackResult.blocked == 1) {
                            ToastUtils.show(self(), "");
                            EventBus.getDefault().post(new Pair("user_pull_black"));
                            finish();
                        } else {
                            ToastUtils.show(self(), "");
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationBarUtils.apply(this);
        // Must come before UserInfoHolder is created, since that class finds its views in field
        // initializers.
        setContentView(R.layout.activity_user_details);

        userInfoHolder = new UserInfoHolder(this);
        // Read before setupViewPager, which passes it to each fragment.
        userId = getIntent().getStringExtra("intent_data_key");

        setupViewPager();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first show right after onCreate, so this is the only place the profile
        // is loaded.
        loadUserInfo();
    }

    //UserInfoHolder
    private class UserInfoHolder extends BaseActivityHelper {

        /**
         * These initializers run right after the BaseActivityHelper constructor and before
         * setupTabs and bindListeners, so the views exist by the time those use them.
         */
        private final TabLayout tabLayout = findView(R.id.tabLayout_wo);
        private final ViewPager viewPager = findView(R.id.viewPager_wo);
        private final ImageView moreButton = findView(R.id.iv_more);
        private final ImageView backButton = findView(R.id.iv_back);

        private final TextView nameText = findView(R.id.tv_user);
        private final TextView userIdText = findView(R.id.tv_user_id);
        private final TextView introText = findView(R.id.tv_introduction);
        private final CircleImageView faceImage = findView(R.id.iv_face);

        private final AppCompatCheckedTextView followButton = findView(R.id.tv_follow);
        private final TextView chatButton = findView(R.id.tv_chat);

        private final TextView likeNumText = findView(R.id.tv_like_num);
        private final TextView followNumText = findView(R.id.tv_follow_num);
        private final TextView fansNumText = findView(R.id.tv_fans_num);


        private TextView businessStatusText = findView(R.id.tv_business_status);

        /**
         * Kept so bindUser can write the counts into the tabs; they are set in setupTabs, which
         * the constructor calls.
         */
        private AppCompatCheckedTextView tabPosts;
        private AppCompatCheckedTextView tabHits;
        private AppCompatCheckedTextView tabPoints;

        public UserInfoHolder(Activity activity) {
            super(activity);
            setupTabs();
            bindListeners();
        }

        /**
         * Attached once. The listeners read user and userId at click time, so they act on whatever
         * the latest load stored.
         */
        void bindListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on every tap.
                    MoreMenuPopup popup = new MoreMenuPopup(activity);
                    popup.setOnClickMoreListener(new MoreMenuPopup.MoreMenuListener() {
                        @Override
                        public void onBlackClick() {
                            //拉黑
                            blockUser();
                        }

                        @Override
                        public void onReportClick() {
                            //举报
                            ActivityLauncher.startActivity(self(), ReportActivity.createIntent(self(), 0, userId));
                        }
                    });
                    popup.showAtLeft(v);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            followButton.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser();
                }
            }));
            chatButton.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        // Opens a private chat with userId as the target and the loaded username
                        // as the title.
                        RongIM.getInstance().startConversation(self(), Conversation.ConversationType.PRIVATE, userId, user.username);
                    }
                }
            }));
        }

        /**
         * Builds three custom tabs in the same order as the pager's fragments. The Material page
         * listener moves the tab selection when the pager is swiped, and TabPageChangeListener is
         * given the pager and the tab views for taps on a tab.
         */
        void setupTabs() {
            AppCompatCheckedTextView[] tabs = new AppCompatCheckedTextView[3];
            tabs[0] = tabPosts = TabItemFactory.createTab(activity, "", 17, R.color.selector_tab_text, true);
            tabs[1] = tabHits = TabItemFactory.createTab(activity, "", 17, R.color.selector_tab_text, true);
            tabs[2] = tabPoints = TabItemFactory.createTab(activity, "", 17, R.color.selector_tab_text, true);

            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[0]));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[1]));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[2]));

            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabPageChangeListener(viewPager, tabs));
        }

        /**
         * Runs after each successful load. The avatar click listener is set again each time so it
         * opens the newest avatar URL.
         */
        void bindUser(LureUser user) {
            CharSequence name = UserNameFormatter.buildUserNameWithVip(user.username, user.gender, user.isVip());
            nameText.setText(name);

            ImageLoader.getInstance().display(self(), user.avatar, faceImage, ImageOptions.avatarOptions());

            faceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startActivity(self(), BigImagesActivity.createIntent(self(), user.avatar));
                }
            });

            userIdText.setText(String.format("", user.user_no));
            introText.setText(user.intro);
            likeNumText.setText(CountFormatter.formatCount(user.star_count));
            followNumText.setText(CountFormatter.formatCount(user.follow_count));
            fansNumText.setText(CountFormatter.formatCount(user.flower_count));

            tabPosts.setText(String.format("", CountFormatter.formatCount(user.post_count)));
            tabHits.setText(String.format("", CountFormatter.formatCount(user.hit_count)));
            tabPoints.setText(String.format("", CountFormatter.formatCount(user.point_count)));

            // Follow and chat are hidden when the profile is the signed-in user's own.
            followButton.setVisibility(UserManager.getInstance().isCurrentUser(user.user_no) ? View.GONE : View.VISIBLE);
            chatButton.setVisibility(UserManager.getInstance().isCurrentUser(user.user_no) ? View.GONE : View.VISIBLE);
            //特约路亚栏目 1：审批通过，0：待审批
            Post merchant = user.merchant;
            // A missing merchant or state hides the status, and so does any state other than the
            // two handled below.
            if (null != merchant && null != merchant.state) {
                switch (merchant.state) {
                    case "1":
                        businessStatusText.setVisibility(View.VISIBLE);
                        businessStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_id_icon, 0, 0, 0);
                        businessStatusText.setText(String.format("", user.merchant.name));
                        businessStatusText.setTextColor(ContextCompat.getColor(self(), R.color.color_white));

                        businessStatusText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityLauncher.startActivity(self(), BusinessBaseDetailsActivity.createIntent(self(), user.merchant.id));
                            }
                        });
                        break;
                    case "0":
                        businessStatusText.setVisibility(View.VISIBLE);
                        businessStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_id_underreview_icon, 0, 0, 0);
                        businessStatusText.setText("路亚商家号审核中…");
                        businessStatusText.setTextColor(ContextCompat.getColor(self(), R.color.color_96A5C4));
                        break;
                    default:
                        businessStatusText.setVisibility(View.GONE);
                        break;
                }
            } else {
                businessStatusText.setVisibility(View.GONE);
            }

            // Set last so the follow button reflects the freshly loaded user.
            setFollowed(user.followed == 1);
        }

        /**
         * The checked state is the inverse of followed: followed 1 gives setFollowed(true), which
         * leaves the button unchecked. Called both from bindUser and after a follow request.
         */
        void setFollowed(boolean followed) {
            followButton.setChecked(!followed);
            followButton.setText(followed ? "" : "");
        }

    }
}
