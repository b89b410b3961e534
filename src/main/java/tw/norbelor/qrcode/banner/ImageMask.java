/*
 * Draws four translucent black bands around a rectangle in window coordinates, shifting the canvas
 * so the view can sit anywhere in the window; XViewFinderMask reuses shadeAround.
 */
package tw.norbelor.qrcode.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shades everything outside the crop box. The box is in window pixels, the ones the crop takes.
 */
public class ImageMask extends View {

    private final Paint shade = new Paint();
    private final Rect box = new Rect();
    private final int[] origin = new int[2];

    public ImageMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
    }

    public void setMaskBounds(int left, int top, int right, int bottom) {
        box.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getLocationInWindow(origin);
        // A view at (0, 100) sized 1080x1800 draws with bounds reaching (1080, 1900) after this
        // shift.
        canvas.translate(-origin[0], -origin[1]);
        shadeAround(canvas, box, origin[0] + getWidth(), origin[1] + getHeight(), shade);
    }

    static void shadeAround(Canvas canvas, Rect box, int width, int height, Paint paint) {
        // The top and bottom bands span the full width and the sides fill only the box's rows, so
        // the bands never overlap and the box stays clear.
        canvas.drawRect(0, 0, width, box.top, paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, width, box.bottom, paint);
        canvas.drawRect(0, box.bottom, width, height, paint);
    }
}
