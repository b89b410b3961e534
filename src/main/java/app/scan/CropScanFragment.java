/*
 * Decodes a barcode from a centered rectangle of a still image. loadImage reads the picture from a
 * content Uri, downsampled under a pixel cap, and onCreate derives the rectangle from the display
 * size. onCreateView hands that rectangle to an ImageMask over the preview. The crop button
 * snapshots the window, cuts out the rectangle and decodes it on a worker thread, which posts a
 * success or failure message to resultHandler. Success replaces mainframe with a QrResultFragment
 * and failure shows an alert. loadImage has to run before onCreateView for the picture to be
 * shown.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import tw.norbelor.qrcode.banner.result.ResultHandler;
import tw.norbelor.qrcode.banner.result.ResultHandlerFactory;
import tw.norbelor.qrcode.banner.ImageMask;
import tw.norbelor.qrcode.banner.ImageScale;
import tw.norbelor.qrcode.banner.MainFragmentActivity;
import tw.norbelor.qrcode.banner.MainRedirectActivity;
import tw.norbelor.qrcode.banner.QRParam;
import tw.norbelor.qrcode.banner.QrResultFragment;
import tw.norbelor.qrcode.banner.R;

public class CropScanFragment extends Fragment {
    // ASYNC message types
    private final int successMessage = 90000;
    /**
     * Both are constant variables, which lets them serve as case labels in resultHandler's switch;
     * they only need to differ from each other.
     */
    private final int failureMessage = 90001;

    /**
     * Kept from onCreateView so resultHandler can find the mask after a decode.
     */
    private View contentView;
    /**
     * When true at onResume, the page is swapped for a BannerFragment; onCreateView clears it once
     * the scan view is wired.
     */
    private boolean showFallback;
    /**
     * Cleared in onCreate; onCreateView wires the mask, preview and crop button only while it is
     * false.
     */
    private boolean setupPending;

    /**
     * Picture decoded by loadImage and shown in the preview; stays null when loading fails.
     */
    private Bitmap bitmap;
    private Uri imageUri;

    /**
     * Crop rectangle in screen pixels, set in onCreate and applied to both the mask and the window
     * snapshot. While all four are zero, the crop button reports failure.
     */
    int cropLeft = 0;
    int cropRight = 0;
    int cropTop = 0;
    int cropBottom = 0;

    /**
     * Host activity, taken from loadImage's context or from onAttach; used for the content
     * resolver, window snapshot, fragment transactions and dialogs.
     */
    private FragmentActivity activity = null;
    private Context context = null;

    /**
     * Returns false for a null Uri, leaving bitmap as it was, or when decoding gives null; true
     * means bitmap now holds the picture.
     */
    public boolean loadImage(Context context, Uri imageUri) {
        this.context = context;
        if (this.context instanceof FragmentActivity) {
            activity = (FragmentActivity) this.context;
        }

        this.imageUri = imageUri;

        if (null == imageUri) {
            return false;
        }

        // loadSampledBitmap reads imageUri and activity from the fields set above.
        bitmap = loadSampledBitmap();

        if (null == bitmap) {
            Log.v("ScanApp", "myBitmap:"+bitmap);
            return false;
        }

        return true;
    }

    /**
     * Picks a power-of-two inSampleSize so the decoded pixel count stays under max_pixel_count;
     * any exception, or an image still too large at one eighth per side, gives null.
     */
    private Bitmap loadSampledBitmap () {
        final int max_pixel_count = 8800000;
        int sample_size = 1;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            InputStream is = activity.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(is, null, options);

            int width = options.outWidth;
            int height = options.outHeight;

            // Example: 4000x3000 is 12,000,000 pixels, over the cap; halved it is 2000x1500 =
            // 3,000,000, so sample_size is 2. For 6000x6000, half size is 9,000,000, still over
            // the cap, so quarter size (1500x1500) gives 4.
            if ((width * height) >= max_pixel_count) {
                if (((width/2) * (height/2)) < max_pixel_count) {
                    sample_size = 2;
                }
                else if (((width/4) * (height/4)) < max_pixel_count) {
                    sample_size = 4;
                }
                else if (((width/8) * (height/8)) < max_pixel_count) {
                    sample_size = 8;
                }
                else if ((width == 0) || (height == 0)) {
                    sample_size = 1;
                }
                else {
                    // Even one eighth per side is too large, so nothing is decoded.
                    is.close();
                    return null;
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = sample_size;

            // The bounds pass has consumed the stream, so it is reopened for the real decode.
            is.close();
            is = activity.getContentResolver().openInputStream(imageUri);

            Bitmap bm;
            // With no downsampling the decode uses default options.
            if (1 == sample_size) {
                bm = BitmapFactory.decodeStream(is);
            }
            else {
                bm = BitmapFactory.decodeStream(is, null, options);
            }
            is.close();

            return bm;
        }
        catch (Exception e) {
            Log.v("ScanApp", e.getMessage());
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The swap commits with commitAllowingStateLoss, so it goes through even after the
        // activity has saved its state.
        if (showFallback) {
            BannerFragment fr = new BannerFragment();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainframe, fr, "TAG_FRAGMENT");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (this.context instanceof FragmentActivity) {
            activity = (FragmentActivity) this.context;
        }

        if (activity == null && getActivity() != null) {
            if (getActivity() instanceof FragmentActivity) {
                activity = getActivity();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires activity, set in onAttach, and reads the framework action bar through
        // getActionBar, not the support one.
        activity.getActionBar().hide();

        Point point = new Point();
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getSize(point);

        int scrn_w = point.x;
        int scrn_h = point.y;
        int crop_w;
        int crop_h;

        // Landscape, e.g. 1920x1080: crop_w = 1080*90/100 = 972 and crop_h = 1080*80/100 = 864,
        // both taken from the shorter side.
        if (scrn_w > scrn_h) {
            crop_w = scrn_h * 90/100;
            crop_h = scrn_h * 80/100;
        }
        else {
            // Only a square screen reaches this branch, and the rectangle then covers the whole
            // screen.
            if (scrn_h <= scrn_w) {
                crop_w = scrn_w;
                crop_h = scrn_h;
            }
            else {
                // Portrait, e.g. 1080x1920: crop_w = 1080*80/100 = 864 and crop_h = 1080*90/100 =
                // 972.
                crop_w = scrn_w * 80/100;
                crop_h = scrn_w * 90/100;
            }
        }

        // Centers the rectangle: for 1080x1920, left = (1080-864)/2 = 108, top = (1920-972)/2 =
        // 474, right = 972, bottom = 1446.
        cropLeft = (scrn_w - crop_w) / 2;
        cropTop = (scrn_h - crop_h) / 2;
        cropRight = cropLeft + crop_w;
        cropBottom = cropTop + crop_h;

        setupPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v;
        contentView = v = inflater.inflate(R.layout.k_1_content_scan, container, false);

        if (setupPending == false) {
            ImageMask mask = (ImageMask)v.findViewById(R.id.imgmask);
            if (mask != null) {
                // The mask gets the same screen coordinates that captureListener later cuts from
                // the window snapshot.
                mask.setMaskBounds(cropLeft, cropTop, cropRight, cropBottom);
            }

            ImageScale sc = (ImageScale)contentView.findViewById(R.id.crop_scan_prev);
            if (sc != null) {
                // With no loaded bitmap the preview stays empty, but the crop button is still
                // wired below.
                if (bitmap != null) {
                    sc.setImageBitmap(bitmap);
                    sc.attachActivity(activity);
                }
            }

            Button btn = (Button) contentView.findViewById(R.id.btn_crop);
            if (btn != null) {
                btn.setOnClickListener (captureListener);
            }
            showFallback = false;
        }

        // The back button is wired whether or not the setup above ran.
        Button btn_back = (Button) contentView.findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(backListener);
        }

        return contentView;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * results posted from the decode thread are handled there, where fragment transactions and
     * dialogs are made.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case successMessage:
                    // On success msg.obj carries the decoded Result; without it or an activity the
                    // message is dropped.
                    if (null == activity || null == msg.obj) {
                        return;
                    }

                    ResultHandler resultInfo =
                            ResultHandlerFactory.makeResultHandler(
                                    activity, (Result) msg.obj);

                    // A null handler from the factory drops the result silently and leaves this
                    // page in place.
                    if (null == resultInfo) {
                        return;
                    }

                    ImageMask mask = (ImageMask)contentView.findViewById(R.id.imgmask);
                    if (mask != null) {
                        mask.setVisibility(View.INVISIBLE);
                    }

                    QrResultFragment fr = new QrResultFragment();
                    fr.setData((Result)msg.obj, resultInfo, true);

                    FragmentTransaction tr = activity.getSupportFragmentManager().beginTransaction();
                    tr.replace(R.id.mainframe, fr, "TAG_FRAGMENT");
                    // commitAllowingStateLoss lets the page switch go through even if the activity
                    // saved its state while decoding ran.
                    tr.commitAllowingStateLoss();
                    break;

                case failureMessage:
                    // Posted for an empty rectangle, a failed snapshot, a snapshot smaller than
                    // the rectangle, or a decode that returned null.
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setMessage (activity.getResources().getString(R.string.cropscan_alert));
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    // Not cancelable, so only the OK button closes the dialog.
                    alert.setCancelable(false);
                    alert.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (activity.isFinishing())  return;
                            dialogInterface.dismiss();
                        }
                    });
                    if (!activity.isFinishing())
                        alert.show();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the UI thread: checks the rectangle, snapshots the window and crops it, then moves
     * the slow decoding to a new thread.
     */
    private View.OnClickListener captureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty or inverted rectangle, such as before onCreate has run, fails at once.
            if ((cropLeft >= cropRight) || (cropTop >= cropBottom)) {
                Message m = Message.obtain(resultHandler, failureMessage, null);
                m.sendToTarget();
                return;
            }

            View v = activity.getWindow().getDecorView().getRootView ();
            // The drawing cache must be on for getDrawingCache to return the rendered window; it
            // is turned off again right after the copy.
            v.setDrawingCacheEnabled(true);

            Bitmap source = null;

            try {
                // Any exception while copying counts as a failed snapshot.
                source = Bitmap.createBitmap(v.getDrawingCache());
            } catch (Exception ex) {
                source = null;
            }

            v.setDrawingCacheEnabled(false);

            if (null == source) {
                Message m = Message.obtain(resultHandler, failureMessage, null);
                m.sendToTarget();
                return;
            }

            int bWidth = source.getWidth();
            int bHeight = source.getHeight();

            // The snapshot must cover the whole rectangle; e.g. cropBottom 1446 fails on a
            // snapshot 1400 pixels tall.
            if ((bWidth < cropRight) || (bHeight < cropBottom)) {
                Message m = Message.obtain(resultHandler, failureMessage, null);
                m.sendToTarget();
                return;
            }

            // Example: for the 1080x1920 rectangle this cuts 864x972 pixels starting at (108,
            // 474).
            final Bitmap croppedBitmap = Bitmap.createBitmap(
                    source, cropLeft, cropTop, (cropRight-cropLeft), (cropBottom-cropTop));

            // Each press starts a new thread; only the outcome comes back, as a message through
            // resultHandler.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = decodeBitmap (croppedBitmap);
                        Message m;
                        if (result != null) {
                            if (null == resultHandler) {
                                return;
                            }
                            m = Message.obtain(resultHandler, successMessage, result);
                        } else {
                            m = Message.obtain(resultHandler, failureMessage, null);
                        }
                        m.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
    };

    /**
     * Tries, in order: QR on the Y plane rotated a quarter turn, first with GlobalHistogramBinarizer and then with HybridBinarizer;
     * all formats unrotated, the same two ways; then all formats on the inverted Y plane with
     * GlobalHistogramBinarizer only. Returns the first hit, or null. thumb is recycled along the way.
     */
    private Result decodeBitmap (Bitmap thumb) {
        if (null == thumb) {
            return null;
        }

        int thumbWidth = thumb.getWidth();
        int thumbHeight = thumb.getHeight();

        // buffer dimensions are rounded up to even values
        int width = thumbWidth;
        int height = thumbHeight;

        // NV21 stores one VU pair per 2x2 block, so convertArgbToYuv needs even sides to keep its
        // chroma writes inside the buffer. Example: 865x973 becomes 866x974, thumbSize 843,484,
        // and each buffer 1,265,226 bytes.
        if ((width % 2) != 0) {
            width ++;
        }
        if ((height % 2) != 0) {
            height ++;
        }

        int thumbSize = width * height;

        byte[] rgb = new byte[thumbSize * 3 / 2];
        byte[] src_90 = new byte[thumbSize * 3 / 2];
        byte[] invert = new byte[thumbSize * 3 / 2];

        fillYuvFromBitmap(rgb, width, height, thumb);

        // Try original size, rotated by 90 degrees
        int i=0;
        int j=0;
        int x=0;
        // Clockwise quarter turn of the Y plane only: pixel (row i, column j) goes to row j,
        // column height-1-i of an image height pixels wide. For width 4 and height 2, the top-left
        // pixel lands at index 1, the right end of the new first row.
        for (; i<height; i++) {
            for (j=0; j<width; j++) {
                x = j * height + (height - i - 1) ;
                src_90[x] = rgb[j + i*width];
            }
        }

        Result result = null;

        // Width and height are swapped to match the rotated layout; the source reads only
        // luminance, so the unwritten chroma part of src_90 is never used.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(src_90, height, width,
                        0, 0, height, width, false);

        result = decodeQrGlobal(source);
        if (null == result) {
            result = decodeQrHybrid(source);
        }

        if (null == result) {
            // The unrotated frame is tried next with the full format set.
            source = new PlanarYUVLuminanceSource(rgb, width, height,
                    0, 0, width, height, false);

            result = decodeMultiGlobal(source);
            if (null == result) {
                result = decodeMultiHybrid(source);
            }
        }

        if (null == result) {
            // try inverted black/white
            int pixelSize = thumbSize;

            // For each Y byte the XOR flips its low eight bits, giving 255 minus its unsigned
            // value; e.g. 16 becomes 239. Only the first thumbSize bytes, the Y plane, are
            // inverted.
            for (i=0; i<pixelSize; i++) {
                x = (int)rgb[i];
                x = x ^ 0x00FFFFFF;
                invert[i] = (byte)x;
            }

            source = new PlanarYUVLuminanceSource(invert, width, height,
                    0, 0, width, height, false);  // invert captured frame
            result = decodeMultiGlobal(source);
        }

        return result;
    }

    /**
     * QR-only attempt using UTF-8 and TRY_HARDER. Any exception falls back to QRCodeMultiReader on the same
     * bitmap, and null is returned when both fail.
     */
    private Result decodeQrGlobal (PlanarYUVLuminanceSource source) {
        if (null == source) {
            return null;
        }

        BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.GlobalHistogramBinarizer(source));

        Result result = null;

        try {
            com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader ();

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

            // QRCodeReader throws when it finds no code instead of returning null, which sends
            // control to the multi-reader retry.
            result = reader.decode(bitmap, hints);
        }
        catch (Exception ex) {
            try {
                com.google.zxing.multi.qrcode.QRCodeMultiReader cr = new com.google.zxing.multi.qrcode.QRCodeMultiReader ();
                // The retry passes no hints.
                result = cr.decode(bitmap);
            }
            catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Same as decodeQrGlobal except the bitmap is built with HybridBinarizer instead of GlobalHistogramBinarizer.
     */
    private Result decodeQrHybrid (PlanarYUVLuminanceSource source) {
        if (null == source) {
            return null;
        }

        BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));

        Result result = null;

        try {
            com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader ();

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);

            result = reader.decode(bitmap, hints);
        }
        catch (Exception ex) {
            try {
                com.google.zxing.multi.qrcode.QRCodeMultiReader cr = new com.google.zxing.multi.qrcode.QRCodeMultiReader ();
                result = cr.decode(bitmap);
            }
            catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Hints every format group. Only NotFoundException is caught here; any other exception reaches the worker
     * thread's catch, which posts no message.
     */
    private Result decodeMultiGlobal (PlanarYUVLuminanceSource source) {
        if (null == source) {
            return null;
        }

        BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.GlobalHistogramBinarizer(source));

        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        // The union of every group in BarcodeFormats, 16 formats in all.
        Collection<BarcodeFormat> allFormats = EnumSet.noneOf(BarcodeFormat.class);
        allFormats.addAll(BarcodeFormats.QR_CODE_FORMATS);
        allFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        allFormats.addAll(BarcodeFormats.INDUSTRIAL_FORMATS);
        allFormats.addAll(BarcodeFormats.PRODUCT_FORMATS);
        allFormats.addAll(BarcodeFormats.MAXICODE_FORMATS);
        allFormats.addAll(BarcodeFormats.AZTEC_FORMATS);
        allFormats.addAll(BarcodeFormats.PDF_417_FORMATS);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        // decodeWithState decodes with the hints stored here.
        reader.setHints(hints);
        Result result = null;

        try {
            result = reader.decodeWithState(bitmap);
        }
        catch (com.google.zxing.NotFoundException ex) {
            // reset clears the reader's state after the miss, and null reports that nothing was
            // found.
            reader.reset();
            result = null;
        }

        return result;
    }

    /**
     * Same as decodeMultiGlobal except the bitmap is built with HybridBinarizer instead of GlobalHistogramBinarizer.
     */
    private Result decodeMultiHybrid (PlanarYUVLuminanceSource source) {
        if (null == source) {
            return null;
        }

        BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));

        MultiFormatReader reader = new MultiFormatReader();

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        Collection<BarcodeFormat> allFormats = EnumSet.noneOf(BarcodeFormat.class);
        allFormats.addAll(BarcodeFormats.QR_CODE_FORMATS);
        allFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        allFormats.addAll(BarcodeFormats.INDUSTRIAL_FORMATS);
        allFormats.addAll(BarcodeFormats.PRODUCT_FORMATS);
        allFormats.addAll(BarcodeFormats.MAXICODE_FORMATS);
        allFormats.addAll(BarcodeFormats.AZTEC_FORMATS);
        allFormats.addAll(BarcodeFormats.PDF_417_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        Result result = null;

        try {
            result = reader.decodeWithState(bitmap);
        }
        catch (com.google.zxing.NotFoundException ex) {
            reader.reset();
            result = null;
        }

        return result;
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Inside MainFragmentActivity it returns to the scanner page in place. Any other
            // activity is replaced by MainRedirectActivity.
            if (null == activity) {
                return;
            }

            if (activity instanceof MainFragmentActivity) {
                final MainFragmentActivity main = (MainFragmentActivity) activity;
                main.setPageState(QRParam.FUNCTION_SCAN);
                main.showScannerFragment();
                main.updateMenuForPage(QRParam.FUNCTION_SCAN);
                return;
            }

            Intent intent = new Intent(activity, MainRedirectActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    };

    /**
     * Writes a w by h NV21 frame into yuv, the bitmap at its top left and any rest black, and then
     * recycles rgb, so the caller must not use that bitmap afterwards.
     */
    public static void fillYuvFromBitmap(byte[] yuv, int w, int h, Bitmap rgb) {
        // argb uses stride w, so any column or row beyond the bitmap keeps the value zero, which
        // converts to Y 16. The bitmap must be no larger than w by h.
        int[] argb = new int[w * h];
        rgb.getPixels(argb, 0, w, 0, 0, rgb.getWidth(), rgb.getHeight());

        convertArgbToYuv(yuv, argb, w, h);

        rgb.recycle();
    }

    // Convert RGB to YUV, using BT601 coefficients
    private static void convertArgbToYuv(byte[] yuv, int[] argb, int w, int h) {
        // Y bytes fill indices 0 to frameSize-1, and VU pairs follow from frameSize.
        int frameSize = w * h;
        int yIndex = 0;
        int uvIndex = frameSize;

        for (int j = 0, index = 0; j < h; j++) {
            for (int i = 0; i < w; i++, index++) {
                // Alpha is masked off and ignored.
                int r = (argb[index] & 0x00FF0000) >> 16;
                int g = (argb[index] & 0x0000FF00) >> 8;
                int b = argb[index] & 0x000000FF;

                // Example: white (255,255,255) gives y = ((220*255+128)>>8)+16 = 219+16 = 235, and
                // black gives 16; any grey gives u = v = 128 because the chroma weights each sum
                // to zero.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Only the top-left pixel of each 2x2 block adds chroma, which gives w/2*h/2
                // pairs, frameSize/2 bytes, when w and h are even.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uvIndex++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    yuv[uvIndex++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }
            }
        }
    }
}
