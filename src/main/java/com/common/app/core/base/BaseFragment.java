/*
 * Template for fragments: onAttach keeps the host as an Activity, and onCreateView inflates
 * getLayoutId and hands the root to bindViews. onActivityCreated then calls initView, so views are
 * bound before initView runs. Subclasses that register with EventBus are unregistered in
 * onDestroy.
 */
package com.common.app.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    private final Handler mainHandler = new Handler();
    protected boolean loaded;
    protected int layoutId;
    protected Activity activity;
    private Thread uiThread;

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.initView();
    }

    public abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes every host context is an Activity; anything else throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiThread = Thread.currentThread();

        View view = inflater.inflate(this.getLayoutId(), container, false);

        this.bindViews(view);

        return view;
    }

    public abstract void bindViews(View view);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Checked first because the base class never registers; only subclasses that did are
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
