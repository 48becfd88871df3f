/*
 * Lists the posts returned by getUserActivities for the user number passed in the intent, with
 * pull-to-refresh and load-more. Paging runs on the inherited pageIndex and optionFlag: refresh
 * sets pageIndex to 0, and load-more raises it only while optionFlag is true. Each answer either
 * replaces the list (page 0) or appends to it, and optionFlag is recomputed from the server's
 * total. The list's error view appears only when nothing has been loaded yet.
 */
package com.common.app.ui.wo.setting.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.ui.base.PostAdapter;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BusinessPostActivity extends BaseActivity {
    /**
     * Created in onCreate before the first loadPosts, so the callbacks can use its recycler view.
     */
    private PostListHolder holder;
    private PostAdapter adapter;
    /**
     * May be empty when the screen was opened through the one-argument createIntent.
     */
    private String userNo;
    private static class PostListHolder extends ToolbarHelper {
        private EasyRecyclerView recyclerView;

        protected PostListHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("活动列表"));
            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    /**
     * Requests page pageIndex for userNo and applies the answer on the main thread.
     */
    private void loadPosts() {


        ApiClient.getInstance().getApiService()
                .getUserActivities(userNo, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Post>>(new TypeToken<ListResponse<Post>>() {
                }.getType()) {
                    @Override
                    public void onError(int code, String msg, ListResponse<Post> result) {
                        super.onError(code, msg, result);
                        // A failed later page leaves the loaded items on screen; the error view
                        // replaces the list only when it is empty.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<Post> result) {
                        // Page 0 clears first, so a refresh replaces stale rows instead of
                        // duplicating them.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(result.rows);
                        // More pages exist while fewer items are shown than the server total. For
                        // example, with total 25 and pages of 10, the count goes 10, 20, then 25,
                        // and only the third answer sets optionFlag false and calls stopMore.
                        optionFlag = adapter.getCount() < result.total;
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the refresh spinner never stays on.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent createIntent(Context context) {
        // An empty userNo is sent as is to getUserActivities.
        return createIntent(context, "");
    }

    /**
     * The value travels under "intent_data_key", which onCreate reads back into userNo.
     */
    public static Intent createIntent(Context context , String userNo) {
        return new Intent(context, BusinessPostActivity.class).putExtra("intent_data_key", userNo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        holder = new PostListHolder(this);

        userNo = getIntent().getStringExtra("intent_data_key");

        adapter = new PostAdapter(this);
        // The progress variant shows the list's progress view until the first data or error
        // arrives.
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadPosts();
            }
        });

        // This footer replaces the load-more footer once stopMore is called.
        adapter.setNoMore(R.layout.x_view_no_more);
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Only fetches while the last answer left items beyond the loaded count.
                if (optionFlag) {
                    pageIndex += 1;
                    loadPosts();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        loadPosts();
    }
}
