/*
 * Asks the camera controller for its framing rect on every draw and shades around it with
 * ImageMask.shadeAround, in this view's own coordinates without the window shift that ImageMask
 * applies.
 */
package tw.norbelor.qrcode.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.camera.CameraController;

/**
 * Lies over the camera preview and shades everything outside the camera's framing rect.
 */
public class XViewFinderMask extends View {

    private final Paint shade = new Paint();
    private CameraController cameraManager;

    public XViewFinderMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
    }

    public void setCameraManager(CameraController cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        // Before a controller is set, or while it has no framing rect, nothing is drawn and the
        // preview stays unshaded.
        if (frame != null) {
            ImageMask.shadeAround(canvas, frame, getWidth(), getHeight(), shade);
        }
    }
}
