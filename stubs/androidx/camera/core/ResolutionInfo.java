// Stand-in for CameraX's androidx.camera.core.ResolutionInfo (CameraX is not served here): the
// output size of a use case, in the camera sensor's orientation.
package androidx.camera.core;

import android.util.Size;

public class ResolutionInfo {

    private final Size resolution;

    ResolutionInfo(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }
}
