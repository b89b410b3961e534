/*
 * Loads one interstitial ad for a fixed ad unit and shows it on request. The constructor starts
 * the only load. The load callback stores the ad in interstitialAd and tells the load listener,
 * and isLoaded, getInterstitialAd and show read that field. The field is cleared when loading or
 * showing fails, when the ad has been shown, or when another screen reports showing it through
 * onAdShown.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialManager {
    public interface InterstitialLoadListener {
        void onAdLoaded(String unitId);
        void onAdLoadFailed(String unitId, AdError error);
    }

    public interface InterstitialShowListener {
        void onShowFailed(AdError adError);
        void onDismissed();
    }

    private Activity activity;
    /**
     * Null until a load succeeds, and again after a failure or a show; isLoaded() is only this
     * null check.
     */
    private InterstitialAd interstitialAd = null;
    private String adUnitId; // key
    private InterstitialLoadListener loadListener;

    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                activity,           // context
                adUnitId,                  // adUnitId
                adRequest,              // adRequest
                new InterstitialAdLoadCallback() {   // InterstitialAdLoadCallback
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The ad is stored before the listener is told, so isLoaded() is already
                        // true inside the listener's onAdLoaded.
                        interstitialAd = ad;
                        if (loadListener != null) {
                            loadListener.onAdLoaded(adUnitId);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing here makes isLoaded() false after a failed load.
                        interstitialAd = null;
                        if (loadListener != null) {
                            loadListener.onAdLoadFailed(adUnitId,loadAdError);
                        }
                    }
                }
        );
    }

    public boolean isLoaded() {
        return (interstitialAd != null);
    }

    /** The loaded ad, or null; QRApplication hands it to the ad screen. */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /** The ad was shown by another screen (InterstitialsAdYoutube), so it is not held any more. */
    public void onAdShown() {
        interstitialAd = null;
    }

    /**
     * Returns false without showing when no ad is held; true means show was called, not that the
     * ad appeared.
     */
    public boolean show(InterstitialShowListener showListener) {

        if (interstitialAd == null) {
            return false;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            // By the time of dismissal, interstitialAd is already null, because it was cleared
            // when the ad was shown.
            @Override
            public void onAdDismissedFullScreenContent() { // 1.用戶點關閉
                if (showListener != null) {
                    showListener.onDismissed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) { // 2.【fail】show fail時
                interstitialAd = null;

                if (showListener != null) {
                    showListener.onShowFailed(adError);
                }
            }

            // Clearing on show keeps a used ad from being shown again through this object.
            @Override
            public void onAdShowedFullScreenContent() { // 3.【done】show成功時
                interstitialAd = null;
            }
        });

        interstitialAd.show(activity);

        return true;
    }

    //////////////////////////////////////////////////////////
    public InterstitialManager(Activity activity, String adUnitId, InterstitialLoadListener loadListener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.loadListener = loadListener;

        // Only the constructor calls loadAd, so each instance loads at most one ad, and once it is
        // cleared isLoaded() stays false.
        loadAd();
    }
}
