/*
 * Application-wide holder shared by activities: onCreate starts MobileAds, whose callback marks
 * initialisation done, and result pages park a NativeAdManager or InterstitialManager here for ad
 * screens to read later. The interstitial is dropped on show or dismiss, while the native ad stays
 * until replaced.
 */
package tw.norbelor.qrcode.banner;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Starts the ad SDK, and holds the ad that a result page hands over to its ad screens until that
 * ad is shown.
 */
public class QRApplication extends Application {
    /**
     * False until MobileAds reports completion, so callers that check early see false.
     */
    private boolean adsInitialized;
    private NativeAdManager nativeAd;
    private InterstitialManager interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                adsInitialized = true;
            }
        });
    }

    public boolean isAdsInitialized() {
        return adsInitialized;
    }

    /**
     * Asks ConsentManager each time rather than caching the answer.
     */
    public boolean isCanRequestAds() {
        return ConsentManager.getInstance(this).canRequestAds();
    }

    public void setNativeAd(NativeAdManager nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAdManager getNativeAd() {
        return nativeAd;
    }

    public void setInterstitialAd(InterstitialManager interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        // Null when no manager is held; otherwise whatever ad the manager currently has.
        return interstitialAd == null ? null : interstitialAd.getInterstitialAd();
    }

    // An ad is shown once, so it is dropped as soon as it shows (or is closed), here and by the
    // manager that loaded it.
    public void onInterstitialAdShown() {
        if (interstitialAd != null) {
            interstitialAd.onAdShown();
        }
        interstitialAd = null;
    }

    public void onInterstitialAdDismissed() {
        // Unlike onInterstitialAdShown, this does not tell the manager.
        interstitialAd = null;
    }
}
