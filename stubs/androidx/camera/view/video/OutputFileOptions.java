// Plain stand-in for androidx.camera.view.video.OutputFileOptions (CameraX camera-view, video API).
package androidx.camera.view.video;

import java.io.File;

public final class OutputFileOptions {

    private final File file;

    private OutputFileOptions(File file) {
        this.file = file;
    }

    /**
     * File only; CameraX also accepts descriptor and MediaStore outputs.
     */
    public static Builder builder(File file) {
        return new Builder(file);
    }

    public File getFile() {
        return file;
    }

    public static final class Builder {

        private final File file;

        private Builder(File file) {
            this.file = file;
        }

        public OutputFileOptions build() {
            return new OutputFileOptions(file);
        }
    }
}
