// Stands in for the app maker's Aliyun OSS wrapper (not served): com.xfht.aliyunoss.UploadCallback,
// told on the main thread how an OssUploader run goes.
package com.xfht.aliyunoss;

import java.util.LinkedList;

public interface UploadCallback {

    /** Bytes sent so far of all files, and the total size of all files. */
    void onProgress(long uploadedSize, long totalSize);

    /** The public URL of each file, in the order of the paths. */
    void onSuccess(LinkedList<String> urls);

    /** An upload failed; the files after it were not sent. */
    void onFailure();
}
