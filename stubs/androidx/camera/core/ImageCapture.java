// Plain stand-in for androidx.camera.core.ImageCapture (CameraX): the types a picture is taken with.
// The picture itself is taken by androidx.camera.view.CameraController.
package androidx.camera.core;

import java.io.File;

public final class ImageCapture {

    public static final int ERROR_FILE_IO = 1;

    public static final int ERROR_CAMERA_CLOSED = 3;

    private ImageCapture() {
    }

    public static final class OutputFileOptions {

        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {

            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /**
     * The CameraX results also give getSavedUri(); this stub carries no saved location.
     */
    public static final class OutputFileResults {
    }

    public interface OnImageSavedCallback {

        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
