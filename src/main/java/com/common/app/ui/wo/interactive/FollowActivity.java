/*
 * Shows a paged list of the users returned by the getFollows call, each with its intro, a follow
 * button and a tap target that opens that user's page. onCreate builds the layout and adapter and
 * registers a pull-to-refresh listener that resets pageIndex to 0 and a load-more listener that
 * advances it. Both listeners call loadFollows, and the first request is sent at the end of
 * onCreate. loadFollows captures the page it asks for, appends or replaces rows on success, and
 * steps pageIndex back on failure. optionFlag, recomputed from the server's total, decides whether
 * the footer asks for another page.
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
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FollowActivity extends BaseActivity {

    /**
     * Created in onCreate before the first request, so the request callbacks can always
     * dereference it.
     */
    private ListLayout layout;
    private FollowActivity.FollowAdapter adapter;

    /**
     * Sets the toolbar title and finds the recycler view in the layout that setContentView has
     * already inflated.
     */
    private static class ListLayout extends ToolbarHelper {
        private final EasyRecyclerView recyclerView;

        protected ListLayout(Activity activity) {
            super(activity);
            addStartView(createTitleText("关注"));
            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    /**
     * Runs the request on the io scheduler and handles the reply on the main thread. The TypeToken
     * passes the full generic type ListResponse<LureUser> to the observer for parsing.
     */
    private void loadFollows() {
        // The page this request asks for; a refresh may reset pageIndex before it answers.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService()
                .getFollows(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<LureUser>>(
                        new TypeToken<ListResponse<LureUser>>() {
                        }.getType()) {

                    @Override
                    public void onError(int errorCode, String rawMessage, ListResponse<LureUser> response) {
                        super.onError(errorCode, rawMessage, response);
                        // Only an empty list swaps to the error view; a failed later page keeps
                        // the rows already shown and is asked for again on the next load-more.
                        if (adapter.getCount() == 0) {
                            layout.recyclerView.showError();
                        }
                        // Stepping back lets the next load-more ask for the same page again. For
                        // example, if page 2 fails, pageIndex drops to 1, and the next onMoreShow
                        // raises it to 2 and repeats the request. A failure at page 0 leaves it at
                        // 0, so it never goes negative.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<LureUser> response) {
                        // Tests the captured page instead of pageIndex. Suppose a page-3 request
                        // is in flight when a refresh sets pageIndex to 0. Its late reply is then
                        // appended, not taken as a first page that clears the list.
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // more pages remain while fewer than total items are loaded
                        optionFlag = adapter.getCount() < response.total;
                        // With a total of 30, once 30 rows are in the adapter the flag turns false
                        // and the load-more footer is removed.
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner when the request has finished.
                        layout.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, FollowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list_theme);
        layout = new ListLayout(this);
        adapter = new FollowActivity.FollowAdapter(this);
        layout.recyclerView.setAdapterWithProgress(adapter);
        layout.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 0, so the reply to this request clears the old
                // rows.
                pageIndex = 0;
                loadFollows();
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Advances only while more rows remain, so reaching the footer after the last page
                // sends nothing.
                if (optionFlag) {
                    pageIndex++;
                    loadFollows();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        // The first request goes out after the adapter and listeners exist, so its callbacks can
        // use them.
        loadFollows();
    }

    /**
     * Static, so it keeps no reference to the activity; one FollowViewHolder backs each visible
     * row.
     */
    private static class FollowAdapter extends RecyclerArrayAdapter<LureUser> {
        public FollowAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<LureUser> OnCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FollowViewHolder(viewGroup);
        }

        private static class FollowViewHolder extends BaseViewHolder<LureUser> {
            private CircleImageView avatarView;
            private TextView nicknameView;
            private TextView introView;
            private AppCompatCheckedTextView followView;

            public FollowViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_follow);
                avatarView = $(R.id.iv_face);
                nicknameView = $(R.id.tv_nickname);
                introView = $(R.id.tv_introduction);
                followView = $(R.id.tv_follow);
            }

            /**
             * Posts the row user's user_no to the follow call and copies the returned followed
             * value into the row's item. A value of 1 shows the checked already-followed label,
             * and any other value shows the follow label.
             */
            private void toggleFollow(LureUser user) {
                MessageDialog dialog = DialogFactory.createLoadingDialog(getContext());
                ApiClient.getInstance()
                        .getApiService()
                        .follow(new PostData<>(new UserBody(user.user_no)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<LureUser>(getContext(),dialog,LureUser.class) {
                            @Override
                            public void onSuccess(LureUser lureUser) {
                                // Updating the adapter's item as well as the button makes a later
                                // rebind through setData draw the same state.
                                user.followed = lureUser.followed;
                                followView.setChecked(user.followed  == 1);
                                followView.setText(user.followed  == 1 ? "已关注" : "关注");
                            }
                        });
            }

            @Override
            public void setData(LureUser user) {
                // All views are rebound on each call, because a recycled holder still shows the
                // previous row's avatar, text and checked state.
                super.setData(user);
                ImageLoader.getInstance().display(getContext(), user.avatar, avatarView, ImageOptions.avatarOptions());
                nicknameView.setText(user.username);
                followView.setChecked(user.followed == 1);
                followView.setText(user.followed == 1 ? "已关注" : "关注");
                introView.setText(user.intro) ;
                // A fresh guarded listener is attached on each bind, so the click acts on this
                // row's user and not the one bound before.
                followView.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFollow(user);
                    }
                }));
                // A tap outside the follow button opens the row user's page by user_no.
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
