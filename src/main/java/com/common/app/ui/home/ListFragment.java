/*
 * Shows a paged feed of posts for one page type, which is read from the fragment arguments under
 * "data_page". loadPosts sends pageType and a ListBody built from the inherited layoutId, which
 * acts as the page counter. When layoutId is 0, the response replaces the list; otherwise it is
 * appended. The inherited loaded flag records whether more rows remain. The load-more footer
 * raises layoutId and fetches again, while pull-to-refresh and a "user_pull_black" event reset it
 * to 0. The fragment registers with EventBus in bindViews and builds a fresh adapter in initView.
 */
package com.common.app.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseFragment;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.DisplayUtil;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ListFragment extends BaseFragment {

    private FeedAdapter adapter;
    private ListViewHolder viewHolder;

    private String pageType;

    /**
     * Each call fetches the single page named by the current layoutId. Callers set layoutId before
     * calling.
     */
    private void loadPosts() {
        ApiClient.getInstance()
                .getApiService()
                .getFlows(pageType, new ListBody(layoutId).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Post>>(new TypeToken<ListResponse<Post>>() {
                }.getType()) {
                    @Override
                    public void onError(int code, String message, ListResponse<Post> data) {
                        super.onError(code, message, data);
                        // The error view appears only when the list is empty, so a failed later
                        // page keeps the rows already shown.
                        if (adapter.getCount() == 0) {
                            viewHolder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<Post> data) {
                        // For example, a refresh sets layoutId to 0, so the old rows are cleared
                        // before the first page is added.
                        if (layoutId == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // For example, with total 25 and 10 rows shown, 10 < 25 gives true and
                        // more pages can load. Once 25 rows are shown, it gives false and the
                        // footer is stopped.
                        loaded = adapter.getCount() < data.total;
                        if (!loaded) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The swipe indicator is turned off here rather than in onSuccess.
                        viewHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * initView reads the argument back under the same "data_page" key, and Android keeps fragment
     * arguments when the fragment is recreated.
     */
    public static Fragment newInstance(String page) {
        Fragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_page", page);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void bindViews(View view) {
        viewHolder = new ListViewHolder(view);

        // The guard keeps the same subscriber from being registered twice if views are bound
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initView() {
        Bundle bundle = getArguments();
        // This assumes the fragment was created through newInstance; otherwise getArguments
        // returns null.
        pageType = bundle.getString("data_page");

        adapter = new FeedAdapter(activity);
        // A view made again gets a new, empty adapter, so paging starts again from the first page.
        layoutId = 0;
        loaded = false;
        viewHolder.recyclerView.setAdapterWithProgress(adapter);
        viewHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                layoutId = 0;
                loadPosts();
            }
        });
        // onMoreShow runs when the footer scrolls into view. It advances the page only while
        // loaded is true, so no request follows the last page.
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (loaded) {
                    layoutId++;
                    loadPosts();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // The first request uses layoutId 0, which was set just above.
        loadPosts();
    }

    // Reload from the first page when a user has been blocked
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Pair pair) {
        String action = pair.first;
        // Only this one action string is handled; any other value of pair.first does nothing.
        switch (action) {
            case "user_pull_black":
                layoutId = 0;
                loadPosts();
                break;
        }
    }

    /**
     * Static, so it holds no reference to the fragment. It only configures the list view.
     */
    private static class ListViewHolder extends BaseViewHolder {

        private final EasyRecyclerView recyclerView;

        ListViewHolder(View view) {
            super(view);

            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Rows are separated by a black divider 4 dp high, converted to pixels for the current
            // screen.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext(), R.color.color_black), DisplayUtil.dpToPx(getContext(), 4.0F)));

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }
}
