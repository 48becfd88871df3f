// Stands in for the app maker's Aliyun OSS wrapper (not served): com.xfht.aliyunoss.OssHelper. Holds
// the object store settings and makes the client of the served Aliyun OSS SDK; uploads a bitmap.
package com.xfht.aliyunoss;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class OssHelper {

    /** The object store's base URL; the start and the tests point it at the local stand-in server. */
    public static String endpoint = "http://127.0.0.1:8080";
    /** The bucket the files go to; a file's public URL is endpoint/bucket/object. */
    public static String bucket = "app";

    private static final Random RANDOM = new Random();

    static OSS createClient(Context context) {
        ClientConfiguration configuration = new ClientConfiguration();
        // Path-style URLs (endpoint/bucket/object) for hosts that are not Aliyun's.
        configuration.setPathStyleAccessEnable(true);
        configuration.setMaxErrorRetry(0);
        return new OSSClient(context.getApplicationContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider("app-access-key", "app-access-secret"), configuration);
    }

    /** A new object name for the file: "upload/<millis>-<random>.<extension of the path>". */
    static String objectKey(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return "upload/" + System.currentTimeMillis() + "-" + RANDOM.nextInt(Integer.MAX_VALUE) + (dot > 0 ? name.substring(dot) : "");
    }

    static String publicUrl(String objectKey) {
        return endpoint + "/" + bucket + "/" + objectKey;
    }

    /**
     * Saves the bitmap as a JPEG in the app's cache and uploads it. The callers use the local
     * file (they send "file://" + path), so onComplete gets the local path once the upload has
     * ended, whether or not it succeeded; null when the bitmap could not be saved.
     */
    public static void uploadBitmap(Context context, Bitmap bitmap, OssUploadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(new File(context.getCacheDir(), "oss"), System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                main.post(() -> callback.onComplete(null));
                return;
            }
            try {
                createClient(context).putObject(new PutObjectRequest(bucket, objectKey(file.getPath()), file.getPath()));
            } catch (Exception e) {
                // The local file is what the callers use, so it is reported all the same.
            }
            main.post(() -> callback.onComplete(file.getAbsolutePath()));
        }, "OssHelper").start();
    }

    public interface OssUploadCallback {
        void onComplete(String url);
    }
}
