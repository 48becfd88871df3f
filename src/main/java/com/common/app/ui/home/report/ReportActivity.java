/*
 * Shows the list of report reasons and lets the user pick one to start a report. The caller
 * supplies the report type and target id through createIntent, and onCreate reads them back.
 * loadLabels fetches the reason labels on first display and on every pull-to-refresh, and replaces
 * the adapter contents with the result. Tapping a row builds a ReportBody from the target id, the
 * report type and the label's id. It then opens ReportContentActivity with that body and the
 * label.
 */
package com.common.app.ui.home.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.api.ApiClient;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ReportBody;
import com.common.app.network.response.Label;
import com.common.app.network.response.ListResponse;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReportActivity extends BaseActivity {
    /**
     * Built in onCreate after setContentView, so its view lookups run against the inflated
     * activity_list layout.
     */
    private ReportListLayout layout;
    /**
     * Read from the launching intent and copied into every ReportBody built on a row tap; null if
     * the extra was absent.
     */
    private String targetId;
    /**
     * Sent as the report type in every ReportBody; 0 when the launching intent carries no value.
     */
    private int reportType;
    private ReportAdapter adapter;

    /**
     * Holds the toolbar title and the recycler view, laid out as a vertical list by a
     * LinearLayoutManager.
     */
    private static class ReportListLayout extends ToolbarHelper {
        private final EasyRecyclerView easyRecyclerView;

        protected ReportListLayout(Activity activity) {
            super(activity);
            addStartView(createTitleText("举报"));
            easyRecyclerView = findView(R.id.easyRecyclerView);
            easyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    /**
     * The extra keys here must match the ones onCreate reads: the type goes under
     * "intent_data_key" and the target id under "intent_data_key_two".
     */
    public static Intent createIntent(Context context, int reportType, String targetId) {
        return new Intent(context, ReportActivity.class)
                .putExtra("intent_data_key", reportType)
                .putExtra("intent_data_key_two", targetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        layout = new ReportListLayout(this);

        reportType = getIntent().getIntExtra("intent_data_key", 0);
        targetId = getIntent().getStringExtra("intent_data_key_two");

        adapter = new ReportAdapter(this);
        // Attaching the adapter through setAdapterWithProgress lets the recycler show its progress
        // state until loadLabels delivers data.
        layout.easyRecyclerView.setAdapterWithProgress(adapter);
        // Pull-to-refresh reuses the same request as the first load, so both paths fill the list
        // the same way.
        layout.easyRecyclerView.setRefreshListener(this::loadLabels);
        loadLabels();
    }

    /**
     * Requests the label list with the argument 2 on the io scheduler and handles the result on
     * the main thread, where touching the adapter and views is allowed.
     */
    private void loadLabels() {
        ApiClient.getInstance().getApiService()
                .getLabels(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Label>>(new TypeToken<ListResponse<Label>>() {
                }.getType()) {
                    @Override
                    public void onError(int errorCode, String errorMessage, ListResponse<Label> data) {
                        super.onError(errorCode, errorMessage, data);
                        // On failure the recycler switches to its error view; the adapter keeps
                        // whatever it already held.
                        layout.easyRecyclerView.showError();
                    }

                    @Override
                    public void onSuccess(ListResponse<Label> response) {
                        // Clearing before addAll makes a refresh replace the list instead of
                        // appending a second copy of every label.
                        adapter.clear();
                        adapter.addAll(response.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh indicator once the request is over, so the
                        // spinner does not keep turning after a load.
                        layout.easyRecyclerView.setRefreshing(false);
                    }
                });
    }

    private class ReportAdapter extends RecyclerArrayAdapter<Label> {
        public ReportAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Label> OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type gets the same holder, since all rows show one label name.
            return new ReportViewHolder(parent);
        }

        private class ReportViewHolder extends BaseViewHolder<Label> {
            private TextView textView;

            public ReportViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_report);
                textView = $(R.id.tv_content);
            }

            @Override
            public void setData(Label label) {
                super.setData(label);
                textView.setText(label.name);
                // The listener is set on each bind because holders are recycled; the new listener
                // replaces the old one, so a tap always uses the label currently shown.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh body is built on every tap, so one report screen never shares an
                        // object with another; the label id becomes the reason.
                        ReportBody reportBody = new ReportBody();
                        reportBody.id = targetId;
                        reportBody.type = reportType;
                        reportBody.reason = label.id;
                        ActivityLauncher.startActivity(getContext(), ReportContentActivity.createIntentWithLabel(getContext(), reportBody, label));
                    }
                });
            }
        }
    }
}
