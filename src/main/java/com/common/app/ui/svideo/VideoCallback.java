package com.common.app.ui.svideo;

/**
 * Callbacks reporting playback progress, start, end and video size and decoder details.
 */
public interface VideoCallback {
    void onProgress(long duration);

    void onStart();

    void onEnd();

    void onVideoInfo(String videoSizeString, String decodeString);
}
