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
import com.common.app.common.widget.tab.TabLayoutUtils;
import com.common.app.common.widget.tab.TabTextViewFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Label;
import com.common.app.network.response.ListResponse;
import com.google.gson.reflect.TypeToken;
import com.sckj.woailure.R;

import java.util.List;

/**
 * Home screen: loads the label list and builds one tab and one ListFragment page per label.
 */
public class HomeFragment extends BaseFragment {

    private HomeViewHolder viewHolder;

    /**
     * Runs on first display and on every pull-to-refresh; the request runs off the main thread and
     * results come back on the main thread.
     */
    private void loadLabels() {
        ApiClient.getInstance().getApiService()
                .getLabels()
                .subscribeOn(d.a.f0.a.b())
                .observeOn(d.a.x.b.a.a())
                .subscribe(new BaseObserver<ListResponse<Label>>(new TypeToken<ListResponse<Label>>() {
                }.getType()) {
                    @Override
                    public void onError(int code, String message, ListResponse<Label> data) {
                        super.onError(code, message, data);

                        // The error state is shown on failure and any tabs from an earlier success
                        // are left in place.
                        viewHolder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(ListResponse<Label> data) {

                        // Assumes rows is non-null; an empty list builds no tabs.
                        viewHolder.showLabels(data.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner after both success and error.
                        viewHolder.loadingView.setRefreshing(false);
                    }
                });
    }

    @Override
    public void bindViews(View view) {
        viewHolder = new HomeViewHolder(view);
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

        /**
         * Tabs and pages are built in parallel arrays, so index i of textViews, fragments and
         * labels always refers to the same label.
         */
        void showLabels(List<Label> labels) {
            try {
                final AppCompatCheckedTextView[] textViews = new AppCompatCheckedTextView[labels.size()];
                Fragment[] fragments = new Fragment[labels.size()];
                for (int i = 0; i < labels.size(); i++) {
                    Label label = labels.get(i);

                    fragments[i] = ListFragment.newInstance(label.value);

                    textViews[i] = TabTextViewFactory.create(getContext(),
                            label.name, 15, R.color.selector_top_tab_text, true);
                    // Tabs are appended without clearing existing ones, so each successful refresh
                    // adds another full set of tabs.
                    tabLayout.c(tabLayout.x().o(textViews[i]));
                }
                tabLayout.bindViewPager(viewPager, textViews);
                tabLayout.addOnTabSelectedListener(new TabPageChangeListener(viewPager, textViews));

                FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments);
                viewHolder.viewPager.setAdapter(pagerAdapter);
                TabLayoutUtils.configure(tabLayout, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
