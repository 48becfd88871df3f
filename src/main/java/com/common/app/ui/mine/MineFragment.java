/*
 * Shows the signed-in user's profile page: a header with avatar, nickname, counts and merchant
 * status, above three tabs whose pager holds the post, hit and point lists. bindViews builds
 * MineHeader from the root view, and initView then gives its pager the three list fragments and
 * selects the first tab. Each time the page resumes or is shown again, the header is first reset
 * from values UserManager already holds. loadUserInfo then fetches the user detail, saves it back
 * into UserManager and fills the header again, this time with counts and merchant state.
 * Signed-out users see placeholder values, and the gated buttons send them to login.
 */
package com.common.app.ui.mine;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.common.widget.tab.TabUtils;
import com.common.app.core.adapter.FragmentArrayPagerAdapter;
import com.common.app.core.adapter.TabPageChangeListener;
import com.common.app.core.base.BaseFragment;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.CountFormatter;
import com.common.app.format.UserNameFormatter;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.LureUser;
import com.common.app.ui.mine.tabs.ArticleListFragment;
import com.common.app.ui.mine.tabs.DynamicListFragment;
import com.common.app.ui.mine.tabs.VideoListFragment;
import com.common.app.ui.wo.interactive.FansActivity;
import com.common.app.ui.wo.interactive.FollowActivity;
import com.common.app.ui.wo.interactive.LikeListActivity;
import com.common.app.ui.wo.member.MemberActivity;
import com.common.app.ui.wo.person.EditPersonActivity;
import com.common.app.ui.wo.setting.SettingActivity;
import com.common.app.ui.wo.setting.business.BusinessBaseDetailsActivity;
import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    /**
     * Holds every header view, looked up once from the fragment's root view, and keeps the tab
     * views so that refresh and bindUserCounts can write counts into them. Its constructor wires
     * the tabs and click handlers at once, so each of these ids must exist in the layout passed to
     * bindViews.
     */
    private class MineHeader extends BaseViewHolder {
        /**
         * The same three views as postTab, hitTab and pointTab, in tab order; they are also handed
         * to TabPageChangeListener.
         */
        private AppCompatCheckedTextView[] tabs;
        private final TabLayout tabLayout = findView(R.id.tabLayout_wo);
        private final ViewPager viewPager = findView(R.id.viewPager_wo);
        private final ImageView settingIcon = findView(R.id.iv_setting);
        private final TextView likeLabel = findView(R.id.tv_like);
        private final TextView followLabel = findView(R.id.tv_follow);
        private final TextView fansLabel = findView(R.id.tv_fans);
        private final TextView likeNum = findView(R.id.tv_like_num);
        private final TextView followNum = findView(R.id.tv_follow_num);
        private final TextView fansNum = findView(R.id.tv_fans_num);
        private final TextView editButton = findView(R.id.tv_edit_person);
        private final TextView memberButton = findView(R.id.tv_member);
        private final TextView nicknameView = findView(R.id.tv_nickname);
        private final CircleImageView avatarView = findView(R.id.iv_face);
        private final TextView userIdView = findView(R.id.tv_user_id);
        private final TextView introView = findView(R.id.tv_introduction);
        private final TextView businessStatusView = findView(R.id.tv_business_status);
        private AppCompatCheckedTextView postTab, hitTab, pointTab;

        public MineHeader(View view) {
            super(view);
            setupTabs();
            bindClickListeners();
        }

        /**
         * Settings opens for anyone. The like, fans, follow, edit and member buttons check login
         * when clicked, so a user who signs in later reaches the real screen without the handlers
         * being set again. The nickname only reacts while signed out, when refresh styles it as a
         * gray login button.
         */
        void bindClickListeners() {
            settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startActivity(activity, SettingActivity.newIntent(activity));
                }
            });
            likeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isLoggedIn())
                        ActivityLauncher.startActivity(activity, LikeListActivity.newIntent(activity));
                    else
                        ActivityLauncher.startLogin(activity);
                }
            });
            fansLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isLoggedIn())
                        ActivityLauncher.startActivity(activity, FansActivity.newIntent(activity));
                    else
                        ActivityLauncher.startLogin(activity);
                }
            });
            followLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isLoggedIn())
                        ActivityLauncher.startActivity(activity, FollowActivity.newIntent(activity));
                    else
                        ActivityLauncher.startLogin(activity);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isLoggedIn())
                        ActivityLauncher.startActivity(activity, EditPersonActivity.createIntent(activity));
                    else
                        ActivityLauncher.startLogin(activity);
                }
            });
            memberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isLoggedIn())
                        ActivityLauncher.startActivity(activity, MemberActivity.createIntent(activity));
                    else
                        ActivityLauncher.startLogin(activity);
                }
            });
            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserManager.getInstance().isLoggedIn())
                        ActivityLauncher.startLogin(activity);
                }
            });
        }

        /**
         * The tab order must match the fragment order in initView, because only the pager index
         * links them: tab 0 (postTab) sits over the list from getUserPosts, tab 1 (hitTab) over
         * getUserHits, and tab 2 (pointTab) over getUserPoints.
         */
        void setupTabs() {
            tabs = new AppCompatCheckedTextView[3];
            tabs[0] = postTab = TabItemFactory.createTab(activity, "", 17, R.color.selector_tab_text, true);
            tabs[1] = hitTab = TabItemFactory.createTab(activity, "", 17, R.color.selector_tab_text, true);
            tabs[2] = pointTab = TabItemFactory.createTab(activity, "", 17, R.color.selector_tab_text, true);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[0]));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[1]));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[2]));
            // These two listeners keep pager and tabs in step both ways: a swipe moves the tab
            // indicator, and a tab selection goes to TabPageChangeListener together with the pager
            // and the tab views.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabPageChangeListener(viewPager, tabs));
        }

        /**
         * Redraws the header only from what UserManager already caches, with no network call.
         * Signed in, it fills id, avatar, intro and nickname but leaves counts and merchant status
         * as they are, since bindUserCounts sets those once loadUserInfo answers. Signed out, it
         * clears everything, shows zero counts and hides the merchant row.
         */
        void refresh() {
            if (UserManager.getInstance().isLoggedIn()) {
                userIdView.setText(String.format("", UserManager.getInstance().getUserId()));
                ImageLoader.getInstance().display(activity, UserManager.getInstance().getString("user_avatar"),
                        avatarView, ImageOptions.avatarOptions());
                introView.setText(UserManager.getInstance().getString("user_introduction"));

                // Nickname styling flips with login state: plain, start-aligned 20sp text here,
                // and a centered 15sp gray button in the signed-out branch.
                nicknameView.setBackgroundResource(R.color.color_transparent);
                nicknameView.setGravity(Gravity.START);

                nicknameView.setTextSize(20.0f);

                nicknameView.setText(UserNameFormatter.buildUserNameWithVip(UserManager.getInstance().getNickname(),
                        UserManager.getInstance().getString("user_gender"), UserManager.getInstance().isVip()));
                // Tapping the avatar opens it full size; the URL is read from UserManager at tap
                // time, not captured when the listener is set.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startActivity(activity, BigImagesActivity.createIntent(activity, UserManager
                                .getInstance().getString("user_avatar")));
                    }
                });
            } else {
                userIdView.setText("");
                avatarView.setImageResource(R.drawable.x_avatar);
                introView.setText(null);
                nicknameView.setGravity(Gravity.CENTER);
                nicknameView.setTextSize(15.0f);
                nicknameView.setBackgroundResource(R.drawable.shape_button_gray_off);
                nicknameView.setText("");
                businessStatusView.setVisibility(View.GONE);
                likeNum.setText("0");
                followNum.setText("0");
                fansNum.setText("0");
                postTab.setText(String.format("", "0"));
                hitTab.setText(String.format("", "0"));
                pointTab.setText(String.format("", "0"));
            }
        }

        /**
         * Writes the server's counts into the three labels and the three tabs, then chooses the
         * merchant row from UserManager's merchant state. "0" shows the under-review icon, text
         * and color; "1" shows the merchant entry with a tap link; any other value, such as "-1",
         * hides the row.
         */
        void bindUserCounts(LureUser user) {
            likeNum.setText(CountFormatter.formatCount(user.star_count));
            followNum.setText(CountFormatter.formatCount(user.follow_count));
            fansNum.setText(CountFormatter.formatCount(user.flower_count));
            postTab.setText(String.format("", CountFormatter.formatCount(user.post_count)));
            hitTab.setText(String.format("", CountFormatter.formatCount(user.hit_count)));
            pointTab.setText(String.format("", CountFormatter.formatCount(user.point_count)));
            switch (UserManager.getInstance().getMerchantState()) {
                case "0":
                    businessStatusView.setVisibility(View.VISIBLE);
                    businessStatusView
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_id_underreview_icon, 0, 0, 0);
                    businessStatusView.setText("\u8def\u4e9a\u5546\u5bb6\u53f7\u5ba1\u6838\u4e2d\u2026");
                    businessStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_96A5C4));
                    break;
                case "1":
                    businessStatusView.setVisibility(View.VISIBLE);
                    businessStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.merchant_id_icon, 0, 0, 0);
                    // This branch reads user.merchant for the name and, on tap, for its id, so a
                    // user in state "1" must come with a merchant object.
                    businessStatusView.setText(String.format("", user.merchant.name));
                    businessStatusView.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.color_white));
                    businessStatusView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityLauncher.startActivity(getActivity(),
                                    BusinessBaseDetailsActivity
                                            .createIntent(getActivity(), user.merchant.id));
                        }
                    });
                    break;
                default:
                    businessStatusView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Created in bindViews; initView, refresh and loadUserInfo all use it, so bindViews must run
     * before them.
     */
    private MineHeader header;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wo;
    }

    @Override
    public void initView() {

        // 关联布局控件
        FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(),
                new Fragment[]{new DynamicListFragment(),
                        new VideoListFragment(),
                        new ArticleListFragment()});
        // Pager pages follow the fragment array order above, and the tabs built in setupTabs
        // mirror that order.
        header.viewPager.setAdapter(pagerAdapter);
        TabUtils.selectTab(header.tabLayout, 0);
    }

    @Override
    public void bindViews(View view) {
        header = new MineHeader(view);
    }

    /**
     * Showing the fragment again through hide and show does not trigger onResume, so the header is
     * refreshed and reloaded here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            header.refresh();
            loadUserInfo();
        }
    }

    /**
     * Resets the header from cached values at once, so a sign-out made elsewhere shows without
     * waiting for the network, and then asks for fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        header.refresh();
        loadUserInfo();
    }

    /**
     * Does nothing while signed out, so the placeholders set by refresh stay. Otherwise it fetches
     * the user's detail on an IO thread and handles the reply on the main thread, where the views
     * can be touched.
     */
    private void loadUserInfo() {
        if (UserManager.getInstance().isLoggedIn())
            ApiClient.getInstance().getApiService().getUserDetail(UserManager.getInstance().getUserId())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<LureUser>(getActivity(),
                    LureUser.class) {

                @Override
                public void onSuccess(LureUser lureUser) {
                    // Saved before the header is redrawn, because refresh reads its values from
                    // UserManager rather than from lureUser.
                    UserManager.getInstance().saveLureUser(lureUser);
                    // A missing merchant, or one with no state, is stored as "-1", which falls to
                    // the hidden default case in bindUserCounts.
                    if (lureUser.merchant != null && lureUser.merchant.state != null) {
                        UserManager.getInstance().putString("user_merchant_state", lureUser.merchant.state);
                    } else
                        UserManager.getInstance().putString("user_merchant_state", "-1");
                    // refresh user cache
                    if (!TextUtils.isEmpty(lureUser.avatar))
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(lureUser.user_no, lureUser.username,
                                Uri.parse(lureUser.avatar)));
                    // Runs only after the save above. The chat user cache is updated first, and
                    // only when an avatar is present. bindUserCounts comes last because refresh's
                    // signed-in branch leaves the counts untouched.
                    header.refresh();
                    header.bindUserCounts(lureUser);
                }

            });
    }

}
