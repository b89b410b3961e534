// Stand-in for CameraX's androidx.camera.core.CameraInfo (CameraX is not served here). Torch
// state is 0 (off) or 1 (on).
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {

    LiveData<Integer> getTorchState();

    boolean hasFlashUnit();
}
