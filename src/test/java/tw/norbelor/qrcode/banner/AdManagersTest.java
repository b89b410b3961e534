/*
 * Checks InterstitialManager and NativeAdManager against the MobileAds fill switch. With fill,
 * each one loads as soon as it is built, reports loaded through its listener and can be shown
 * once, after which a second show returns false. Without fill both report the no-fill error code.
 * All listeners append to one list, so the exact order of events is asserted.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final List<String> heard = new ArrayList<>();

    /**
     * Fill is a static switch, so it is turned off after each test to keep the next one from
     * inheriting it.
     */
    @After
    public void noFill() {
        MobileAds.setFill(false);
    }

    /**
     * Advances the main looper clock by a second so posted load, show and dismiss callbacks run.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * On success the unit id is logged and on failure only the error code, which is what the
     * assertions compare.
     */
    private final InterstitialManager.InterstitialLoadListener interstitialListener =
            new InterstitialManager.InterstitialLoadListener() {
        public void onAdLoaded(String unitId) { heard.add("loaded " + unitId); }
        public void onAdLoadFailed(String unitId, AdError error) { heard.add("failed " + error.getCode()); }
    };

    private final NativeAdManager.NativeAdListener nativeListener = new NativeAdManager.NativeAdListener() {
        public void onAdLoaded(String unitId) { heard.add("loaded " + unitId); }
        public void onAdLoadFailed(String unitId, AdError error) { heard.add("failed " + error.getCode()); }
    };

    @Test
    public void interstitialLoadsAndIsShownOnce() {
        MobileAds.setFill(true);
        InterstitialManager manager = new InterstitialManager(activity, "inter", interstitialListener);
        idle();
        assertEquals(List.of("loaded inter"), heard);

        assertTrue(manager.show(new InterstitialManager.InterstitialShowListener() {
            public void onShowFailed(AdError adError) { heard.add("show failed"); }
            public void onDismissed() { heard.add("dismissed"); }
        }));
        // Only dismissal is expected to be heard, with no show failure.
        idle();
        assertEquals(List.of("loaded inter", "dismissed"), heard);
        // The first show used up the ad, so a second call returns false even with a null listener.
        assertFalse(manager.show(null));
    }

    @Test
    public void nativeAdLoadsAndIsShownOnceInItsDialog() {
        MobileAds.setFill(true);
        NativeAdManager manager = new NativeAdManager(activity, "native", nativeListener);
        idle();
        assertEquals(List.of("loaded native"), heard);

        assertTrue(manager.showDialog(activity, new NativeAdManager.NativeAdDialogListener() {
            public void onDismissed() { heard.add("dismissed"); }
            public void onCloseClicked() { heard.add("closed"); }
        }, true));
        // The dialog's headline view must show the headline of the ad the manager loaded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(manager.getNativeAd().getHeadline(),
                ((TextView) dialog.findViewById(R.id.ad_headline)).getText().toString());
        // Closing by the button reports closed before dismissed and leaves the manager with no
        // loaded ad, so the next showDialog returns false.
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        idle();
        assertEquals(List.of("loaded native", "closed", "dismissed"), heard);
        assertFalse(manager.isAdLoaded());
        assertFalse(manager.showDialog(activity, null, true));
    }

    @Test
    public void withoutFillTheLoadFailureIsHeard() {
        // No setFill(true) here, so both loads are expected to fail with no fill.
        InterstitialManager interstitial = new InterstitialManager(activity, "inter", interstitialListener);
        NativeAdManager nativeAd = new NativeAdManager(activity, "native", nativeListener);
        idle();
        String noFill = "failed " + AdRequest.ERROR_CODE_NO_FILL;
        // One no-fill entry per manager; the two entries read the same.
        assertEquals(List.of(noFill, noFill), heard);
        assertFalse(interstitial.isLoaded());
        assertFalse(nativeAd.isAdLoaded());
    }
}
