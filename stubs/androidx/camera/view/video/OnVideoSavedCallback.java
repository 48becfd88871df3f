// Plain stand-in for androidx.camera.view.video.OnVideoSavedCallback (CameraX camera-view, video API).
package androidx.camera.view.video;

public interface OnVideoSavedCallback {

    int ERROR_RECORDING_IN_PROGRESS = 3;

    int ERROR_FILE_IO = 4;

    int ERROR_INVALID_CAMERA = 5;

    void onVideoSaved(OutputFileResults outputFileResults);

    void onError(int videoCaptureError, String message, Throwable cause);
}
