// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here). Every ad load
// answers "no fill" unless a test's own setFill(true) turns fill on; setNoFill(unit) keeps one
// unit unfilled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class MobileAds {
    private static boolean fill;
    private static final Set<String> unfilledUnits = new HashSet<>();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Unlike the real SDK, nothing is set up here; completion is only posted to the main
        // looper with an empty status.
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Stand-in only: whether ad loads are filled (default false, "no fill"). */
    public static void setFill(boolean on) {
        fill = on;
        unfilledUnits.clear();
    }

    /** Stand-in only: while fill is on, this ad unit still answers no fill. */
    public static void setNoFill(String adUnitId) {
        unfilledUnits.add(adUnitId);
    }

    /**
     * Stand-in only: answers a load on the main looper after a network's round trip (500 ms),
     * loaded when fill is on for the ad unit, else no fill.
     */
    public static void answerLoad(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        boolean filled = fill && !unfilledUnits.contains(adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (filled) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        }, 500);
    }

    /** Stand-in only: runs a callback on the main looper, as the SDK delivers them. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
