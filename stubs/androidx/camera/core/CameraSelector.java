// Stand-in for CameraX's androidx.camera.core.CameraSelector (CameraX is not served here). The
// virtual device has one camera, at the back.
package androidx.camera.core;

public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
