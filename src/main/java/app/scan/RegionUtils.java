/*
 * Maps the country of the configuration's locale to a Google domain ending through a fixed table,
 * falling back to "com"; the book lookup uses the same result.
 */
package app.scan;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ending of the Google domain for the device's country, e.g. "co.jp" for Japan; "com" where
 * none is known.
 */
public final class RegionUtils {

    /**
     * Keys are upper-case ISO country codes; the table is filled once when the class loads and
     * only read afterwards.
     */
    private static final Map<String, String> GOOGLE_DOMAINS = new HashMap<String, String>();

    static {
        GOOGLE_DOMAINS.put("TW", "com.tw");
        GOOGLE_DOMAINS.put("HK", "com.hk");
        GOOGLE_DOMAINS.put("JP", "co.jp");
        GOOGLE_DOMAINS.put("KR", "co.kr");
        GOOGLE_DOMAINS.put("DE", "de");
        GOOGLE_DOMAINS.put("FR", "fr");
        GOOGLE_DOMAINS.put("GB", "co.uk");
        GOOGLE_DOMAINS.put("IT", "it");
        GOOGLE_DOMAINS.put("ES", "es");
        GOOGLE_DOMAINS.put("NL", "nl");
        GOOGLE_DOMAINS.put("CA", "ca");
        GOOGLE_DOMAINS.put("AU", "com.au");
        GOOGLE_DOMAINS.put("IN", "co.in");
        GOOGLE_DOMAINS.put("BR", "com.br");
    }

    private RegionUtils() {
    }

    public static String getGoogleDomain(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Upper-casing with Locale.ROOT lets a lower-case country match. A locale without a
        // country gives an empty key, which misses, so ja_JP yields co.jp and plain en yields com.
        String domain = locale == null ? null : GOOGLE_DOMAINS.get(locale.getCountry().toUpperCase(Locale.ROOT));
        return domain == null ? "com" : domain;
    }

    /**
     * Book search runs on the same country domains.
     */
    public static String getGoogleBooksDomain(Context context) {
        return getGoogleDomain(context);
    }
}
