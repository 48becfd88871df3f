// Stands in for EasyRecyclerView 4.4.2 (com.jude:easyrecyclerview, not served):
// com.jude.easyrecyclerview.EasyRecyclerView, a FrameLayout holding a SwipeRefreshLayout with the
// RecyclerView, and progress, empty and error views made in code (the library's layouts and
// attributes are not used). The list shows its progress view until the adapter reports data, then
// the rows, or the empty view when there are none.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeToRefresh;
    private final RecyclerView recycler;
    private final View progressView;
    private final View emptyView;
    private final View errorView;

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        swipeToRefresh.setEnabled(false);
        recycler = new RecyclerView(context);
        swipeToRefresh.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = addStateView(new ProgressBar(context));
        emptyView = addStateView(createText(context, "暂无数据"));
        errorView = addStateView(createText(context, "加载失败，下拉重试"));
    }

    private static TextView createText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        // grey reads on the light and the dark screens alike
        view.setTextColor(Color.GRAY);
        return view;
    }

    private View addStateView(View view) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recycler.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recycler.scrollToPosition(position);
    }

    /** Sets the adapter and shows the progress view while it holds no data. */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                update();
            }
        });
        if (dataCount() == 0) {
            showProgress();
        }
    }

    private int dataCount() {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        return adapter instanceof RecyclerArrayAdapter ? ((RecyclerArrayAdapter) adapter).getCount() : adapter.getItemCount();
    }

    private void update() {
        if (dataCount() == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }

    /** Enables pull to refresh. */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setEnabled(true);
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        swipeToRefresh.setRefreshing(refreshing);
    }

    public void showProgress() {
        showOnly(progressView);
    }

    public void showEmpty() {
        showOnly(emptyView);
    }

    public void showError() {
        showOnly(errorView);
    }

    public void showRecycler() {
        showOnly(recycler);
    }

    // The state views lie over the refresh layout, which stays there so a pull still refreshes.
    private void showOnly(View shown) {
        progressView.setVisibility(shown == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        recycler.setVisibility(shown == recycler ? VISIBLE : INVISIBLE);
        swipeToRefresh.setRefreshing(false);
    }
}
