// Stand-in for Google Mobile Ads' banner AdView (play-services-ads, not served here). Loads answer
// as MobileAds says (no fill unless a test turns fill on); nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(adUnitId, () -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /**
     * Empty here, while the real AdView pauses its ad processing, such as refreshes; resume is
     * likewise empty.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed view hears no more load answers. */
    public void destroy() {
        adListener = null;
    }
}
