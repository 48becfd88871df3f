package com.common.app.ui.svideo;

/**
 * Callbacks of a photo capture: the saved photo's path, or a failure.
 */
public interface VideoActionCallback {

    void onLoad(String path);

    void onError();
}
