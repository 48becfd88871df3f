/*
 * Uploads a list of video files one after another. upload(index) asks the server for an upload
 * credential for the file at that index; putObject decodes the credential and puts the file to the
 * bucket it names. On success, putObject appends that object's address to urls and calls
 * upload(index + 1), while the first failure at either step stops the chain and reports onFailure.
 * Results are collected in the order of files in the shared urls list, which is only touched on
 * the main thread.
 */
package com.common.app.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.common.app.api.ApiClient;
import com.common.app.core.util.GsonHolder;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.OssVideoBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.OssAddress;
import com.common.app.network.response.UploadVideo;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.UploadCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Video upload: for each file, a VOD upload credential is first requested from the server
 * (vod/create-upload-video), then the file goes to the OSS address the credential gives; when
 * all are done, the files' addresses are passed back on the main thread.
 */
public class FolderUploader {

    private final Context context;
    private final List<FileBean> files;
    /**
     * Holds the addresses of finished uploads in the same order as files. After a failure it holds
     * only those completed before it.
     */
    private final LinkedList<String> urls = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UploadCallback callback;

    public FolderUploader(Context context, List<FileBean> files) {
        this.context = context.getApplicationContext();
        this.files = files;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * With an empty file list, the success callback runs synchronously inside this call with an
     * empty list.
     */
    public void start() {
        upload(0);
    }

    private void upload(final int index) {
        // This ends the recursion: every file has been put, so the full list is handed over. With
        // no callback set, the results are dropped.
        if (index >= files.size()) {
            if (callback != null) {
                callback.onSuccess(urls);
            }
            return;
        }
        final String path = files.get(index).resolvePath(context);
        OssVideoBody body = new OssVideoBody();
        // The server sees only the file's base name, used as both filename and title; for
        // /x/clip.mp4 both are clip.mp4.
        body.filename = new File(path).getName();
        body.title = body.filename;
        ApiClient.getInstance().getApiService().createVideoUpload(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UploadVideo>(UploadVideo.class) {
                    @Override
                    public void onSuccess(UploadVideo video) {
                        putObject(video, path, index);
                    }

                    @Override
                    public void onError(int code, String msg, UploadVideo data) {
                        super.onError(code, msg, data);
                        fail();
                    }
                });
    }

    private void putObject(UploadVideo video, String path, final int index) {
        final OssAddress address = video.getOssAddress();
        // UploadAuth arrives as Base64-encoded JSON. It is decoded and parsed into the STS key id,
        // secret and token, and a new OSSClient for this file is built with them.
        UploadAuth auth = GsonHolder.getGson().fromJson(new String(Base64.decode(video.UploadAuth, Base64.DEFAULT)), UploadAuth.class);
        OSSClient oss = new OSSClient(context, address.Endpoint,
                new OSSStsTokenCredentialProvider(auth.AccessKeyId, auth.AccessKeySecret, auth.SecurityToken));
        oss.asyncPutObject(new PutObjectRequest(address.Bucket, address.FileName, path),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // OSS calls back off the main thread, so the list update and the next step
                        // are posted to the main looper to keep urls on one thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The address is joined from the credential's parts; for example,
                                // endpoint E, bucket B and file F give E/B/F.
                                urls.add(address.Endpoint + "/" + address.Bucket + "/" + address.FileName);
                                upload(index + 1);
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fail();
                            }
                        });
                    }
                });
    }

    private void fail() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * The temporary STS credentials decoded from UploadAuth.
     */
    private static class UploadAuth {
        String AccessKeyId;
        String AccessKeySecret;
        String SecurityToken;
    }
}
