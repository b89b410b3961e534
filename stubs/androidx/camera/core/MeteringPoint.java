// Stand-in for CameraX's androidx.camera.core.MeteringPoint (CameraX is not served here): a point
// on the camera's surface, normalised to 0..1.
package androidx.camera.core;

public class MeteringPoint {

    private final float x;
    private final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
