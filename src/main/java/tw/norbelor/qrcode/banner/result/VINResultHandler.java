/*
 * Shows a scanned vehicle identification number as text. getDisplayContents casts the stored
 * parsed result to VINParsedResult, so the handler must only be built for VIN-typed results, which
 * is how the factory uses it.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.VINParsedResult;

/**
 * Displays the contents of a scanned VIN.
 */
public final class VINResultHandler extends ResultHandler {

    public VINResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public CharSequence getDisplayContents() {
        VINParsedResult result = (VINParsedResult) getResult();
        StringBuilder contents = new StringBuilder(300);
        // maybeAppend adds the text only when it is non-null and non-empty, so an empty VIN
        // returns an empty string.
        ParsedResult.maybeAppend(result.getDisplayResult(), contents);
        // Releases the unused part of the 300-character buffer.
        contents.trimToSize();
        return contents.toString();
    }

}
