/*
 * Shows a paged list of the users returned by the getFans call, each with a follow button and a
 * tap target that opens that user's page. onCreate builds the layout and adapter, then registers a
 * pull-to-refresh listener and a load-more listener. Each listener adjusts the shared pageIndex
 * and calls loadFans, and the first request is sent at the end of onCreate. loadFans appends each
 * answered page and recomputes optionFlag from the server's total, and that flag decides whether
 * reaching the footer asks for another page. A row's follow button posts a follow request and
 * redraws itself from the followed value the server sends back.
 */
package com.common.app.ui.wo.interactive;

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
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.guard.ClickGuard;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.UserData;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FansActivity extends BaseActivity {

    /**
     * Created in onCreate before the first loadFans call, so the request callbacks can always
     * reach the recycler view through it.
     */
    private ListLayout layout;
    private FansActivity.FansAdapter adapter;

    /**
     * Finds the recycler view by id, so it is constructed only after setContentView has inflated
     * activity_list_theme.
     */
    private static class ListLayout extends ToolbarHelper {
        private final EasyRecyclerView recyclerView;

        protected ListLayout(Activity activity) {
            super(activity);
            addStartView(createTitleText("粉丝"));
            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    /**
     * Sends the request for the page in pageIndex off the main thread and delivers the callbacks
     * on the main thread, where the adapter and views may be touched. The TypeToken carries the
     * full generic type ListResponse<UserData>, which a class literal cannot express.
     */
    private void loadFans() {
        ApiClient.getInstance().getApiService()
                .getFans(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<UserData>>(
                        new TypeToken<ListResponse<UserData>>() {
                        }.getType()) {

                    @Override
                    public void onError(int errorCode, String rawMessage, ListResponse<UserData> response) {
                        super.onError(errorCode, rawMessage, response);
                        // The error view replaces the list only when no rows are shown, so a
                        // failed later page leaves the loaded rows on screen.
                        if (adapter.getCount() == 0) {
                            layout.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<UserData> response) {
                        // Page 0 is the first load or a pull-to-refresh, so the old rows are
                        // dropped before the new page is added; any later page is appended.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // more pages remain while fewer than total items are loaded
                        optionFlag = adapter.getCount() < response.total;
                        // With a total of 45, loading the 45th row sets the flag false and removes
                        // the load-more footer, while 40 loaded rows keep it true.
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner once the request has finished.
                        layout.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds the intent that starts this screen; it carries no extras, because the list depends
     * only on the server's answer.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, FansActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list_theme);
        layout = new ListLayout(this);
        adapter = new FansActivity.FansAdapter(this);
        // Shows the adapter with a progress view in place until the first data arrives.
        layout.recyclerView.setAdapterWithProgress(adapter);
        layout.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes onSuccess clear the list before adding the fresh rows.
                pageIndex = 0;
                loadFans();
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The footer can appear again after the last page has loaded, and without this
                // check pageIndex would move past the end and send a useless request.
                if (optionFlag) {
                    pageIndex++;
                    loadFans();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        // Sends the first request only after the adapter and both listeners are set, so its
        // callbacks find them ready.
        loadFans();
    }

    /**
     * Static, so it holds no reference to the activity; it makes one FanViewHolder for each
     * visible row.
     */
    private static class FansAdapter extends RecyclerArrayAdapter<UserData> {
        public FansAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<UserData> OnCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FanViewHolder(viewGroup);
        }

        private static class FanViewHolder extends BaseViewHolder<UserData> {
            private CircleImageView avatarView;
            private TextView nicknameView;
            private AppCompatCheckedTextView followView;

            public FanViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_fans);
                avatarView = $(R.id.iv_face);
                nicknameView = $(R.id.tv_nickname);
                followView = $(R.id.tv_follow);
            }

            /**
             * Posts the row user's user_no to the follow call, then takes the followed value from
             * the reply. A value of 1 shows the checked mutual-follow label, and any other value
             * shows the plain follow label.
             */
            private void toggleFollow(UserData user) {
                MessageDialog dialog = DialogFactory.createLoadingDialog(getContext());
                ApiClient.getInstance()
                        .getApiService()
                        .follow(new PostData<>(new UserBody(user.user_no)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<LureUser>(getContext(),dialog,LureUser.class) {
                            @Override
                            public void onSuccess(LureUser lureUser) {
                                // Writing the reply into the adapter's own item keeps the data in
                                // step with the button, so a later rebind through setData shows
                                // the same state.
                                user.followed = lureUser.followed;
                                followView.setChecked(user.followed == 1);
                                followView.setText(user.followed == 1 ? "互相关注" : "关注");
                            }
                        });
            }

            @Override
            public void setData(UserData user) {
                super.setData(user);
                // Every view and both listeners are set again on each bind, because a recycled
                // holder still carries the previous row's text, checked state and click handlers.
                ImageLoader.getInstance().display(getContext(), user.avatar, avatarView, ImageOptions.avatarOptions());
                nicknameView.setText(user.username);
                followView.setChecked(user.followed == 1);
                followView.setText(user.followed == 1 ? "互相关注" : "关注");
                // A new guarded listener is made on each bind so that it captures this row's user
                // rather than the one bound before.
                followView.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFollow(user);
                    }
                }));
                // A tap elsewhere on the row opens that user's page, which is found by user_no.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开用户主页
                        ActivityLauncher.startUserDetails(getContext(),user.user_no);
                    }
                });
            }
        }
    }
}
