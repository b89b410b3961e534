/*
 * Wraps a contact result for display, adding nothing to ResultHandler and passing no raw scan, so
 * that field stays null.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Displays a scanned contact.
 */
public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
