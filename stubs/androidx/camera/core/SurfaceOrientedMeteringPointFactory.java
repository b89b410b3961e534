// Stand-in for CameraX's androidx.camera.core.SurfaceOrientedMeteringPointFactory (CameraX is not
// served here): maps points on a width x height surface to normalised metering points.
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {

    private final float width;
    private final float height;

    public SurfaceOrientedMeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x / width, y / height);
    }
}
