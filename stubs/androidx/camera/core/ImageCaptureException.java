// Plain stand-in for androidx.camera.core.ImageCaptureException (CameraX).
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    /**
     * Error code dropped; CameraX keeps it for getImageCaptureError().
     */
    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
    }
}
