package com.common.app.ui;

import android.view.View;

import com.common.app.core.base.BaseFragment;
import com.sckj.woailure.R;

public class ListFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void bindViews(View contentView) {

    }

    @Override
    public void initView() {

    }
}
