/*
 * Acts as an entry screen that requests a full-screen interstitial as soon as it is created, then
 * opens MainFragmentActivity. It moves on when the ad is dismissed, when the ad fails to load or
 * show, or when a 3-second timer fires before any ad arrives. The adPending flag and the
 * Handler-posted timeoutRunnable are shared between the load callback and the timer. Whichever of
 * them acts first cancels or disables the other, so a late ad is not shown over the main screen.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

@SuppressWarnings("deprecation")
public class InterstitialsAdStart extends Activity {

	private InterstitialAd interstitialAd;
	/**
	 * Set true in onCreate and cleared only by the timeout, so an ad that loads after the 3
	 * seconds is silently dropped.
	 */
	private boolean adPending;
	private Handler handler = new Handler();
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// The timer navigates only when no ad has been stored, since a loaded ad takes over
			// navigation through its dismiss and fail callbacks.
			if (interstitialAd == null) {
				adPending = false;

				// 廣告没有返回，直接跳到主页面
				if (!InterstitialsAdStart.this.isFinishing()) {
					goToMainActivity();
				}
			}
		}
	};

	/**
	 * Finishing after starting the main screen removes this screen from the back stack; each
	 * caller checks isFinishing first so the main screen is launched at most once.
	 */
	private void goToMainActivity() {
		Intent mainActivityIntent = new Intent(this, MainFragmentActivity.class);
		startActivity(mainActivityIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.interstitials);

		adPending = true;

		// Create the interstitial.

		InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						if (adPending) {

							// The timer is cancelled before the ad is stored and shown, so it
							// cannot also navigate while the ad is on screen.
							handler.removeCallbacks(timeoutRunnable);

							interstitialAd = ad;
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									if (!InterstitialsAdStart.this.isFinishing()) {
										goToMainActivity();
									}
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									if (!InterstitialsAdStart.this.isFinishing()) {
										goToMainActivity();
									}
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when fullscreen content is shown.
									interstitialAd = null;
								}
							});
							interstitialAd.show(InterstitialsAdStart.this);
						}
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// The interstitial ad failed to load.
						Log.v("TWMobile", "BannerNative : " + loadAdError.getMessage());
						// Cancelling the timer here makes a load failure navigate immediately and
						// only once.
						handler.removeCallbacks(timeoutRunnable);

						interstitialAd = null;

						if (!InterstitialsAdStart.this.isFinishing()) {
							goToMainActivity();
						}
					}
				});

		// The timer is posted after the load request, so the 3000 ms wait counts from creation.
		handler.postDelayed(timeoutRunnable, 3000l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timer keeps it from running against a destroyed activity.
		handler.removeCallbacks(timeoutRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the user cannot leave while waiting for or viewing the ad; other
		// keys get default handling.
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
	}
}
