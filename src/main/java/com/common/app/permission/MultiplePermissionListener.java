package com.common.app.permission;

import android.text.TextUtils;

import com.common.app.permission.PermissionUtil.PermissionCallback;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

public class MultiplePermissionListener extends BaseMultiplePermissionsListener {

  private PermissionCallback callback;

  MultiplePermissionListener(PermissionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onPermissionsChecked(MultiplePermissionsReport report) {
    if (report.areAllPermissionsGranted()) {
      callback.onGranted(TextUtils.join(",", report.getGrantedPermissionResponses()));
    } else {
      callback.onDenied(TextUtils.join(",", report.getDeniedPermissionResponses()), false);
    }
  }
}
