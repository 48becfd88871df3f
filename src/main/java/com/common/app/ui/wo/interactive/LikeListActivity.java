/*
 * Shows a paged list of the likes returned by the getStars call. Each row holds the liking user's
 * avatar and name, a message, a time, and an image when the like has media with one. onCreate
 * builds the layout and adapter and registers a refresh listener and a load-more listener. Both
 * adjust pageIndex and call loadLikes, and the first request is sent at the end of onCreate.
 * loadLikes captures the requested page, clears the list only for a page-0 reply, steps pageIndex
 * back on failure, and sets optionFlag from the server's total to gate further pages. Tapping a
 * row opens the liking user's page.
 */
package com.common.app.ui.wo.interactive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Like;
import com.common.app.network.response.ListResponse;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LikeListActivity extends BaseActivity {

    /**
     * Created in onCreate before the first loadLikes call, so the request callbacks can use its
     * recycler view.
     */
    private ListLayout layout;
    private LikeListActivity.LikeAdapter adapter;

    /**
     * Sets the toolbar title and looks up the recycler view, so it is built after setContentView.
     */
    private static class ListLayout extends ToolbarHelper {
        private final EasyRecyclerView recyclerView;

        protected ListLayout(Activity activity) {
            super(activity);
            addStartView(createTitleText("获赞"));
            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    /**
     * Fetches the page in pageIndex on the io scheduler and applies the reply on the main thread.
     * The TypeToken gives the observer the generic type ListResponse<Like> to parse.
     */
    private void loadLikes() {
        // The page this request asks for; a refresh may reset pageIndex before it answers.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService()
                .getStars(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Like>>(
                        new TypeToken<ListResponse<Like>>() {
                        }.getType()){

                    @Override
                    public void onError(int errorCode, String rawMessage, ListResponse<Like> response) {
                        super.onError(errorCode, rawMessage, response);
                        // Only an empty list swaps to the error view; a failed later page keeps
                        // the rows already shown and is asked for again on the next load-more.
                        if (adapter.getCount() == 0) {
                            layout.recyclerView.showError();
                        }
                        // Rolling back lets the next load-more repeat the failed page. If page 4
                        // fails, pageIndex returns to 3, and the next onMoreShow asks for 4 again.
                        // At page 0 nothing changes, so the index stays non-negative.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }


                    @Override
                    public void onSuccess(ListResponse<Like> response) {
                        // The captured page decides whether to clear. A late reply to a page-2
                        // request that arrives after a refresh reset pageIndex to 0 is appended
                        // instead of wiping the list.
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // more pages remain while fewer than total items are loaded
                        optionFlag = adapter.getCount() < response.total;
                        // When the adapter holds as many rows as the total, the flag is false and
                        // the footer stops asking for more.
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh spinner once the request is done.
                        layout.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LikeListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list_theme);
        layout = new ListLayout(this);
        adapter = new LikeListActivity.LikeAdapter(this);
        layout.recyclerView.setAdapterWithProgress(adapter);
        layout.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadLikes();
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Requests a new page only while optionFlag says rows remain.
                if (optionFlag) {
                    pageIndex++;
                    loadLikes();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        // Sends the first request after the adapter and listeners are installed.
        loadLikes();
    }

    /**
     * Unlike the other lists' adapters this one is an inner class, so its holder can call the
     * activity's self() when loading images.
     */
    private class LikeAdapter extends RecyclerArrayAdapter<Like> {
        public LikeAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Like> OnCreateViewHolder(ViewGroup viewGroup, int i) {
            return new LikeViewHolder(viewGroup);
        }

        private class LikeViewHolder extends BaseViewHolder<Like> {
            private CircleImageView avatarView;
            private TextView nicknameView;
            private TextView msgView;
            private TextView timeView;
            private ImageView imageView;

            public LikeViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_like);
                avatarView = $(R.id.iv_face);
                nicknameView = $(R.id.tv_nickname);
                msgView = $(R.id.tv_msg);
                timeView = $(R.id.tv_time);
                imageView = $(R.id.iv_image);
            }

            @Override
            public void setData(Like like) {
                super.setData(like);
                // The avatar and name come from the liking user nested in each Like; the message,
                // time and image come from the like itself.
                ImageLoader.getInstance().display(self(), like.user.avatar, avatarView, ImageOptions.avatarOptions());
                nicknameView.setText(like.user.username);
                msgView.setText(like.desc);
                timeView.setText(like.created_at);
                // The image is hidden when the like has no media or its image string is empty. The
                // else branch sets it visible again, because a recycled holder may have been
                // hidden by a previous row without media.
                if (like.media == null || TextUtils.isEmpty(like.media.image)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(self(), like.media.image, imageView, ImageOptions.defaultLoadingOptions());
                }
                // A tap on the row opens the page of the user who gave the like, found by that
                // user's user_no.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开用户主页
                        ActivityLauncher.startUserDetails(getContext(),like.user.user_no);
                    }
                });
            }
        }
    }
}
