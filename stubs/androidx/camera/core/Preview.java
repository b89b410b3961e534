// Stand-in for CameraX's androidx.camera.core.Preview (CameraX is not served here). The virtual
// camera draws no preview; the use case only holds the view's surface provider.
package androidx.camera.core;

public final class Preview extends UseCase {

    private SurfaceProvider surfaceProvider;

    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
