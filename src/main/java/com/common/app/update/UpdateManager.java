/*
 * Checks a server for a newer app version and, when confirmed, downloads the new APK and starts
 * its installation. checkForUpdate calls requestUpdateInfo, which fetches the version info and
 * stores it in updateInfo. It then hands the info to the caller's callback or, with no callback,
 * shows the update dialog itself. The dialog's confirm button leads to a storage permission
 * request and then to downloadApk with the stored url, so a fetch must have succeeded first. The
 * held Context serves dialogs, toasts and the permission request, and it must be an Activity for
 * the permission step to go on.
 */
package com.common.app.update;

import com.orhanobut.logger.Logger;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.common.app.api.ApiClient;
import com.common.app.api.ProgressListener;
import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.common.widget.UpdateDialog;
import com.common.app.permission.PermissionUtil;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.ToastUtils;
import com.common.app.core.util.VersionUtil;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.UpdateInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import lib.media.picker.core.util.FileUtils;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateManager {

    private Context context;
    /**
     * Set only by a successful version fetch. showUpdateDialog's title and message and
     * checkStoragePermission read it, so it must be set before the dialog is built.
     */
    private UpdateInfo updateInfo;

    public UpdateManager(Context context) {
        this.context = context;
    }

    private void downloadApk(String url) {
        DownloadProgressDialog dialog = DialogFactory.createDownloadDialog(context);
        ApiClient.createService(new ProgressListener() {
            @Override
            public void onProgress(long total, long progress) {
                // Multiplying before dividing keeps precision in long arithmetic: 500,000 of
                // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25. Dividing first would give 0
                // until the download finished. The total must be non-zero, since long division by
                // zero throws ArithmeticException.
                int percent = (int)(progress * 100 / total);
                dialog.setProgress(percent);
                dialog.updateSizeText(total, progress);
            }
        }).downloadFile(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Logger.d("down file successful");
                    try {
                        File apkFile = FileUtils.createFile(context, Environment.DIRECTORY_DOWNLOADS, ".apk");
                        // Only a complete write reaches installation. A failed write, or an
                        // IOException from creating the file, falls through to the shared dismiss
                        // and failure toast below.
                        if (FileUtils.writeResponseBodyToDisk(response.body(), apkFile.getAbsolutePath())) {
                            dialog.dismiss();
                            FileUtils.installApk(context, apkFile.getAbsolutePath());
                            return;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.d("down file fail");
                }
                // Reached after an HTTP error status, a failed write or an exception, so each of
                // these closes the dialog and asks the user to retry.
                dialog.dismiss();
                ToastUtils.show(context, "下载失败，请重试");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Logger.d("down file error:" + t.toString());
                ToastUtils.show(context, "下载失败，请重试");
            }
        });
    }

    private void requestUpdateInfo(UpdateCallback callback) {
        ApiClient.getInstance().getApiService().getVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<UpdateInfo>(context, UpdateInfo.class) {
                @Override
                public void onSuccess(UpdateInfo updateInfo) {
                    UpdateManager.this.updateInfo = updateInfo;
                    // Only a strictly higher remote versionCode counts as an update; an equal one
                    // is reported as the latest version.
                    if (UpdateManager.this.updateInfo.versionCode > VersionUtil.getVersionCode()) {
                        // A supplied callback takes over completely and the built-in dialog is
                        // then never shown. Without a callback, the dialog appears only when
                        // updateType is above zero; otherwise the update, like the no-update case,
                        // produces nothing.
                        if (callback != null) {
                            callback.onUpdateAvailable(updateInfo);
                        } else if (updateInfo.updateType > 0) {
                            showUpdateDialog(updateInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onLatestVersion();
                        }
                    }
                }
            });
    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        final Dialog dialog = new UpdateDialog.Builder(context)
                .setTitleText("发现新版本V" + UpdateManager.this.updateInfo.versionName)
                .setMessage(UpdateManager.this.updateInfo.describe)
                .setMessageLeftAligned(true)
                .hideCancelText(updateInfo.isMustUpdate())
                .setConfirmListener(new UpdateDialog.ButtonListener() {
                    @Override
                    public void onClick(UpdateDialog dialog, View button) {
                        checkStoragePermission();
                    }
                })
                .build();
        // A mandatory update hides the cancel text and blocks back-key and outside-tap dismissal,
        // so the dialog offers no way to cancel.
        if (updateInfo.isMustUpdate()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void checkStoragePermission() {
        // Guards against a confirm before any successful fetch, when there is no url to download.
        if (updateInfo == null) {
            return;
        }

        PermissionUtil.requestPermission(context, permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String permissions) {
                downloadApk(updateInfo.url);
            }

            // A denial, permanent or not, is ignored: nothing is downloaded and no message is
            // shown.
            @Override
            public void onDenied(String permissions, boolean never) {
            }
        });
    }

    /**
     * callback may be null, which selects the built-in dialog path in requestUpdateInfo.
     */
    public void checkForUpdate(final UpdateCallback callback) {
        requestUpdateInfo(callback);
    }

    public interface UpdateCallback {
        void onUpdateAvailable(UpdateInfo updateInfo);

        void onLatestVersion();
    }

}
