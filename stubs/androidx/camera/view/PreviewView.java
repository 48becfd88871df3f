// Plain stand-in for androidx.camera.view.PreviewView (CameraX): there is no camera picture to show,
// so the view stays blank.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(CameraController controller) {
        // Nothing to draw: the stand-in camera has no frames.
    }
}
