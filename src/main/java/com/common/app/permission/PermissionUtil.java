/*
 * Requests runtime permissions through Dexter and reports the outcome through PermissionCallback.
 * It uses SinglePermissionListener for one permission and MultiplePermissionListener for a group.
 * The public arrays are ready-made groups for the varargs of requestPermissions.
 */
package com.common.app.permission;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.karumi.dexter.Dexter;

public class PermissionUtil {

  public interface PermissionCallback {
    void onGranted(String permissions);

    /**
     * never carries Dexter's permanent-denial flag: when true the system no longer shows the
     * prompt, and the user has to change the permission in settings.
     */
    void onDenied(String permissions, boolean never);
  }

  public static final String[] mediaPermissions = new String[]{
      permission.WRITE_EXTERNAL_STORAGE,
      permission.CAMERA,
      permission.READ_EXTERNAL_STORAGE,
      permission.RECORD_AUDIO
  };

  public static final String[] cameraPermissions = new String[]{
      permission.CAMERA,
      permission.RECORD_AUDIO,
      permission.WRITE_EXTERNAL_STORAGE
  };

  public static final String[] recordPermissions = new String[]{
      permission.WRITE_EXTERNAL_STORAGE,
      permission.READ_EXTERNAL_STORAGE,
      permission.RECORD_AUDIO
  };

  public static final String[] storagePermissions = new String[]{
      permission.WRITE_EXTERNAL_STORAGE,
      permission.READ_EXTERNAL_STORAGE
  };

  public static final String[] locationPermissions = new String[]{
      permission.ACCESS_COARSE_LOCATION,
      permission.ACCESS_FINE_LOCATION
  };

  /**
   * 请求单个权限, 仅在 context 为 Activity 时生效
   */
  public static void requestPermission(@NonNull Context context, @NonNull String requested, PermissionCallback callback) {
    // With a non-Activity context nothing is requested and the callback is never called, so a
    // caller waiting on it gets no answer.
    if (context instanceof Activity) {
      Dexter.withActivity((Activity) context).withPermission(requested)
          .withListener(new SinglePermissionListener(callback))
          .check();
    }
  }

  /**
   * 请求一组权限, 仅在 context 为 Activity 时生效
   */
  public static void requestPermissions(@NonNull Context context, PermissionCallback callback, @NonNull String... requested) {
    if (context instanceof Activity) {
      Dexter.withActivity((Activity) context).withPermissions(requested)
          .withListener(new MultiplePermissionListener(callback))
          .check();
    }
  }


}
