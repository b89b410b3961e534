// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here). Every ad load
// answers "no fill" unless a test's own setFill(true) turns fill on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    private static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Stand-in only: whether ad loads are filled (default false, "no fill"). */
    public static void setFill(boolean on) {
        fill = on;
    }

    /**
     * Stand-in only: answers a load on the main looper after a network's round trip (500 ms),
     * loaded when fill is on, else no fill.
     */
    public static void answerLoad(Runnable loaded, Consumer<LoadAdError> failed) {
        boolean filled = fill;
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
