package com.common.app.ui;

import android.os.Bundle;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.util.ActivityLauncher;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLauncher.startActivity(this, MainActivity.createIntent(this));
        finish();
    }
}
