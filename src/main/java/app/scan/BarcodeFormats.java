/*
 * Groups ZXing barcode formats into named EnumSets: one set per 2D symbology, a product set (UPC,
 * EAN, RSS), an industrial 1D set, and ONE_D_FORMATS. The static block fills ONE_D_FORMATS with
 * the union of product and industrial codes. CropScanFragment joins the groups into its
 * multi-format decode hints.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

public abstract class BarcodeFormats {

    public static final Set QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
    public static final Set DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);
    public static final Set MAXICODE_FORMATS = EnumSet.of(BarcodeFormat.MAXICODE);
    public static final Set AZTEC_FORMATS = EnumSet.of(BarcodeFormat.AZTEC);
    public static final Set PDF_417_FORMATS = EnumSet.of(BarcodeFormat.PDF_417);
    public static final Set PRODUCT_FORMATS = EnumSet.of(
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED);
    public static final Set INDUSTRIAL_FORMATS = EnumSet.of(
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR);
    public static final Set ONE_D_FORMATS;

    static {
        // copyOf builds a new set, so the addAll below leaves PRODUCT_FORMATS itself unchanged.
        ONE_D_FORMATS = EnumSet.copyOf(PRODUCT_FORMATS);
        ONE_D_FORMATS.addAll(INDUSTRIAL_FORMATS);
    }
}
