/*
 * Wraps a web-address result for display, adding nothing to ResultHandler; the raw scan is not
 * passed and stays null.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a scanned web address.
 */
public final class URIResultHandler extends ResultHandler {

    public URIResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
