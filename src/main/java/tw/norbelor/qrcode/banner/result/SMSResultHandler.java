/*
 * Wraps a text-message result for display, adding nothing to ResultHandler; the raw scan is not
 * passed and stays null.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a scanned text message.
 */
public final class SMSResultHandler extends ResultHandler {

    public SMSResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
