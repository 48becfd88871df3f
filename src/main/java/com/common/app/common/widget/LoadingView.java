/*
 * Full-area overlay that shows a progress, error or empty layout above other content. init nests a
 * disabled SwipeRefreshLayout and an inner RelativeLayout holding the three inflated layouts, and
 * it starts in the progress state. showError and showProgress make the overlay visible with one
 * child shown, while hideAll and setRefreshing hide the whole overlay.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sckj.woailure.R;

public class LoadingView extends RelativeLayout {


    private View errorView;
    private View progressView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void hideAll() {
        setVisibility(GONE);
        errorView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    void init() {
        setBackgroundResource(R.color.color_white);
        refreshLayout = new SwipeRefreshLayout(getContext());
        // Pull-to-refresh stays off until setOnRefreshListener enables it.
        refreshLayout.setEnabled(false);
        addView(refreshLayout);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        refreshLayout.addView(relativeLayout);

        // Inflated with attachToRoot false, so each layout gets layout params from the inner
        // RelativeLayout and is then added explicitly below.
        progressView = LayoutInflater.from(getContext()).inflate(R.layout.x_view_progress, relativeLayout, false);
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.x_view_error, relativeLayout, false);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.x_view_empty, relativeLayout, false);
        // Swallow clicks so they do not reach the views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Because of this order, progress is drawn on top if more than one child is visible at
        // once.
        relativeLayout.addView(errorView);
        relativeLayout.addView(emptyView);
        relativeLayout.addView(progressView);
        showProgress();


    }


    public void showError() {
        setVisibility(VISIBLE);
        errorView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    public void showProgress() {
        setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Either value also calls hideAll, so the overlay disappears even when refreshing starts.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        hideAll();
    }

}
