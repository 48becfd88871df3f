// Plain stand-in for androidx.camera.view.video.OutputFileResults (CameraX camera-view, video API).
package androidx.camera.view.video;

/**
 * Carries no saved URI, unlike CameraX, where getSavedUri returns it.
 */
public final class OutputFileResults {
}
