// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (CameraX is not served
// here): binds use cases to the one virtual back camera and unbinds them.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {

    private final LifecycleCamera camera = new LifecycleCamera();
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Builds a new provider with its own camera on each call, unlike CameraX, which gives one
        // instance for the whole process.
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        for (UseCase useCase : useCases) {
            useCase.bindToCamera();
        }
        return camera;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.unbindFromCamera();
        }
        bound.clear();
    }
}
