package com.common.app.ui;

import com.orhanobut.logger.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.tab.TabItem;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.common.widget.tab.TabUtils;
import com.common.app.core.adapter.FragmentArrayStateAdapter;
import com.common.app.core.adapter.TabPagerSyncListener;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.permission.PermissionUtil;
import com.common.app.update.UpdateManager;
import com.common.app.core.util.GsonHolder;
import com.common.app.core.util.NavigationBarUtils;
import com.common.app.model.Pair;
import com.common.app.guard.ClickGuard;
import com.common.app.im.ImHelper;
import com.common.app.location.LocationManager;
import com.common.app.popup.ReleasePopup;
import com.common.app.ui.home.HomeFragment;
import com.common.app.ui.map.MapFragment;
import com.common.app.ui.message.MessageFragment;
import com.common.app.ui.mine.MineFragment;
import com.common.app.widget.RightMenuView;
import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements LocationManager.LocationListener, IUnReadMessageObserver {

    private MainViews views;
    private MainViewModel viewModel;

    private void initTabs() {
        Fragment[] fragments = new Fragment[]{
                new HomeFragment(),
                new MapFragment(),
                new ListFragment(),
                new MessageFragment(),
                new MineFragment()
        };
        FragmentArrayStateAdapter adapter = new FragmentArrayStateAdapter(
                getSupportFragmentManager(),
                fragments);

        views.tabLayout.addOnTabSelectedListener(new TabPagerSyncListener(views.container,
                views.tabLabels.toArray(new AppCompatCheckedTextView[0]), adapter));
        TabUtils.selectTab(views.tabLayout, 0);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    private void updateBadge(int count) {
        if (count > 0) {
            views.badgeView.setVisibility(View.VISIBLE);
            views.badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            views.badgeView.setVisibility(View.GONE);
        }
    }

    private void updateUnreadCount() {
        final int pushCount = UserManager.getInstance().getInt("user_push_fans")
                + UserManager.getInstance().getInt("user_push_active");
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer unreadMessage) {
                if (unreadMessage != null) {
                    int total = pushCount + unreadMessage;
                    updateBadge(total);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                updateBadge(pushCount);
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    @Override
    public void onLocationFailed() {
        LocationManager.getInstance().removeOnLocationListener(this);
    }

    @Override
    public void onLocationReceived(AMapLocation location) {
        LocationManager.getInstance().removeOnLocationListener(this);
        // 设置坐标
        views.rightMenuView.setLocation(location);
    }

    @Override
    protected void handleEvent(Pair pair) {
        switch (pair.first) {
            case "push_fans":
            case "push_active":
                updateUnreadCount();
                break;
            case "map_open_setting":
                if (!TextUtils.isEmpty(pair.second)) {
                    LatLng latLng = GsonHolder.getGson().fromJson(pair.second, LatLng.class);
                    views.rightMenuView.setLatLng(latLng);
                }
                views.drawerLayout.openDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtils.apply(this);
        setContentView(R.layout.activity_main);
        views = new MainViews(this);

        // connect rong cloud
        ImHelper.connect(UserManager.getInstance().getImToken());

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.getStateLiveData().observe(this, state -> {
        });

        views.releaseButton.setOnClickListener(new ClickGuard(true, v ->
                PermissionUtil.requestPermissions(self(), new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        ReleasePopup.show(self(), v);
                    }

                    @Override
                    public void onDenied(String permission, boolean dontAskAgain) {

                    }
                }, PermissionUtil.locationPermissions)));

        // Tab
        initTabs();

        // 设置定位
        LocationManager.getInstance().addOnLocationListener(this);
        LocationManager.getInstance().initWithPermission(this);

        // 添加消息监听
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.PRIVATE);

        // 更新检测
        new UpdateManager(this).checkForUpdate(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁
        LocationManager.getInstance().destroy();
        // 移除消息监听
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.refresh();
    }

    @Override
    public void onCountChanged(int count) {
        Logger.d("main message not read：" + count);
        updateBadge(UserManager.getInstance().getInt("user_push_fans")
                + UserManager.getInstance().getInt("user_push_active")
                + count);
    }

    private class MainViews extends BaseActivityHelper {

        private FrameLayout container;
        private TabLayout tabLayout;
        private ImageView releaseButton;
        private DrawerLayout drawerLayout;
        private RightMenuView rightMenuView;

        private TextView badgeView;

        private List<TabItem> tabItems;
        // for sync
        private List<AppCompatCheckedTextView> tabLabels;

        public MainViews(Activity activity) {
            super(activity);
            container = findView(R.id.container);
            tabLayout = findView(R.id.tabLayout);
            releaseButton = findView(R.id.iv_release);
            drawerLayout = findView(R.id.drawerLayout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            rightMenuView = findView(R.id.rightMenuView);

            setupTabItems();
        }

        void setupTabItems() {
            tabItems = new ArrayList<>();
            TabItemFactory factory = new TabItemFactory(activity, tabLayout);
            tabItems.add(factory.createIconItem(R.drawable.selector_main_home));
            tabItems.add(factory.createIconItem(R.drawable.selector_main_position));
            tabItems.add(factory.createTextItem(getString(R.string.empty)));
            tabItems.add(factory.createIconItem(R.drawable.selector_main_message));
            tabItems.add(factory.createIconItem(R.drawable.selector_main_wo));
            // add tabs
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(0).view));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(1).view));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(2).view));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(3).view));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItems.get(4).view));
            // check views
            tabLabels = Arrays.asList(tabItems.get(0).label, tabItems.get(1).label, tabItems.get(2).label,
                    tabItems.get(3).label, tabItems.get(4).label);
            // init tabs
            tabItems.get(2).view.setVisibility(View.INVISIBLE);
            badgeView = tabItems.get(3).badge;
        }
    }
}
