/*
 * Shows one user's posts as a paged feed with pull-to-refresh, built on FeedAdapter with user
 * clicks turned off. newInstance puts the user number into the arguments, and bindViews reads it
 * back. layoutId is the page index, and the inherited loaded flag records whether more rows
 * remain. Refresh and login-state changes go back to page 0, load-more moves one page on, and a
 * page-0 answer replaces the list while later answers append. Deleting the last post switches to
 * the empty view.
 */
package com.common.app.ui.mine.tabs;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseFragment;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.DisplayUtil;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.ui.MainViewModel;
import com.common.app.ui.home.Action;
import com.common.app.ui.home.FeedAdapter;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DynamicListFragment extends BaseFragment {

    /**
     * Sets up the list look: a vertical list with 4dp black dividers between rows.
     */
    private static class DynamicListHolder extends BaseViewHolder {

        private final EasyRecyclerView recyclerView = findView(R.id.easyRecyclerView);

        public DynamicListHolder(View view) {
            super(view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext(),
                    R.color.color_black), DisplayUtil.dpToPx(getContext(), 4f)));
        }

    }

    private String userNo;
    private DynamicListHolder holder;
    private FeedAdapter adapter;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * The user number is stored under the "data_page" key that bindViews reads. A fragment made
     * with the plain constructor has no arguments, so userNo stays null.
     */
    public static Fragment newInstance(String userNo) {
        Fragment dynamicFragment = new DynamicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_page", userNo);
        dynamicFragment.setArguments(bundle);
        return dynamicFragment;
    }

    @Override
    public void bindViews(View view) {
        holder = new DynamicListHolder(view);
        if (getArguments() != null)
            userNo = getArguments().getString("data_page");
    }

    @Override
    public void initView() {
        adapter = new FeedAdapter(activity);
        // A view made again gets a new, empty adapter, so paging starts again from the first page.
        layoutId = 0;
        adapter.setEnableUserClick(false);
        // The progress view shows until the first answer fills the adapter.
        holder.recyclerView.setAdapterWithProgress(adapter);
        // 为LivaData绑定监听
        new ViewModelProvider(requireActivity()).get(MainViewModel.class).getStateLiveData()
                .observe(getViewLifecycleOwner(), loggedIn -> resetAndLoad(loggedIn));
        // 下拉刷新
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                layoutId = 0;
                loadDynamics();
            }
        });

        // 上滑加载
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Asks for the next page only while the last answer reported more rows than the
                // adapter holds.
                if (loaded) {
                    layoutId++;
                    loadDynamics();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        // Runs after the adapter removes a deleted post. It only switches to the empty view when
        // no rows remain; it does not reload.
        adapter.setOnDeletePostListener(new Action() {
            @Override
            public void perform() {
                if (adapter.getCount() == 0)
                    holder.recyclerView.showEmpty();
            }
        });
        loadDynamics();
    }

    /**
     * The login flag is not read; any change of state starts again at page 0, whose answer
     * replaces the list.
     */
    private void resetAndLoad(Boolean loggedIn) {
        layoutId = 0;
        loadDynamics();
    }

    private void loadDynamics() {
        // The page this request asks for; a refresh may reset layoutId before it answers.
        final int page = layoutId;
        // ListBody turns layoutId into the paging form fields, and the TypeToken lets the reply be
        // parsed into a list of posts.
        ApiClient.getInstance().getApiService().getUserPosts(userNo, new ListBody(layoutId).getForm()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<com.common.app.network.response.Post>>(new TypeToken<ListResponse<com.common.app.network.response.Post>>() {
                }.getType()) {
                    @Override
                    public void onError(int code, String msg, ListResponse<com.common.app.network.response.Post> listResponse) {
                        super.onError(code, msg, listResponse);
                        // The error view is shown only when the list is empty; rows already loaded
                        // stay visible.
                        if (adapter.getCount() == 0)
                            holder.recyclerView.showError();
                        // A failed later page is asked for again on the next load-more.
                        if (layoutId > 0)
                            layoutId--;
                    }

                    @Override
                    public void onSuccess(ListResponse<com.common.app.network.response.Post> listResponse) {
                        // Only a page-0 answer clears the adapter, so a refresh replaces the rows
                        // instead of adding a second copy.
                        if (page == 0)
                            adapter.clear();
                        adapter.addAll(listResponse.rows);
                        // Example: with a reported total of 12 and answers of 10 and then 2 rows,
                        // the count goes from 10 to 12; loaded becomes true and then false, and
                        // stopMore ends paging.
                        loaded = adapter.getCount() < listResponse.total;
                        if (!loaded)
                            adapter.stopMore();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh spinner when the request finishes.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }
}
