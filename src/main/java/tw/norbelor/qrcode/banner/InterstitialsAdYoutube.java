/*
 * Shows an interstitial that QRApplication has already loaded, every time this activity resumes,
 * instead of loading one itself. On dismissal it finishes, tells the application, and opens the
 * WEB_LINK extra through QrActionHelper when present. It finishes directly when showing fails or
 * when an exception is thrown.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

@SuppressWarnings("deprecation")
public class InterstitialsAdYoutube extends Activity {

	/**
	 * Holds the application's ad for the current resume; it is fetched again on each resume.
	 */
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interstitials);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored so the ad flow cannot be skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ignore the back press
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The ad and the shown/dismissed notifications both go through the application object,
		// which owns the ad between screens.
		final QRApplication app = (QRApplication) this.getApplication();
		if (app == null) {
			finish();
		}

		interstitialAd = app.getInterstitialAd();

		if (interstitialAd == null) {
			finish();
		}

		// Any exception while attaching the callback or showing ends this screen instead of
		// leaving a blank one.
		try {
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// The link is opened only after the ad is dismissed, so the video starts once
					// the interstitial is closed.
					InterstitialsAdYoutube.this.finish();
					if (app != null)
						app.onInterstitialAdDismissed();
					// Then the video that the result page's button names (WEB_LINK).
					if (getIntent().getStringExtra("WEB_LINK") != null)
						new QrActionHelper(InterstitialsAdYoutube.this).openUrl(getIntent().getStringExtra("WEB_LINK"));
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					InterstitialsAdYoutube.this.finish();
				}

				@Override
				public void onAdShowedFullScreenContent() {
					// Lets the application know the ad has been displayed.
					if (app != null)
						app.onInterstitialAdShown();
				}
			});
			interstitialAd.show(InterstitialsAdYoutube.this);
		} catch (Exception e) {
			finish();
		}
	}
}
