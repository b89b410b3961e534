/*
 * Drives a CameraX back-camera session that previews into a PreviewView and feeds each analysis
 * frame to a barcode decoder, reporting results, readiness and errors through CameraCallback.
 * start() creates the single analysis executor and requests the camera provider. startCamera()
 * then runs on the main thread to build Preview and ImageAnalysis, bind them to the activity's
 * lifecycle, and install tap focus, pinch zoom and the zoom seek bar. The framing rect lives in
 * preview-view pixels, and getAnalysisRect() caches its mapping into analysis-image pixels; every
 * call that rebuilds the framing rect clears that cache.
 */
package app.camera;

import com.google.common.util.concurrent.ListenableFuture;

import com.google.zxing.Result;

import tw.norbelor.qrcode.banner.result.ResultHandler;
import tw.norbelor.qrcode.banner.result.ResultHandlerFactory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;

public class CameraController {
    private Size viewSize;
    private Handler mainHandler;
    private Preview preview;
    private ImageAnalysis imageAnalysis;
    /**
     * Posted to the main handler after each focus attempt, to hide the indicator again.
     */
    private Runnable hideFocusRunnable;
    GestureDetector.OnGestureListener gestureListener;
    GestureDetector.OnDoubleTapListener doubleTapListener;
    public CameraInfo cameraInfo;
    public CameraControl cameraControl;
    Bitmap lastBitmap;
    private Camera camera;
    ImageView focusIndicator;
    private boolean enabled;

    Activity activity;
    private PreviewView previewView;
    private SeekBar zoomSeekBar;
    private GestureDetector gestureDetector;
    /**
     * Distance between the first two pointers on the latest two-finger scroll; lastPinchDistance
     * holds the previous reading, and 0 means no baseline yet.
     */
    private float pinchDistance;
    private float lastPinchDistance;

    /**
     * Centered scan rect in preview-view pixels; analysisRect is its cached mapping into image
     * pixels and is set to null whenever framingRect is rebuilt.
     */
    private Rect framingRect;
    private Rect analysisRect;
    ExecutorService executor;
    private CameraSelector cameraSelector;
    private ProcessCameraProvider cameraProvider;
    CameraCallback callback;

    /**
     * Callbacks arrive on different threads: onCameraReady and the errors from startCamera on the
     * main thread, onResult on the analysis executor.
     */
    public interface CameraCallback {
        void onCameraReady();
        void onResult(Result res, ResultHandler info, Bitmap bmp);
        void onError(int code, String msg);
    }

