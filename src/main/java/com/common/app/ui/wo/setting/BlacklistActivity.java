/*
 * Displays a paged list of users fetched from the blocks endpoint, and lets a row's button send
 * that user's user_no to the block endpoint. onCreate builds the view and adapter, registers the
 * refresh and load-more listeners, then asks for the first page. loadData is the only fetch path;
 * it is steered by pageIndex and optionFlag, which are inherited from BaseActivity. A refresh sets
 * pageIndex to 0, a load-more adds one, and the response handler either replaces or appends rows,
 * then recomputes optionFlag from the server's total.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.BlackResult;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.UserData;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class BlacklistActivity extends BaseActivity {

    /**
     * Toolbar helper that owns the EasyRecyclerView; it is created in onCreate before any request
     * is made.
     */
    private BlacklistView view;
    private BlacklistAdapter adapter;

    /**
     * Requests page pageIndex and merges the reply into the adapter. Callbacks are observed on the
     * main thread, so they can touch the adapter and the recycler view directly.
     */
    private void loadData() {
        // The page this request asks for; a refresh may reset pageIndex before it answers.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService()
                .getBlocks(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<UserData>>(new TypeToken<ListResponse<UserData>>() {

                }.getType()) {
                    @Override
                    public void onError(int status, String message, ListResponse<UserData> response) {
                        super.onError(status, message, response);
                        // 列表为空时显示错误页
                        if (adapter.getCount() == 0) {
                            view.recyclerView.showError();
                        }
                        // A failed later page is asked for again on the next load-more.
                        if (pageIndex > 0) {
                            // Example: a load-more raised pageIndex from 2 to 3 and page 3 failed,
                            // so pageIndex drops back to 2. The next onMoreShow then asks for 3
                            // again instead of skipping it.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<UserData> response) {
                        // 第一页时先清空列表
                        if (page == 0) {
                            // Checks the captured page, not pageIndex, so only a reply to a page-0
                            // request wipes the rows already shown.
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // Example: 20 rows shown and total 45 gives true, so more pages are
                        // allowed; once 45 rows are shown it is false and the load-more footer is
                        // stopped.
                        optionFlag = adapter.getCount() < response.total;
                        // 没有更多数据时停止加载更多
                        if (! optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the pull-to-refresh spinner when the request ends.
                        view.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_theme);

        view = new BlacklistView(this);
        adapter = new BlacklistAdapter(this);
        // Attaching with progress shows the loading state until the adapter gets rows.
        view.recyclerView.setAdapterWithProgress(adapter);

        view.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 makes onSuccess clear the old rows before adding the fresh first page.
                pageIndex = 0;
                loadData();
            }
        });

        // Load-more footer; tapping it does nothing, and only showing it triggers a fetch.
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreClick() {

            }

            @Override
            public void onMoreShow() {
                // optionFlag is false after the last page, so scrolling to the footer then sends
                // no request.
                if (optionFlag) {
                    pageIndex += 1;
                    loadData();
                }
            }
        });

        // Initial fetch uses whatever pageIndex holds when the activity is created.
        loadData();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, BlacklistActivity.class);
    }

    /**
     * Binds each UserData row to an item_blacklist view through UserViewHolder.
     */
    private class BlacklistAdapter extends RecyclerArrayAdapter<UserData> {

        public BlacklistAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<UserData> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(parent);
        }

        private class UserViewHolder extends BaseViewHolder<UserData> {

            private final CircleImageView avatarView;
            private final TextView nicknameView;
            private final AppCompatCheckedTextView blackButton;

            public UserViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_blacklist);
                avatarView = $(R.id.iv_face);
                nicknameView = $(R.id.tv_nickname);
                blackButton = $(R.id.tv_black);
            }

            @Override
            public void setData(UserData data) {
                super.setData(data);
                ImageLoader.getInstance().display(getContext(),
                        data.avatar, avatarView, ImageOptions.avatarOptions());
                nicknameView.setText(data.username);

                // The listener is set on every bind so that it captures this row's data; holders
                // are reused for other rows.
                blackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        blockUser(data);
                    }
                });
            }
        }
    }

    /**
     * Sends the user's user_no to the block endpoint. The loading dialog and this activity are
     * handed to BaseObserver together with the expected result class.
     */
    private void blockUser(final UserData user) {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .block(new PostData<UserBody>(new UserBody(user.user_no)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BlackResult>(this, dialog, BlackResult.class) {
                    @Override
                    public void onSuccess(BlackResult result) {
                        // The row is only dropped when the returned blocked flag is anything other
                        // than 1; otherwise the list is left unchanged.
                        if (result.blocked != 1) {
                            // The "user_pull_black" Pair is posted before the row is removed from
                            // the adapter.
                            EventBus.getDefault().post(new Pair("user_pull_black"));
                            adapter.remove(user);

                            // 列表为空时显示空页面
                            if (adapter.getCount() == 0) {
                                view.recyclerView.showEmpty();
                            }
                        }
                    }
                });
    }

    /**
     * Adds the "黑名单" title to the toolbar and gives the list a vertical LinearLayoutManager.
     */
    private static class BlacklistView extends ToolbarHelper {

        private final EasyRecyclerView recyclerView;

        protected BlacklistView(Activity activity) {
            super(activity);
            addStartView(createTitleText("黑名单"));

            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }
}
