// Stand-in for CameraX's androidx.camera.lifecycle.LifecycleCamera (CameraX is not served here):
// the virtual back camera, with a flash unit. Focus on a point of the surface succeeds; the torch
// state (0 off, 1 on) follows enableTorch.
package androidx.camera.lifecycle;

import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

final class LifecycleCamera implements Camera, CameraControl, CameraInfo {

    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(0);

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            torchState.setValue(torch ? 1 : 0);
        } else {
            torchState.postValue(torch ? 1 : 0);
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        MeteringPoint point = action.getMeteringPointsAf().get(0);
        if (point.getX() < 0 || point.getX() > 1 || point.getY() < 0 || point.getY() > 1) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("The point lies off the surface."));
        }
        return Futures.immediateFuture(FocusMeteringResult.create(true));
    }

    @Override
    public ListenableFuture<Void> setLinearZoom(float linearZoom) {
        // Succeeds for any value, even outside 0..1, and changes nothing, where CameraX's future
        // fails with IllegalArgumentException for a value out of range.
        return Futures.immediateVoidFuture();
    }

    @Override
    public LiveData<Integer> getTorchState() {
        return torchState;
    }

    @Override
    public boolean hasFlashUnit() {
        return true;
    }
}
