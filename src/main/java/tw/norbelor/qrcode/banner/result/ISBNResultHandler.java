/*
 * Wraps a book-number result together with the raw scan it passes up unchanged; type and display
 * text come from ResultHandler as is.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a scanned book number.
 */
public final class ISBNResultHandler extends ResultHandler {

    public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }
}
