/*
 * Chooses the handler that presents a decoded barcode. The raw decode result is first parsed into
 * a typed ParsedResult, and that type then selects the handler class. Product, text, ISBN and VIN
 * handlers also receive the raw result, and any type not listed falls back to the text handler.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures {@link ResultHandler}s based on the type of the ParsedResult.
 */

public final class ResultHandlerFactory {

    /**
     * Private constructor, because the class only offers static methods.
     */
    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        // Each call builds a new handler bound to the given activity and parsed result.
        switch (result.getType()) {
            case ADDRESSBOOK:
                return new AddressBookResultHandler(activity, result);
            case EMAIL_ADDRESS:
                return new EmailAddressResultHandler(activity, result);
            case PRODUCT:
                return new ProductResultHandler(activity, result, rawResult);
            case URI:
                return new URIResultHandler(activity, result);
            case WIFI:
                return new WifiResultHandler(activity, result);
            case TEXT:
                return new TextResultHandler(activity, result, rawResult);
            case GEO:
                return new GeoResultHandler(activity, result);
            case TEL:
                return new TelResultHandler(activity, result);
            case SMS:
                return new SMSResultHandler(activity, result);
            case CALENDAR:
                return new CalendarResultHandler(activity, result);
            case ISBN:
                return new ISBNResultHandler(activity, result, rawResult);
            case VIN:
                return new VINResultHandler(activity, result, rawResult);
            default:
                return new TextResultHandler(activity, result, rawResult);
        }
    }

    /**
     * Delegates to ResultParser.parseResult, which tries its parsers in turn and returns a plain
     * text result when none of them matches.
     */
    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }

}
