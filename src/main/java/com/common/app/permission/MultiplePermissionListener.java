/*
 * Turns Dexter's multi-permission report into one PermissionCallback call with a comma-joined list
 * of names. When every permission is granted, onGranted gets all of them; otherwise onDenied gets
 * only the denied names, plus whether any was permanently denied. For example, asking for CAMERA
 * and RECORD_AUDIO with audio refused but still askable calls
 * onDenied("android.permission.RECORD_AUDIO", false). The callback is called without a null check,
 * so it must be non-null.
 */
package com.common.app.permission;

import android.text.TextUtils;

import com.common.app.permission.PermissionUtil.PermissionCallback;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class MultiplePermissionListener extends BaseMultiplePermissionsListener {

  private PermissionCallback callback;

  MultiplePermissionListener(PermissionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onPermissionsChecked(MultiplePermissionsReport report) {
    List<String> names = new ArrayList<>();
    if (report.areAllPermissionsGranted()) {
      for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) names.add(response.getPermissionName());
      callback.onGranted(TextUtils.join(",", names));
    } else {
      for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) names.add(response.getPermissionName());
      callback.onDenied(TextUtils.join(",", names), report.isAnyPermissionPermanentlyDenied());
    }
  }
}
