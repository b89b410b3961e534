/*
 * Wraps a plain-text result together with its raw scan, passed up unchanged; everything else, type
 * and display text alike, comes from ResultHandler untouched.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Displays scanned plain text, and any type without a handler of its own.
 */
public final class TextResultHandler extends ResultHandler {

    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }
}
