/*
 * Shows a tab strip over a swipeable pager, with one tab and one feed page for each label fetched
 * from the server. loadLabels requests the labels on an IO thread and delivers the result on the
 * main thread, where showLabels rebuilds every tab and page. bindViews creates the view holder and
 * wires pull-to-refresh to loadLabels. initView triggers the first load. The request callbacks use
 * the viewHolder field, so the holder has to exist before a response arrives.
 */
package com.common.app.ui.home;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.common.app.api.ApiClient;
import com.common.app.core.adapter.FragmentArrayPagerAdapter;
import com.common.app.core.adapter.TabPageChangeListener;
import com.common.app.core.base.BaseFragment;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.NavigationBarUtils;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.common.widget.tab.TabUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Label;
import com.common.app.network.response.ListResponse;
import com.google.gson.reflect.TypeToken;
import com.sckj.woailure.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HomeFragment extends BaseFragment {

    private HomeViewHolder viewHolder;

    /**
     * Both callbacks run on the main thread because of observeOn, so they can change views
     * directly; each one stops the refresh spinner first.
     */
    private void loadLabels() {
        ApiClient.getInstance().getApiService()
                .getTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Label>>(new TypeToken<ListResponse<Label>>() {
                }.getType()) {
                    @Override
                    public void onError(int code, String message, ListResponse<Label> data) {
                        super.onError(code, message, data);

                        viewHolder.loadingView.setRefreshing(false);
                        // On failure the tabs from any earlier successful load are left in place,
                        // and the loading view switches to its error state.
                        viewHolder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(ListResponse<Label> data) {
                        viewHolder.loadingView.setRefreshing(false);

                        // Each success rebuilds the tabs and pages from data.rows rather than
                        // merging them with the existing ones.
                        viewHolder.showLabels(data.rows);
                    }
                });
    }

    @Override
    public void bindViews(View view) {
        viewHolder = new HomeViewHolder(view);
        // Pull-to-refresh simply repeats the whole label request.
        viewHolder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLabels();
            }
        });
    }

    @Override
    public void initView() {
        loadLabels();
    }

    private class HomeViewHolder extends BaseViewHolder {

        private final DachshundTabLayout tabLayout;
        private final ViewPager viewPager;
        private LoadingView loadingView;

        HomeViewHolder(View view) {
            super(view);
            tabLayout = findView(R.id.tabLayout_home);
            viewPager = findView(R.id.viewPager_home);
            loadingView = findView(R.id.loadingView);
            NavigationBarUtils.adjustView(activity, tabLayout);
        }

        void showLabels(List<Label> labels) {
            try {
                // Tabs and both kinds of listeners are cleared first, so a refresh does not stack
                // duplicate listeners on the same tab layout and pager.
                tabLayout.removeAllTabs();
                tabLayout.clearOnTabSelectedListeners();
                viewPager.clearOnPageChangeListeners();
                // The two arrays are parallel: index i holds the tab view and the page fragment
                // for labels.get(i), which keeps tab positions and page positions aligned.
                final AppCompatCheckedTextView[] textViews = new AppCompatCheckedTextView[labels.size()];
                Fragment[] fragments = new Fragment[labels.size()];
                for (int i = 0; i < labels.size(); i++) {
                    Label label = labels.get(i);

                    // label.value becomes the feed page's argument, while label.name becomes the
                    // tab's text.
                    fragments[i] = ListFragment.newInstance(label.value);

                    textViews[i] = TabItemFactory.createTab(getContext(),
                            label.name, 15, R.color.selector_top_tab_text, true);
                    tabLayout.addTab(tabLayout.newTab().setCustomView(textViews[i]));
                }
                // Linking runs in both directions: the tab layout follows pager swipes, and
                // TabPageChangeListener moves the pager when a tab is tapped.
                tabLayout.bindViewPager(viewPager, textViews);
                tabLayout.addOnTabSelectedListener(new TabPageChangeListener(viewPager, textViews));

                // The child fragment manager makes this fragment own the page fragments.
                FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments);
                // viewHolder is the outer field, which points to this holder instance, so this is
                // the same pager as viewPager.
                viewHolder.viewPager.setAdapter(pagerAdapter);
                // Selects index 1, the second label, after the adapter is set.
                TabUtils.selectTab(tabLayout, 1);
            } catch (Exception e) {
                // An exception during the rebuild is only printed and not rethrown, so the tabs
                // stay in whatever state they had reached.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
