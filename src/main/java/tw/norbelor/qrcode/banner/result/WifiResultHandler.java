/*
 * Wraps a Wi-Fi network result for display, adding nothing to ResultHandler and passing no raw
 * scan, so that field stays null.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a scanned Wi-Fi network.
 */
public final class WifiResultHandler extends ResultHandler {

    public WifiResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
