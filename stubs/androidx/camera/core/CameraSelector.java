// Plain stand-in for androidx.camera.core.CameraSelector (CameraX): the two default cameras of a phone.
package androidx.camera.core;

/**
 * Holds no lens facing, unlike CameraX; the two constants differ only by identity.
 */
public final class CameraSelector {

    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
