/*
 * Turns text into a QR picture as a PNG temp file, using ZXing's writer and Java's ImageIO, so
 * tests can pass its path as camera.image.
 */
package tw.norbelor.qrcode.banner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Pictures that tests show the virtual camera or the gallery. */
public final class TestPictures {

    private TestPictures() {
    }

    /** A PNG file of a 200 x 200 QR code holding text, black on white. */
    public static File qrCode(String text) throws Exception {
        // The matrix is asked for the image's own size, so each matrix cell maps to exactly one
        // pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // The file lives until the JVM exits, so its path stays valid for every scan in the test
        // run.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        return file;
    }
}
