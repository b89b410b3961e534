/*
 * Holds one Camera1 handle; isOpen is true exactly when that handle is non-null, and getCamera
 * returns it as stored.
 */
package tw.norbelor.qrcode.banner.camera;

import android.hardware.Camera;

/**
 * The Camera1 camera of the banner page, which its torch branch in MainFragmentActivity reads.
 */
public final class CameraManager {

    private Camera camera;

    public Camera getCamera() {
        return camera;
    }

    public boolean isOpen() {
        return camera != null;
    }
}
