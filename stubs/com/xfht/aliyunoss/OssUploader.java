// Stands in for the app maker's Aliyun OSS wrapper (not served): com.xfht.aliyunoss.OssUploader.
// Uploads local files one after another through the served Aliyun OSS SDK to OssHelper.endpoint and
// OssHelper.bucket, on a background thread, and reports on the main thread.
package com.xfht.aliyunoss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.util.LinkedList;

/**
 * The paths are copied when the uploader is built. Progress is the sizes of the finished files
 * plus the bytes sent of the current file, out of a total summed before the first upload. The
 * first exception ends the run with onFailure. A report is dropped if no callback is set when it
 * runs.
 */
public class OssUploader {

    private final Context context;
    private final LinkedList<String> paths;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UploadCallback callback;

    public OssUploader(Context context, LinkedList<String> paths) {
        this.context = context.getApplicationContext();
        this.paths = new LinkedList<>(paths);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(this::upload, "OssUploader").start();
    }

    private void upload() {
        long total = 0;
        for (String path : paths) {
            total += new File(path).length();
        }
        final long totalSize = total;
        LinkedList<String> urls = new LinkedList<>();
        try {
            OSS oss = OssHelper.createClient(context);
            long sent = 0;
            for (String path : paths) {
                String key = OssHelper.objectKey(path);
                PutObjectRequest request = new PutObjectRequest(OssHelper.bucket, key, path);
                final long before = sent;
                request.setProgressCallback((r, current, size) -> report(() -> callback.onProgress(before + current, totalSize)));
                oss.putObject(request);
                sent += new File(path).length();
                urls.add(OssHelper.publicUrl(key));
            }
        } catch (Exception e) {
            report(() -> callback.onFailure());
            return;
        }
        report(() -> callback.onSuccess(urls));
    }

    private void report(Runnable call) {
        main.post(() -> {
            if (callback != null) {
                call.run();
            }
        });
    }
}
