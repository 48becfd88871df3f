/*
 * Screen listing paged posts about fish near a location passed in the launch intent.
 * Pull-to-refresh resets to page 0 and reloads, and the load-more footer advances one page while
 * more rows remain. Both paths go through loadFishingSpots, which replaces the list on page 0 and
 * appends otherwise. The page index and the more-available flag are inherited fields shared by the
 * refresh, load-more and response handlers.
 */
package com.common.app.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.model.LatLng;
import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DisplayUtil;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.ui.home.FeedAdapter;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LocalFishActivity extends BaseActivity {
    private LocalFishView contentView;
    private FeedAdapter adapter;
    private LatLng location;

    /**
     * The location must arrive through this extra, since onCreate reads it back under the same key
     * and every load uses its coordinates.
     */
    public static Intent newIntent(Context context, LatLng location) {
        return new Intent(context, LocalFishActivity.class)
                .putExtra("intent_data_key", location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_theme);
        contentView = new LocalFishView(this);
        adapter = new FeedAdapter(this);
        contentView.recyclerView.setAdapterWithProgress(adapter);

        location = getIntent().getParcelableExtra("intent_data_key");
        contentView.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadFishingSpots();
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Skipped once the last response showed that all rows are loaded.
                if(optionFlag) {
                    pageIndex ++;
                    loadFishingSpots();
                }
            }

            @Override
            public void onMoreClick() { }
        });

        loadFishingSpots();
    }

    private void loadFishingSpots() {
        // Sends the stored coordinates together with a form body built from the current page
        // index.
        ApiClient.getInstance().getApiService().getLureFish(location.latitude, location.longitude, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Post>>(
                        new TypeToken<ListResponse<Post>>() {}.getType()
                ) {
                    @Override
                    public void onError(int code, String msg, ListResponse<Post> data) {
                        super.onError(code, msg, data);
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page again; page 0 stays at 0.
                        if(pageIndex > 0) {
                            pageIndex --;
                        }
                        // The error view replaces the list only when nothing is shown yet, so rows
                        // already loaded stay visible.
                        if(adapter.getCount() == 0) {
                            contentView.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<Post> data) {
                        // Page 0 means a refresh or the first load, so older rows are dropped
                        // before the new ones are added.
                        if(pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // More pages remain while fewer rows are held than the reported total. For
                        // example, 20 rows of a total of 25 keeps loading, while 25 of 25 stops
                        // the footer.
                        optionFlag = adapter.getCount() < data.total;
                        if(!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Clears the pull-to-refresh spinner once the request ends.
                        super.onFinish();
                        contentView.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Toolbar helper that titles the screen and sets up the list with a linear layout and a 4dp
     * black divider.
     */
    private static class LocalFishView extends ToolbarHelper {
        private final EasyRecyclerView recyclerView;

        protected LocalFishView(Activity activity) {
            super(activity);

            addStartView(createTitleText("当地鱼情"));

            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_black), DisplayUtil.dpToPx(activity, 4.0F)));
        }
    }
}
