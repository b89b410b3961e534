// Stand-in for CameraX's androidx.camera.core.UseCase (CameraX is not served here): what a
// virtual camera binds. The two hooks are the stand-in's own plumbing for ProcessCameraProvider.
package androidx.camera.core;

public abstract class UseCase {

    public void bindToCamera() {
    }

    public void unbindFromCamera() {
    }
}