    public CameraController(Activity activity, PreviewView previewView, CameraCallback callback) {
        this.imageAnalysis = null;
        this.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.hideFocusRunnable = new Runnable() {
            @Override
            public void run() {
                CameraController.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the activity is finishing. INVISIBLE keeps the
                        // indicator's layout space, so later margin updates still place it.
                        if (CameraController.this.activity.isFinishing()) {
                            return;
                        }
                        if (CameraController.this.focusIndicator != null) {
                            CameraController.this.focusIndicator.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        };
        this.framingRect = null;
        this.analysisRect = null;
        this.pinchDistance = 0.0f;
        this.lastPinchDistance = 0.0f;
        this.gestureListener = new GestureDetector.OnGestureListener() {
            // Returning true from onDown lets the touch listener claim the gesture, so the
            // detector keeps receiving the moves that drive pinch zoom and the tap that drives
            // focus.
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling ends the gesture, so the pinch baseline is cleared and the next
                // two-finger scroll starts a fresh one.
                CameraController.this.pinchDistance = 0.0f;
                CameraController.this.lastPinchDistance = 0.0f;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Example: pointers at (100,200) and (400,600) are 500 px apart; with no baseline
                // this becomes lastPinchDistance, and a next reading of 515 (15 more) steps zoom
                // in one notch.
                if (e2.getPointerCount() >= 2) {
                    float posX = e2.getX(0) - e2.getX(1);
                    float posY = e2.getY(0) - e2.getY(1);
                    CameraController.this.pinchDistance = (float) Math.sqrt((posX * posX) + (posY * posY));
                    if (CameraController.this.lastPinchDistance == 0.0f) {
                        CameraController.this.lastPinchDistance = CameraController.this.pinchDistance;
                    } else if (CameraController.this.pinchDistance - CameraController.this.lastPinchDistance > 10.0f) {
                        CameraController.this.zoomIn();
                    } else if (CameraController.this.lastPinchDistance - CameraController.this.pinchDistance > 10.0f) {
                        CameraController.this.zoomOut();
                    }
                    // The baseline follows every reading, so each change is compared with the
                    // previous event only, and changes of 10 px or less per event never zoom.
                    CameraController.this.lastPinchDistance = CameraController.this.pinchDistance;
                    return true;
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
        };
        this.doubleTapListener = new GestureDetector.OnDoubleTapListener() {
            // A single tap is handled only once the detector has ruled out a double tap, and it
            // then focuses at the touch point in view coordinates.
            public boolean onSingleTapConfirmed(MotionEvent event) {
                CameraController.this.focusAt(event.getX(), event.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                Log.v("TWMobile", "OnDoubleTapListener : onDoubleTapEvent");
                return true;
            }
        };
        this.activity = activity;
        this.previewView = previewView;
        this.callback = callback;
        this.enabled = true;
    }

    /**
     * Reports code -1 and sets nothing up when the controller was built with a null activity or
     * preview view. The provider future's listener runs on the main executor, so startCamera() and
     * the lifecycle binding happen on the main thread.
     */
    public void start(ImageView focusIndicator, SeekBar zoomSeekBar) {
        if (this.activity == null || this.previewView == null) {
            if (this.callback != null) {
                this.callback.onError(-1, "");
                return;
            }
            return;
        }
        this.focusIndicator = focusIndicator;
        this.zoomSeekBar = zoomSeekBar;
        // This executor runs frame analysis and focus-result callbacks and is shut down in release().
        this.executor = Executors.newSingleThreadExecutor();
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this.activity);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                CameraController.this.startCamera(cameraProviderFuture);
            }
        }, ContextCompat.getMainExecutor(this.activity));
    }

    /**
     * Does nothing until startCamera() has bound a camera.
     */
    public void enableTorch(boolean enable) {
        if (this.camera == null || this.camera.getCameraControl() == null) {
            return;
        }
        this.camera.getCameraControl().enableTorch(enable);
    }

