package com.common.app.ui.svideo;

/**
 * Callbacks for a request to load a video URL or to retry loading.
 */
public interface VideoActionCallback {

    void onLoad(String videoUrl);

    void onRetry();
}
