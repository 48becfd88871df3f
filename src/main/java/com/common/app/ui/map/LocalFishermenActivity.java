/*
 * Screen listing paged users near a location passed in the launch intent. Each row shows an
 * avatar, a name built from username, gender and VIP status, the province and city, and an active
 * time. Paging works through inherited fields: pull-to-refresh resets the page to 0, the load-more
 * footer advances it while more rows remain, and loadUsers either replaces or extends the adapter
 * depending on the page. Tapping a row passes that user's user_no to
 * ActivityLauncher.startUserDetails.
 */
package com.common.app.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.model.LatLng;
import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.UserNameFormatter;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.UserData;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LocalFishermenActivity extends BaseActivity {
    private LocalFishermenView contentView;
    private LocalFishermenAdapter adapter;
    private LatLng location;

    /**
     * onCreate reads the location back under this key, and loadUsers needs it to be non-null.
     */
    public static Intent newIntent(Context context, LatLng location) {
        return new Intent(context, LocalFishermenActivity.class)
                .putExtra("intent_data_key", location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_theme);

        contentView = new LocalFishermenView(this);
        // Read before the first loadUsers call at the end of onCreate, which uses its coordinates.
        location = getIntent().getParcelableExtra("intent_data_key");
        adapter = new LocalFishermenAdapter(this);
        contentView.recyclerView.setAdapterWithProgress(adapter);

        contentView.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadUsers();
            }
        });
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // False after a response whose rows reached the total, so no further page is
                // requested.
                if(optionFlag) {
                    pageIndex ++;
                    loadUsers();
                }
            }

            @Override
            public void onMoreClick() { }
        });

        loadUsers();
    }

    private void loadUsers() {
        ApiClient.getInstance().getApiService()
                .getFishers(location.latitude, location.longitude, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<UserData>>(
                        new TypeToken<ListResponse<UserData>>() {}.getType()
                ) {
                    @Override
                    public void onError(int code, String msg, ListResponse<UserData> data) {
                        super.onError(code, msg, data);
                        // A failed load-more rolls the page back so the next footer show retries
                        // it, while a failed refresh leaves the page at 0.
                        if(pageIndex > 0) {
                            pageIndex --;
                        }
                        // Only an empty list is swapped for the error view, so rows from earlier
                        // pages remain.
                        if(adapter.getCount() == 0) {
                            contentView.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<UserData> data) {
                        // Page 0 is a refresh or the first load, so the list is rebuilt rather
                        // than appended to.
                        if(pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // With a total of 30 and 30 rows held, the flag turns false and the footer
                        // stops; with 20 held it stays true.
                        optionFlag = adapter.getCount() < data.total;
                        if(!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner when the request ends.
                        contentView.recyclerView.setRefreshing(false);
                    }
                });
    }

    private static class LocalFishermenView extends ToolbarHelper {
        private final EasyRecyclerView recyclerView;

        protected LocalFishermenView(Activity activity) {
            super(activity);

            addStartView(createTitleText("当地钓友"));

            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Draws a 1dp divider inset 80dp on the left and 0 on the right.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_background), DisplayUtil.dpToPx(activity, 1.0F), DisplayUtil.dpToPx(activity, 80.0F), 0));
        }
    }


    /**
     * Adapter with a single row type, so OnCreateViewHolder ignores its view type argument.
     */
    private class LocalFishermenAdapter extends RecyclerArrayAdapter<UserData> {
        public LocalFishermenAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<UserData> OnCreateViewHolder(ViewGroup viewGroup, int i) {
            return new UserViewHolder(viewGroup);
        }

        private class UserViewHolder extends BaseViewHolder<UserData> {
            private CircleImageView avatarView;
            private TextView nicknameView;
            private TextView addressView;
            private TextView timeView;

            public UserViewHolder(ViewGroup parent) {
                // Inflates the item layout and looks up the four row views once per holder.
                super(parent, R.layout.item_local_fishermen);

                avatarView = $(R.id.iv_face);
                nicknameView = $(R.id.tv_nickname);
                addressView = $(R.id.tv_address);
                timeView = $(R.id.tv_time);
            }

            @Override
            public void setData(UserData data) {
                super.setData(data);
                ImageLoader.getInstance().display(getContext(), data.avatar, avatarView, ImageOptions.avatarOptions());
                nicknameView.setText(UserNameFormatter.buildUserNameWithVip(data.username, data.gender, data.isVip()));
                // The address is shown only when both province and city are non-empty, formatted
                // as province then city with a space between.
                if(!TextUtils.isEmpty(data.city) && !TextUtils.isEmpty(data.province)) {
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(String.format("%s %s", data.province, data.city));
                } else {
                    // Hiding the address here, and setting it visible in the other branch, keeps a
                    // recycled row from showing a previous user's address or staying hidden.
                    addressView.setVisibility(View.GONE);
                }
                timeView.setText(data.active_at);
                // A fresh listener is set on each bind so that the click uses the user_no of the
                // data now shown, not that of an earlier bound row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityLauncher.startUserDetails(self(), data.user_no);
                    }
                });
            }
        }
    }
}
