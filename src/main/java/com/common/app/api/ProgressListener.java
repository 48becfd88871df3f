/*
 * Callback reporting total content length and cumulative bytes read so far.
 */
package com.common.app.api;

public interface ProgressListener {
    void onProgress(long totalBytes, long bytesWritten);
}
