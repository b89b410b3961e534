// Stand-in for Google Mobile Ads' AdLoader (play-services-ads, not served here). A filled load
// hands over a plain native ad made for the ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * Unlike the real SDK, which fetches an ad over the network, a filled load here always makes
     * the same plain native ad, and only its body names the ad unit.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(adUnitId, () -> nativeListener.onNativeAdLoaded(new NativeAd("Test ad",
                "A test ad of unit " + adUnitId, "Open", new ColorDrawable(Color.rgb(30, 136, 229)))),
                error -> {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
