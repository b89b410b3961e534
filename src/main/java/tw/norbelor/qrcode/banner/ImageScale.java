/*
 * Keeps one Matrix as the image transform: attachActivity resets it to a centred fit, pinches
 * scale it about the gesture focus, and single-finger moves translate it by the change since the
 * last event.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the picked picture, which the user drags with one finger and pinches with two.
 */
public class ImageScale extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Position of the tracked pointer at the previous event, updated on every event.
     */
    private float lastX;
    private float lastY;

    public ImageScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Fits the picture, centred, to the activity's screen before the user moves it.
     */
    public void attachActivity(Activity activity) {
        Drawable image = getDrawable();
        if (image == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
            return;
        }
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Fit-centre: the smaller ratio keeps the whole image on screen, so a 540x540 image on a
        // 1080x1920 screen scales by 2 and moves down 420.
        float scale = Math.min((float) screen.widthPixels / image.getIntrinsicWidth(),
                (float) screen.heightPixels / image.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((screen.widthPixels - scale * image.getIntrinsicWidth()) / 2,
                (screen.heightPixels - scale * image.getIntrinsicHeight()) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes here first so two-finger gestures reach onScale; translation below
        // happens only while one pointer is down.
        scaleDetector.onTouchEvent(event);
        int last = event.getPointerCount() - 1;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && last == 0) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // After a pinch the finger left on the screen goes on dragging from where it is.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Recording on every event, the first touch included, makes the first move's step start at
        // the touch point; min keeps the index valid with one pointer.
        lastX = event.getX(Math.min(index, last));
        lastY = event.getY(Math.min(index, last));
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
}
