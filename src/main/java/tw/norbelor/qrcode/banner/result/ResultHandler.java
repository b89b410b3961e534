/*
 * Each subclass only picks one of the two constructors, and every reading method here delegates to
 * the wrapped ParsedResult. The activity and the raw scan are stored but read by none of the shown
 * methods.
 */
package tw.norbelor.qrcode.banner.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * What a scanned code holds, for the result page and the history: the parsed result, its type and
 * the text shown for it. ResultHandlerFactory picks the subclass by type.
 */
public abstract class ResultHandler {

    private final Activity activity;
    private final ParsedResult result;
    /**
     * Null whenever the two-argument constructor was used, which is the case for every subclass
     * that takes no raw scan.
     */
    private final Result rawResult;

    ResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    public ParsedResult getResult() {
        return result;
    }

    public ParsedResultType getType() {
        // Nothing checks result on construction, so a null result makes this and
        // getDisplayContents throw NullPointerException.
        return result.getType();
    }

    /**
     * The parsed result's display text, one field a line.
     */
    public CharSequence getDisplayContents() {
        return result.getDisplayResult();
    }
}
