// Stand-in for CameraX's androidx.camera.core.FocusMeteringResult (CameraX is not served here).
package androidx.camera.core;

public final class FocusMeteringResult {

    private final boolean focusSuccessful;

    private FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public static FocusMeteringResult create(boolean focusSuccessful) {
        return new FocusMeteringResult(focusSuccessful);
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
