// Plain stand-in for androidx.camera.view.CameraController (CameraX camera-view 1.0/1.1, with its
// video API). There is no camera here: a picture is a small grey JPEG and a recording is a placeholder
// MP4 header, each written to the file the caller asked for and reported on the caller's executor.
package androidx.camera.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.view.video.OnVideoSavedCallback;
import androidx.camera.view.video.OutputFileOptions;
import androidx.camera.view.video.OutputFileResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public abstract class CameraController {

    public static final int IMAGE_CAPTURE = 1;

    public static final int VIDEO_CAPTURE = 4;

    /** An MP4 file type box: the placeholder content of a recording. */
    private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private int enabledUseCases = IMAGE_CAPTURE;
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    private File recordingFile;
    private Executor recordingExecutor;
    private OnVideoSavedCallback recordingCallback;

    abstract boolean isCameraOpen();

    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public void setCameraSelector(CameraSelector cameraSelector) {
        this.cameraSelector = cameraSelector;
    }

    /** The stand-in phone has a back and a front camera. */
    public boolean hasCamera(CameraSelector cameraSelector) {
        return true;
    }

    public void setEnabledUseCases(int enabledUseCases) {
        this.enabledUseCases = enabledUseCases;
    }

    /**
     * CameraX throws when this is called off the main thread; this stub takes any thread and
     * writes the JPEG on it before posting the callback.
     */
    public void takePicture(ImageCapture.OutputFileOptions outputFileOptions, Executor executor,
                            ImageCapture.OnImageSavedCallback callback) {
        checkEnabled(IMAGE_CAPTURE, "ImageCapture disabled.");
        if (!isCameraOpen()) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "Camera is closed.", null)));
            return;
        }
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(outputFileOptions.getFile())) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults()));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Failed to write the picture.", e)));
        }
    }

    public void startRecording(OutputFileOptions outputFileOptions, Executor executor,
                               OnVideoSavedCallback callback) {
        checkEnabled(VIDEO_CAPTURE, "VideoCapture disabled.");
        if (!isCameraOpen()) {
            executor.execute(() -> callback.onError(
                    OnVideoSavedCallback.ERROR_INVALID_CAMERA, "Not bound to a Camera.", null));
        } else if (isRecording()) {
            executor.execute(() -> callback.onError(
                    OnVideoSavedCallback.ERROR_RECORDING_IN_PROGRESS, "It is still in video recording!", null));
        } else {
            // The file is first opened in stopRecording, while CameraX creates it as the recording
            // starts.
            recordingFile = outputFileOptions.getFile();
            recordingExecutor = executor;
            recordingCallback = callback;
        }
    }

    public boolean isRecording() {
        return recordingCallback != null;
    }

    /** Ends the recording in progress: the file is written and reported saved. */
    public void stopRecording() {
        if (!isRecording()) {
            return;
        }
        Executor executor = recordingExecutor;
        OnVideoSavedCallback callback = recordingCallback;
        // isRecording() turns false here, before the callback runs; in CameraX it stays true until
        // the saved or error callback arrives.
        recordingCallback = null;
        try (OutputStream out = new FileOutputStream(recordingFile)) {
            out.write(MP4_HEADER);
            executor.execute(() -> callback.onVideoSaved(new OutputFileResults()));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(OnVideoSavedCallback.ERROR_FILE_IO, e.getMessage(), e));
        }
    }

    private void checkEnabled(int useCase, String message) {
        if ((enabledUseCases & useCase) == 0) {
            throw new IllegalStateException(message);
        }
    }
}
