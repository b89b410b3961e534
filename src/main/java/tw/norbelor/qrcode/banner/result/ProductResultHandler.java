/*
 * Wraps a product-code result together with the raw scan it passes up unchanged; type and display
 * text both come from ResultHandler untouched.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a scanned product code.
 */
public final class ProductResultHandler extends ResultHandler {

    public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }
}