    /**
     * Failures getting the provider or building the use cases, and failures while binding, are
     * both reported as code -2 with the exception message. onCameraReady is sent only after
     * binding and the touch, focus and zoom setup have all returned.
     */
    private void startCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            this.cameraProvider = cameraProviderFuture.get();
            Display display = this.activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Portrait target resolution by default; it becomes 1920x1080 when the preview view is
            // wider than it is tall.
            Size resolution = new Size(1080, 1920);
            pickAspectRatio(metrics.widthPixels, metrics.heightPixels);
            this.preview = new Preview.Builder().build();
            // ROTATION_90 is the landscape fallback. The display's real rotation replaces it
            // whenever the view is attached to a display.
            int rotation = Surface.ROTATION_0;
            // The view size is read here, so a view not yet laid out (0x0) takes the portrait
            // branch.
            if (this.previewView.getWidth() > this.previewView.getHeight()) {
                rotation = Surface.ROTATION_90;
                resolution = new Size(1920, 1080);
            }
            if (this.previewView != null && this.previewView.getDisplay() != null) {
                rotation = this.previewView.getDisplay().getRotation();
            }
            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so decoding
            // works on the newest frame.
            this.imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(resolution).setTargetRotation(rotation).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
            Preview.SurfaceProvider provider = this.previewView.getSurfaceProvider();
            this.preview.setSurfaceProvider(provider);
            // Analysis runs on the controller's single thread. Frames that yield no result, or no
            // matching info, are closed here so further frames can arrive.
            this.imageAnalysis.setAnalyzer(this.executor, new ImageAnalysis.Analyzer() {
                @Override
                public void analyze(ImageProxy imageProxy) {
                    Result res = CameraController.this.decodeFrame(imageProxy);
                    if (res != null) {
                        ResultHandler info = ResultHandlerFactory.makeResultHandler(CameraController.this.activity, res);
                        if (info != null && CameraController.this.callback != null) {
                            // When a result is delivered, the method returns before the close()
                            // below, leaving the proxy open here.
                            CameraController.this.callback.onResult(res, info, CameraController.this.lastBitmap);
                            return;
                        }
                    }
                    imageProxy.close();
                }

                @Override
                public Size getDefaultTargetResolution() {
                    return null;
                }
            });
            try {
                // Unbinding first clears any use cases bound to the provider by an earlier start.
                this.cameraProvider.unbindAll();
                this.camera = this.cameraProvider.bindToLifecycle((LifecycleOwner) this.activity, this.cameraSelector, this.preview, this.imageAnalysis);
                this.cameraControl = this.camera.getCameraControl();
                this.cameraInfo = this.camera.getCameraInfo();
                // These need cameraControl and cameraInfo, so they run only after binding.
                setupTouchListeners();
                focusCenter();
                setupZoomSeekBar();
                if (this.callback != null) {
                    this.callback.onCameraReady();
                }
            } catch (Exception ex) {
                if (this.callback != null) {
                    this.callback.onError(-2, ex.getMessage());
                }
            }
        } catch (Exception ex2) {
            if (this.callback != null) {
                this.callback.onError(-2, ex2.getMessage());
            }
        }
    }

    /**
     * Copies the whole first image plane into a byte array and hands it, with the frame size and
     * the cached analysis rect, to a new FrameDecoder. The decoder's bitmap is kept in lastBitmap
     * for the onResult callback. Any exception yields null, so the analyzer just closes the frame.
     */
    final Result decodeFrame(ImageProxy imageProxy) {
        try {
            int w = imageProxy.getWidth();
            int h = imageProxy.getHeight();
            ByteBuffer buf = imageProxy.getPlanes()[0].getBuffer();
            ((Buffer) buf).rewind();
            byte[] data = new byte[buf.remaining()];
            buf.get(data, 0, data.length);
            // transposed is true only when both the preview view and the frame are landscape.
            boolean transposed = this.previewView.getWidth() > this.previewView.getHeight() && w > h;
            FrameDecoder decoder = new FrameDecoder();
            Result result = decoder.decode(data, w, h, getAnalysisRect(), transposed);
            this.lastBitmap = decoder.getBitmap();
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * x and y are view pixels, which the metering point factory normalizes against the view size.
     * Focus auto-cancels after 3 s, and the result is handled on the analysis executor.
     */
    private void focusAt(float x, float y) {
        MeteringPoint point = new SurfaceOrientedMeteringPointFactory(this.previewView.getWidth(), this.previewView.getHeight()).createPoint(x, y);
        FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3L, TimeUnit.SECONDS).build();
        final ListenableFuture<FocusMeteringResult> future = this.cameraControl.startFocusAndMetering(action);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                CameraController.this.onFocusResult(future, x, y);
            }
        }, this.executor);
    }

    /**
     * Autofocuses on the view center with a 1 s auto-cancel. Reports code 80 when the view or
     * camera control is missing or the request throws.
     */
    private void focusCenter() {
        if (this.previewView == null || this.cameraControl == null) {
            if (this.callback != null) {
                this.callback.onError(80, "");
                return;
            }
            return;
        }
        MeteringPoint point = new SurfaceOrientedMeteringPointFactory(this.previewView.getWidth(), this.previewView.getHeight()).createPoint(this.previewView.getWidth() / 2.0f, this.previewView.getHeight() / 2.0f);
        try {
            FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(1L, TimeUnit.SECONDS).build();
            this.cameraControl.startFocusAndMetering(action);
        } catch (Exception ex) {
            if (this.callback != null) {
                this.callback.onError(80, "");
            }
        }
    }

    /**
     * Max 10 maps progress 0..10 to linear zoom 0.0..1.0. The listener is set before
     * setProgress(5), so that initial value fires it and sets zoom 0.5. Every later setProgress,
     * including those from zoomIn and zoomOut, also reaches the camera through this listener.
     */
    private void setupZoomSeekBar() {
        if (this.zoomSeekBar == null || this.cameraInfo == null || this.cameraControl == null) {
            return;
        }
        this.zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CameraController.this.cameraControl.setLinearZoom(progress / 10.0f);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        try {
            this.zoomSeekBar.setMax(10);
            this.zoomSeekBar.setProgress(5);
        } catch (Exception ex) {
        }
    }

    /**
     * Moves the seek bar one notch up, clamped to [0, max], and the seek bar listener applies the
     * zoom; for example, progress 10 stays 10.
     */
    private void zoomIn() {
        if (this.zoomSeekBar == null || this.cameraInfo == null || this.cameraControl == null) {
            return;
        }
        try {
            int val = this.zoomSeekBar.getProgress() + 1;
            if (val <= 0) {
                val = 0;
            }
            if (val >= this.zoomSeekBar.getMax()) {
                val = this.zoomSeekBar.getMax();
            }
            this.zoomSeekBar.setProgress(val);
        } catch (Exception ex) {
        }
    }

    /**
     * Moves the seek bar one notch down with the same clamping: progress 0 stays 0, and 5 becomes
     * 4, which sets linear zoom 0.4.
     */
    private void zoomOut() {
        if (this.zoomSeekBar == null || this.cameraInfo == null || this.cameraControl == null) {
            return;
        }
        try {
            int val = this.zoomSeekBar.getProgress() - 1;
            if (val <= 0) {
                val = 0;
            }
            if (val >= this.zoomSeekBar.getMax()) {
                val = this.zoomSeekBar.getMax();
            }
            this.zoomSeekBar.setProgress(val);
        } catch (Exception ex) {
        }
    }

    /**
     * Routes every preview touch through one GestureDetector that carries both the scroll/fling
     * listener and the double-tap listener. Installs nothing and reports code 80 when the view or
     * camera control is missing.
     */
    private void setupTouchListeners() {
        if (this.previewView == null || this.cameraControl == null) {
            if (this.callback != null) {
                this.callback.onError(80, "");
                return;
            }
            return;
        }
        this.gestureDetector = new GestureDetector(this.activity, this.gestureListener);
        this.gestureDetector.setOnDoubleTapListener(this.doubleTapListener);
        this.previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return CameraController.this.gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Compares max(width, height) / min(width, height), computed in int arithmetic before widening
     * to float, with 4:3 and 16:9. Returns 0 when the value is nearer to 4:3 or equally near both,
     * else 1.
     */
    private int pickAspectRatio(int width, int height) {
        float ratio = Math.max(width, height) / Math.min(width, height);
        return Math.abs(ratio - 1.3333334f) <= Math.abs(ratio - 1.7777778f) ? 0 : 1;
    }

    /**
     * The first call that finds a previewView caches its size, so later layout changes are not
     * reflected. Returns null only while there is no previewView.
     */
    public Size getPreviewSize() {
        if (this.viewSize != null) {
            return this.viewSize;
        }
        if (this.previewView != null) {
            this.viewSize = new Size(this.previewView.getWidth(), this.previewView.getHeight());
            return this.viewSize;
        }
        return null;
    }

    /**
     * Sizes larger than the view are cut to the view width minus 10 or the view height minus 50.
     * If either side is then under 58, the rect falls back to 90% of the view width by half the
     * view height. In a portrait view where that height would exceed the width, it uses half the
     * view width instead; for example, a 1000x2400 view gives 900x1200, which becomes 900x500.
     */
    public void setManualFramingRect(int width, int height) {
        if (width > this.previewView.getWidth()) {
            width = this.previewView.getWidth() - 10;
        }
        if (height > this.previewView.getHeight()) {
            height = this.previewView.getHeight() - 50;
        }
        if (width < 58 || height < 58) {
            int fallbackWidth = (this.previewView.getWidth() * 9) / 10;
            int fallbackHeight = this.previewView.getHeight() / 2;
            if (this.previewView.getWidth() <= this.previewView.getHeight() && fallbackHeight > fallbackWidth) {
                fallbackHeight = this.previewView.getWidth() / 2;
            }
            width = fallbackWidth;
            height = fallbackHeight;
        }
        Log.v("TWMobile", "setManualFramingRect width:" + width + " , height:" + height);
        int leftOffset = (this.previewView.getWidth() - width) / 2;
        int topOffset = (this.previewView.getHeight() - height) / 2;
        this.framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        this.analysisRect = null;
    }

    public Rect getFramingRect() {
        if (this.activity == null || this.previewView == null) {
            return null;
        }
        // A stored rect wider than 58 px, whether set manually or built earlier here, is reused.
        if (this.framingRect != null && this.framingRect.width() > 58) {
            return this.framingRect;
        }
        // The condition reduces to halfViewHeight <= height, so height ends as the smaller of half
        // the view width and half the view height, and width is three quarters of the view width.
        // Example: a 1080x1920 view gives height 540, width 810 and Rect(135, 690, 945, 1230).
        int height = this.previewView.getWidth() / 2;
        int halfViewHeight = this.previewView.getHeight() / 2;
        if (height > halfViewHeight || halfViewHeight <= height) {
            height = halfViewHeight;
        }
        int width = (this.previewView.getWidth() * 3) / 4;
        int leftOffset = (this.previewView.getWidth() - width) / 2;
        int topOffset = (this.previewView.getHeight() - height) / 2;
        this.framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        this.analysisRect = null;
        return this.framingRect;
    }

    // Maps the framing rect from preview view coordinates to analysis image coordinates.
    public Rect getAnalysisRect() {
        // A framing rect narrower than 88 px means the whole frame. An image or view side under 88
        // gives null, and neither case is cached. Portrait views scale x by image height and y by
        // image width; landscape views scale each axis by its own side. Example: Rect(135, 690,
        // 945, 1230) in a 1080x1920 view with a 1280x720 resolution becomes (90, 460, 630, 820).
        if (this.analysisRect == null) {
            Size res = this.imageAnalysis.getResolutionInfo().getResolution();
            Rect frameRect = getFramingRect();
            if (frameRect == null || frameRect.width() < 88) {
                return new Rect(0, 0, res.getWidth(), res.getHeight());
            }
            Rect scaled = new Rect(frameRect);
            if (res.getWidth() < 88 || res.getHeight() < 88 || this.previewView.getWidth() < 88 || this.previewView.getHeight() < 88) {
                return null;
            }
            if (this.previewView.getWidth() < this.previewView.getHeight()) {
                scaled.left = (scaled.left * res.getHeight()) / this.previewView.getWidth();
                scaled.right = (scaled.right * res.getHeight()) / this.previewView.getWidth();
                scaled.top = (scaled.top * res.getWidth()) / this.previewView.getHeight();
                scaled.bottom = (scaled.bottom * res.getWidth()) / this.previewView.getHeight();
            } else {
                scaled.left = (scaled.left * res.getWidth()) / this.previewView.getWidth();
                scaled.right = (scaled.right * res.getWidth()) / this.previewView.getWidth();
                scaled.top = (scaled.top * res.getHeight()) / this.previewView.getHeight();
                scaled.bottom = (scaled.bottom * res.getHeight()) / this.previewView.getHeight();
            }
            this.analysisRect = scaled;
        }
        return this.analysisRect;
    }

    /**
     * Runs on the analysis executor once the focus future is done, so get() does not block. The
     * hide is scheduled 3 s out after every attempt, successful or not. On success, the indicator
     * is centered on the tap point on the UI thread; for example, a 60x60 indicator tapped at
     * (300, 500) gets margins 270 and 470.
     */
    private void onFocusResult(ListenableFuture<FocusMeteringResult> future, float x, float y) {
        this.mainHandler.postDelayed(this.hideFocusRunnable, 3000L);
        try {
            FocusMeteringResult result = future.get();
            if (!result.isFocusSuccessful() || this.focusIndicator == null) {
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams focusIndicatorParams = (FrameLayout.LayoutParams) CameraController.this.focusIndicator.getLayoutParams();
                    focusIndicatorParams.leftMargin = ((int) x) - (focusIndicatorParams.width / 2);
                    focusIndicatorParams.topMargin = ((int) y) - (focusIndicatorParams.height / 2);
                    CameraController.this.focusIndicator.setLayoutParams(focusIndicatorParams);
                    CameraController.this.focusIndicator.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the current value of the torch LiveData; returns 0 when no camera is bound.
     */
    public int getTorchState() {
        if (this.camera != null) {
            return this.camera.getCameraInfo().getTorchState().getValue().intValue();
        }
        return 0;
    }

    /**
     * Returns false until a camera is bound.
     */
    public boolean hasFlashUnit() {
        if (this.camera != null) {
            return this.camera.getCameraInfo().hasFlashUnit();
        }
        return false;
    }

    /**
     * Clears the analyzer before unbinding and shutting down the executor, so no further frames
     * are dispatched to it. Each step is skipped when its object was never created.
     */
    public void release() {
        if (this.imageAnalysis != null) {
            this.imageAnalysis.clearAnalyzer();
        }
        if (this.cameraProvider != null) {
            this.cameraProvider.unbindAll();
        }
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }
}
