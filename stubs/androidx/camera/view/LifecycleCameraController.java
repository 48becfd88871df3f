// Plain stand-in for androidx.camera.view.LifecycleCameraController (CameraX camera-view 1.0/1.1):
// the camera is open while the bound lifecycle is at least started.
package androidx.camera.view;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleCameraController extends CameraController {

    private LifecycleOwner lifecycleOwner;

    /**
     * The context is unused here; CameraX uses it to reach the camera provider.
     */
    public LifecycleCameraController(Context context) {
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    boolean isCameraOpen() {
        return lifecycleOwner != null
                && lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
