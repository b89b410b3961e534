/*
 * Holds shared constants for the app: package identifiers for this and related apps, developer and
 * contact strings, status labels, color values, function codes, permission request codes, message
 * codes and advertising unit identifiers. Every member is a public static final value, so callers
 * read the constants directly from the class rather than through an instance.
 */
package tw.norbelor.qrcode.banner;

public class QRParam {

    /**
     * Same string as QR3_PACKAGE_NAME, so a comparison against either constant gives the same
     * answer.
     */
    public static final String PACKAGE_NAME = "tw.norbelor.qrcode.banner";

    /**
     * Package identifiers of related apps, kept as plain strings so they can be compared with an
     * installed package name.
     */
    public static final String QR2_PACKAGE_NAME = "com.application_4u.qrcode.barcode";
    public static final String QR2L_PACKAGE_NAME = "com.application_4u.qrcode.barcode.scanner.reader.flashlight";
    public static final String QR3_PACKAGE_NAME = "tw.norbelor.qrcode.banner";
    public static final String QR3U_PACKAGE_NAME = "tw.norbelor.qrcode.barcode.ultra";
    public static final String QR4_PACKAGE_NAME = "com.fancyapp.qrcode.barcode.scanner.reader";
    public static final String QR4U_PACKAGE_NAME = "fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator";
    public static final String QR5_PACKAGE_NAME = "com.gogoideal.qrcode.reader.barcode.scanner.flashlight";
    public static final String QR51_PACKAGE_NAME = "com.gogoideal.qrcode.reader.barcode";
    public static final String WS4_PACKAGE_NAME = "com.fancyapp.word.search";
    public static final String CG4_PACKAGE_NAME = "com.fancyapp.map.compass";
    public static final String ZM4_PACKAGE_NAME = "com.fancyapp.magnifier.microscope.telescope";
    public static final String SD5_PACKAGE_NAME = "com.gogoideal.sudoku";

    public static final String DEVELOPER_ID = "TWMobile";
    public static final String EMAIL_ADDRESS = "support@example.com";
    public static final String LUNA2_LINK = "https://promo.example/app";

    /**
     * Status labels are strings, so compare them with equals rather than ==.
     */
    public static final String STATUS_NULL = "NULL";
    public static final String STATUS_LOAD = "LOAD";
    public static final String STATUS_SHOW = "SHOW";
    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAIL = "FAIL";

    /**
     * Clears the alpha byte and keeps red, green and blue; for example 0xFF336699 & RGB_MASK gives
     * 0x00336699.
     */
    public static final int RGB_MASK = 0x00FFFFFF;
    /**
     * Colors are in ARGB form, and the leading 0xff byte makes both fully opaque.
     */
    public static final int BLACK = 0xff000000;
    public static final int WHITE = 0xFFFFFFFF;

    /**
     * Function codes are distinct but not contiguous (0, 2, 100, 800, 900), so match them by value
     * rather than using them as array indices.
     */
    public static final int FUNCTION_SCAN = 0;
    public static final int FUNCTION_SHARE = 100;
    public static final int FUNCTION_IMAGE = 800;
    public static final int FUNCTION_SCAN_HISTORY = 2;
    public static final int FUNCTION_HELP = 900;

    public static final String TAG = "TWMobile";
    /**
     * The two request codes differ, so a permission result can be matched to the prompt that asked
     * for it.
     */
    public static final int REQUEST_CAMERA = 6000;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 6001;
    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    /**
     * Each message code is distinct from the other MESSAGE_ constants, so a switch on the code can
     * tell them apart.
     */
    public static final int MESSAGE_SCAN_IMAGE_PICK = 8100;
    public static final int MESSAGE_SHARE_APP_PICK = 8200;

    public static final int MESSAGE_DECODER_CAMERA_OPEN_SUCCESS = 88000;
    public static final int MESSAGE_DECODER_CAMERA_OPEN_FAIL = 88001;

    public static final int MESSAGE_LOAD_MOPUB_BANNER = 81150;
    public static final int MESSAGE_LOAD_QR5_BANER = 81160;

    /**
     * Each ad placement has its own identifier string.
     */
    public static final String GOGOIDEAL_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String GOGOIDEAL_STARTINS = "YOUR_AD_UNIT_ID_STARTINS";
    public static final String GOGOIDEAL_STARTNATIVE = "YOUR_AD_UNIT_ID_STARTNATIVE";
    public static final String GOGOIDEAL_LARGE1 = "YOUR_AD_UNIT_ID_LARGE1";
    public static final String GOGOIDEAL_BUTTON = "YOUR_AD_UNIT_ID_BUTTON";
    public static final String GOGOIDEAL_MEDIUM_SHAREFUN = "YOUR_AD_UNIT_ID_MEDIUM_SHAREFUN";
    public static final String GOGOIDEAL_MEDIUM_SHAREBTN = "YOUR_AD_UNIT_ID_MEDIUM_SHAREBTN";
    public static final String GOGOIDEAL_SMART2 = "YOUR_AD_UNIT_ID_SMART2";
    public static final String GOGOIDEAL_LARGE3 = "YOUR_AD_UNIT_ID_LARGE3";
    public static final String GOGOIDEAL_ADVANCE_EXIT = "YOUR_AD_UNIT_ID_ADVANCE_EXIT";

}
