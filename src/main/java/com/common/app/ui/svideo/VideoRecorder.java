/*
 * Drives a CameraX LifecycleCameraController for one screen: it switches between image and video
 * capture, takes a photo into a .jpg file and records video into an .mp4 file, both made by
 * FileUtils for the pictures directory type. A RecordTimer runs alongside each recording and
 * reports progress until 15000 elapsed, when it stops itself and reports the end. An
 * OrientationEventListener keeps the device rotation as one of four degree strings, and the value
 * held when a video is saved is sent with its path. Results go out through one VideoCallback for
 * recording and one VideoActionCallback for photos, both held in fields that stay null until they
 * are set.
 */
package com.common.app.ui.svideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.view.OrientationEventListener;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.video.OnVideoSavedCallback;
import androidx.camera.view.video.OutputFileOptions;
import androidx.camera.view.video.OutputFileResults;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.common.app.core.util.RecordTimer;
import com.orhanobut.logger.Logger;
import lib.media.picker.core.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {

    private final Context context;
    private final LifecycleCameraController cameraController;
    private final RecordTimer timer;
    /**
     * Holds the latest rotation bucket, and stays null until the listener reports at least once
     * after enableOrientation.
     */
    private String orientation;
    /**
     * A snapshot of orientation taken at the moment a recording's file is saved.
     */
    private String savedOrientation;
    private OrientationListener orientationListener;
    private VideoCallback recordListener;
    private VideoActionCallback photoListener;
    private boolean recordLimitReached;
    public VideoRecorder(Context ctx) {
        context = ctx;
        timer = new RecordTimer();
        timer.setInterval(100L);
        cameraController = new LifecycleCameraController(ctx);
        // The listener starts out disabled; the Activity turns it on in onResume and off in
        // onPause.
        orientationListener = new OrientationListener(ctx);
    }

    class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientationDegree) {
            // Degrees fall into four buckets: unknown, 0–57 and 306–360 give "0", 58–124 give
            // "90", 125–236 give "180", and 237–305 give "270"; for example, 100 gives "90" and
            // 240 gives "270".
            if (orientationDegree == ORIENTATION_UNKNOWN || (orientationDegree >= 0 && orientationDegree <= 57) || (orientationDegree >= 306 && orientationDegree <= 360)) {
                orientation = "0";
            } else if (orientationDegree >= 125 && orientationDegree <= 236) {
                orientation = "180";
            } else if (orientationDegree >= 58 && orientationDegree <= 124) {
                orientation = "90";
            } else if (orientationDegree >= 237 && orientationDegree <= 305) {
                orientation = "270";
            }
            Logger.d("onOrientationChanged:" + orientation);
        }
    }

    public void bindLifecycle(LifecycleOwner owner) {
        // Binding lets the controller open the camera when the owner starts and close it when the
        // owner stops.
        cameraController.bindToLifecycle(owner);
    }

    public void release() {
        // Only the timer is stopped; the camera controller follows the lifecycle it was bound to.
        timer.stop();
    }

    public LifecycleCameraController getCameraController() {
        return cameraController;
    }

    @SuppressLint("UnsafeOptInUsageError")
    public boolean isRecording() {
        return cameraController.isRecording();
    }

    public void disableOrientation() {
        orientationListener.disable();
    }

    public void stopRecording() {
        recordLimitReached = false;
        timer.stop();
        // Stopping finishes the file, and the outcome arrives later through the onVideoSaved or
        // onError set in startRecording.
        cameraController.stopRecording();
    }

    public void enableOrientation() {
        orientationListener.enable();
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void startRecording() {
        try {
            // The file is created before the timer starts, so a failure jumps to the catch below
            // before any tick is scheduled.
            File localFile = FileUtils.createFile(context, Environment.DIRECTORY_PICTURES, ".mp4");
            OutputFileOptions options = OutputFileOptions.builder(localFile).build();
            // The timer's own elapsed time, not the length of the file, decides the limit; it
            // starts just before the camera recording.
            timer.start(new RecordTimer.TickListener() {
                @Override
                public void onTick(long elapsedMillis, int secondMillis) {
                    //到时间停止录制，更新ui
                    if (elapsedMillis >= 15000L) {
                        // A tick at 15000 or later stops the timer and sends onEnd, and the
                        // Activity then stops the camera; a tick at 14900 still reports progress.
                        recordLimitReached = true;
                        timer.stop();
                        if (recordListener != null) {
                            recordListener.onEnd();
                        }
                    } else {
                        recordLimitReached = false;
                        if (recordListener != null) {
                            recordListener.onProgress(elapsedMillis);
                        }
                    }
                }
            });

            // Callbacks run on the main executor, and a successful save reports the same file
            // created above.
            cameraController.startRecording(options, ContextCompat.getMainExecutor(context), new OnVideoSavedCallback() {
                @Override
                public void onError(int videoCaptureError, String message, Throwable cause) {
                    if (recordListener != null) {
                        recordListener.onError();
                    }
                }

                @Override
                public void onVideoSaved(OutputFileResults outputFileResults) {
                    // The orientation is read at save time, not when recording began, so turning
                    // the device during a clip changes the value reported.
                    savedOrientation = orientation;
                    if (recordListener != null) {
                        recordListener.onVideoInfo(localFile.getAbsolutePath(), savedOrientation);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, onError is sent so the UI can reset, and recording
            // never starts.
            if (recordListener != null) {
                recordListener.onError();
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void unbindCamera() {
        cameraController.stopRecording();
    }

    public void toggleCamera() {
        // Flips between the default front and back cameras only when the other one exists; with a
        // single camera, or a selector that is neither default, nothing changes.
        if (cameraController.getCameraSelector() == CameraSelector.DEFAULT_FRONT_CAMERA && cameraController.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
            cameraController.setCameraSelector(CameraSelector.DEFAULT_BACK_CAMERA);
            return;
        }
        if (cameraController.getCameraSelector() == CameraSelector.DEFAULT_BACK_CAMERA && cameraController.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
            cameraController.setCameraSelector(CameraSelector.DEFAULT_FRONT_CAMERA);
        }
    }


    public void useImageMode() {
        // Enabling only image capture is what takePhoto relies on, while useVideoMode enables
        // video capture for startRecording.
        cameraController.setEnabledUseCases(CameraController.IMAGE_CAPTURE);
    }

    public void setOnRecordListener(VideoCallback callback) {
        recordListener = callback;
    }


    public void setOnTakePhotoListener(VideoActionCallback callback) {
        photoListener = callback;
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void useVideoMode() {
        cameraController.setEnabledUseCases(CameraController.VIDEO_CAPTURE);
    }


    public void takePhoto() {
        try {
            File localFile = FileUtils.createFile(context, Environment.DIRECTORY_PICTURES, ".jpg");
            ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(localFile).build();
            // On success the absolute path of the file created above is sent to whatever
            // photoListener holds when the callback runs.
            cameraController.takePicture(options, ContextCompat.getMainExecutor(context), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults results) {
                    Logger.d("take picture success:" + localFile.getAbsolutePath());
                    if (photoListener != null) {
                        photoListener.onLoad(localFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(ImageCaptureException imageCaptureException) {
                    if (photoListener != null) {
                        photoListener.onError();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, onError is sent so the Activity re-enables its
            // capture button.
            if (photoListener != null) {
                photoListener.onError();
            }
        }
    }
}
