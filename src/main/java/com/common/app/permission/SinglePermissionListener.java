/*
 * Adapts Dexter's single-permission listener to PermissionCallback. On grant it passes the
 * permission name; on denial it passes the name with Dexter's permanent-denial flag. The
 * constructor is package-private, so instances are made inside this package, as PermissionUtil
 * does.
 */
package com.common.app.permission;

import com.common.app.permission.PermissionUtil.PermissionCallback;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

public class SinglePermissionListener extends BasePermissionListener {

  private PermissionCallback callback;

  SinglePermissionListener(PermissionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onPermissionDenied(PermissionDeniedResponse response) {
    callback.onDenied(response.getPermissionName(), response.isPermanentlyDenied());
  }

  @Override
  public void onPermissionGranted(PermissionGrantedResponse response) {
    callback.onGranted(response.getPermissionName());
  }

}
