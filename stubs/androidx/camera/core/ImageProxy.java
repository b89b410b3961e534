// Stand-in for CameraX's androidx.camera.core.ImageProxy (CameraX is not served here): one
// YUV_420_888 frame, Y plane first. The next frame comes only after close().
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    /**
     * Has no row or pixel stride, unlike CameraX's PlaneProxy.
     */
    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
