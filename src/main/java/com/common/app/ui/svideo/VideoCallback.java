package com.common.app.ui.svideo;

/**
 * Callbacks of a recording: its progress, a failure, the end at the time limit, and the saved
 * file's path with the orientation captured when it was saved.
 */
public interface VideoCallback {
    void onProgress(long elapsedMillis);

    void onError();

    void onEnd();

    void onVideoInfo(String path, String orientation);
}
