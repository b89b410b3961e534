/*
 * Turns a camera frame's luminance plane upright for a portrait view when needed, clips the
 * requested area to the frame, and decodes that area with a fresh MultiFormatReader limited to the
 * union of the BarcodeFormats groups. The clipped area is saved as a grey bitmap before decoding,
 * so getBitmap reflects the latest attempt whether or not a code was found. Only the first
 * width*height bytes are read, so any chroma data after them is ignored.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.scan.BarcodeFormats;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes one camera frame from its luminance plane, limited to the framing area, in every format
 * group of BarcodeFormats, and keeps the area it saw as a bitmap.
 */
final class FrameDecoder {

    /**
     * Replaced on every decode that reaches the crop; it keeps its previous value when the area
     * misses the frame.
     */
    private Bitmap bitmap;

    /**
     * transposed means the frame already lies as the view does (both landscape), so rect is in
     * frame coordinates. Otherwise the frame is turned a quarter clockwise first, as a portrait
     * view shows it, and rect is read on the turned frame. A null rect means the whole frame.
     * Returns null when no code is found.
     */
    Result decode(byte[] yuv, int width, int height, Rect rect, boolean transposed) {
        byte[] luminance = yuv;
        if (!transposed) {
            luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to column height-1-y of row x, which is a quarter turn
                    // clockwise: in a 4x3 frame the top-left pixel lands at the top-right of the
                    // 3x4 result.
                    luminance[x * height + (height - 1 - y)] = yuv[x + y * width];
                }
            }
            int turnedWidth = height;
            height = width;
            width = turnedWidth;
        }
        // Copying rect keeps the caller's rectangle untouched by intersect, which clips in place;
        // for example, (-10, 20, 200, 100) on a 150x300 frame becomes (0, 20, 150, 100), which
        // keeps the crop inside the data as PlanarYUVLuminanceSource requires.
        Rect area = rect == null ? new Rect(0, 0, width, height) : new Rect(rect);
        if (!area.intersect(0, 0, width, height)) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                area.left, area.top, area.width(), area.height(), false);
        this.bitmap = toBitmap(source);

        // An EnumSet merges formats that appear in more than one group.
        Collection<BarcodeFormat> allFormats = EnumSet.noneOf(BarcodeFormat.class);
        allFormats.addAll(BarcodeFormats.QR_CODE_FORMATS);
        allFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        allFormats.addAll(BarcodeFormats.INDUSTRIAL_FORMATS);
        allFormats.addAll(BarcodeFormats.PRODUCT_FORMATS);
        allFormats.addAll(BarcodeFormats.MAXICODE_FORMATS);
        allFormats.addAll(BarcodeFormats.AZTEC_FORMATS);
        allFormats.addAll(BarcodeFormats.PDF_417_FORMATS);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException ex) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** The area seen in the last decode, in grey; null before the first. */
    Bitmap getBitmap() {
        return bitmap;
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        byte[] grey = source.getMatrix();
        int[] pixels = new int[grey.length];
        for (int i = 0; i < grey.length; i++) {
            // The mask undoes Java's signed byte, so -1 becomes 255, and 0x80 gives the opaque
            // grey 0xff808080.
            int y = grey[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
