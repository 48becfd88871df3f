/*
 * Shows a paged, pull-to-refresh list of nearby lure activities for the device's last known
 * position, plus a toolbar button whose target depends on the user's merchant state. onCreate
 * wires the adapter, the refresh listener and the load-more footer, then calls loadNearPosts for
 * the first page. Refresh resets pageIndex to 0 and load-more increments it, and both reuse
 * loadNearPosts. The success callback clears the adapter only when pageIndex is 0, appends the
 * rows, and sets optionFlag from whether fewer items than the server total are shown, which gates
 * further load-more requests.
 */
package com.common.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ToastUtils;
import com.common.app.location.LocationManager;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BusinessNearPostActivity extends BaseActivity {

    private NearHolder listHolder;

    private PostAdapter adapter;

    /**
     * Builds a plain launch intent, because this screen reads no extras.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, BusinessNearPostActivity.class);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_list);
        listHolder = new NearHolder(this);
        adapter = new PostAdapter(this);
        listHolder.recyclerView.setAdapterWithProgress(adapter);
        listHolder.recyclerView.setRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to the first page makes onSuccess clear the old rows before it
                // appends the fresh ones.
                pageIndex = 0;
                loadNearPosts();
            }
        });
        adapter.setNoMore(R.layout.x_view_no_more);
        adapter.setMore(R.layout.x_view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // optionFlag stays false once the adapter holds the server's total, so a visible
                // footer then sends no request.
                if (optionFlag) {
                    pageIndex++;
                    loadNearPosts();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        loadNearPosts();
    }
    /**
     * Toolbar wrapper that sets the title, gives the recycler view a vertical linear layout and
     * binds the publish button.
     */
    private class NearHolder extends ToolbarHelper{
        final private EasyRecyclerView recyclerView;

        private TextView lureButton;
        protected NearHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("附近活动"));
            recyclerView=findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            lureButton = findView(R.id.tv_lure_base);
            bindClickListener();
        }

        void bindClickListener(){
            lureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches on the merchant state string. "0" only shows a toast that the
                    // application is awaiting review, and "1" opens the activity publisher. Any
                    // other value opens the base registration form.
                    switch (UserManager.getInstance().getMerchantState()){
                        case "0":
                            ToastUtils.show(self(),"已经申请入驻，等待审核");
                            break;
                        case "1":
                            ActivityLauncher.startActivity(self(),PublishLureActivity.createIntent(self()));
                            break;
                        default:
                            ActivityLauncher.startActivity(self(), PublishBaseActivity.createIntent(self()));
                            break;
                    }
                }
            });

        }
    }
    private void loadNearPosts() {
        // With no cached location, both coordinates stay 0 and the request is still sent rather
        // than waiting for a fix.
        double longitude = 0, latitude = 0;
        AMapLocation location = LocationManager.getInstance().getLastLocation();
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        ApiClient.getInstance().getApiService()
                .getLureActivities(longitude, latitude, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Post>>(
                        new TypeToken<ListResponse<Post>>() {
                        }.getType()) {
                    @Override
                    public void onError(int code, String message, ListResponse<Post> data) {
                        super.onError(code, message, data);
                        // An error replaces the list with the error view only when nothing is
                        // shown yet, so a failed later page leaves the loaded rows in place.
                        if (adapter.getCount() == 0) {
                            listHolder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListResponse<Post> data) {
                        // A refresh or first load (pageIndex 0) clears the previous rows, while
                        // any later page appends to them.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // Example: if the total is 25 and each page returns 10 rows, after pages 0
                        // and 1 the count is 20, which is less than 25, so loading continues.
                        // After page 2 the count is 25, optionFlag becomes false and stopMore ends
                        // the footer.
                        optionFlag = adapter.getCount() < data.total;
                        if (!optionFlag) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops the swipe-refresh spinner once the request finishes.
                        super.onFinish();
                        listHolder.recyclerView.setRefreshing(false);
                    }
                });
    }
}
