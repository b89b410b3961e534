/*
 * Drives MainFragmentActivity, mostly through the Start helper, and checks what a premium
 * purchase, ad fill and the state of the blog entries do to the page. The slot holds a banner
 * AdView when ads fill and nothing is bought, is hidden and emptied once a premium purchase
 * exists, and shows a promo before the ad SDK is ready. Offers come from a per-locale blog list
 * whose seen entries are flagged by code in the BLOGDATA preferences, and the manual entry by
 * SHOWTUTOR in APPDATA. MobileAds fill, the billing test store and the camera.image property are
 * static, so each test resets them afterwards.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scan.BlogEntry;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Purchase state, the ad slot and the blog reward offers. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndOffersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStandIns() {
        MobileAds.setFill(false);
        BillingClient.resetTestStore();
        System.clearProperty("camera.image");
    }

    /**
     * Marks entries as seen by writing true under their codes; commit writes at once, before the
     * activity starts reading.
     */
    private void seen(String... codes) {
        for (String code : codes) {
            app.getSharedPreferences("BLOGDATA", 0).edit().putBoolean(code, true).commit();
        }
    }

    /**
     * Waits until any alert dialog has been shown and returns the latest one.
     */
    private static AlertDialog offer() throws Exception {
        Start.runUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Runs to the scanner with only the scanning tips unseen, and returns their offer over it. */
    private AlertDialog tipsOffer() throws Exception {
        // SHOWTUTOR true marks the manual entry as watched, so it is not offered; watching it sets
        // this same flag.
        app.getSharedPreferences("APPDATA", 0).edit().putBoolean("SHOWTUTOR", true).commit();
        seen("EN_WIFI_CODES");
        Start.runUntil(ScannerFragment.class);

        AlertDialog offer = offer();
        // The offer must open over the scanner page, not replace it.
        assertTrue(Start.shownPage(Start.current) instanceof ScannerFragment);
        assertEquals("Watch a short ad to read our scanning tips.", shadowOf(offer).getMessage().toString());
        return offer;
    }

    @Test
    public void theSlotShowsTheBannerAdWhenUnpaidAndIsHiddenWithAPurchase() throws Exception {
        MobileAds.setFill(true);
        LinearLayout slot = Start.runUntil(ScannerFragment.class).findViewById(R.id.scanhomeAppMainContainer);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof AdView);

        // After a premium test purchase a fresh run to the scanner must find the slot hidden with
        // no children.
        BillingClient.addTestPurchase("premium", "token-1");
        MainFragmentActivity paid = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        slot = paid.findViewById(R.id.scanhomeAppMainContainer);
        assertTrue(paid.isPurchased());
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void beforeTheAdSdkIsReadyTheSlotShowsTheLocalizedPromo() {
        // The ad SDK has not been initialized in this test, so the slot must hold the promo layout
        // titled with ul_title.
        assertFalse(((QRApplication) app).isAdsInitialized());
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout slot = activity.findViewById(R.id.scanhomeAppMainContainer);
        TextView title = slot.getChildAt(0).findViewById(R.id.title_tv);
        assertEquals(activity.getString(R.string.ul_title), title.getText().toString());
    }

    @Test
    public void theRewardOfferShowsOnceOverTheScannerAndWatchingItOpensTheEntry() throws Exception {
        MobileAds.setFill(true);
        AlertDialog offer = tipsOffer();
        MainFragmentActivity activity = (MainFragmentActivity) Start.current;
        // Asking for an ad while the offer is up must not add a dialog: two seconds later only the
        // offer is shown.
        activity.scheduleAdDisplay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The negative button is the watch choice: the entry's link then opens outside the app and
        // its code is marked seen in BLOGDATA.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.runUntil(() -> !Start.outside.isEmpty());
        assertEquals("https://blog.example/en/scanning-tips.html", Start.outside.get(0).getDataString());
        assertTrue(app.getSharedPreferences("BLOGDATA", 0).getBoolean("EN_SCAN_TIPS", false));
        // With both English entries seen and SHOWTUTOR set, no entry remains to offer.
        assertNull(activity.loadBlogEntry(true));
    }

    @Test
    public void whenTheRewardAdDoesNotFillTheNativeOfferShowsAndWatchingItOpensTheEntry() throws Exception {
        MobileAds.setFill(true);
        // Only this unit id gets no fill, so the offer must fall back to the native ad dialog,
        // whose close button counts as watching.
        MobileAds.setNoFill("ca-app-pub-0000000000000000/0000000002");
        AlertDialog offer = tipsOffer();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_close);
        // The close button is waited on until it is shown, since clicking it earlier would not
        // reach the dialog's handler.
        Start.runUntil(close::isShown);
        close.performClick();
        Start.runUntil(() -> !Start.outside.isEmpty());
        assertEquals("https://blog.example/en/scanning-tips.html", Start.outside.get(0).getDataString());
        assertTrue(app.getSharedPreferences("BLOGDATA", 0).getBoolean("EN_SCAN_TIPS", false));
    }

    @Test
    public void comingBackAfterTheBannerLoadedRequestsAFreshBanner() {
        MobileAds.setFill(true);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LinearLayout slot = controller.get().findViewById(R.id.scanhomeAppMainContainer);
        View banner = slot.getChildAt(0);
        assertTrue(banner instanceof AdView);

        // Pausing and resuming must put a new AdView into the same slot in place of the loaded
        // one.
        controller.pause().resume();
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertNotSame(banner, slot.getChildAt(0));
    }

    @Test
    public void watchingTheManualEntryOpensTheQuickGuideAndRetiresIt() throws Exception {
        MobileAds.setFill(true);
        // With both English entries seen and SHOWTUTOR unset, the offer is the manual entry,
        // worded with app_qrscan_verify_length_pre.
        seen("EN_SCAN_TIPS", "EN_WIFI_CODES");
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);

        AlertDialog offer = offer();
        assertEquals(activity.getString(R.string.app_qrscan_verify_length_pre), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.runUntil(() -> !Start.outside.isEmpty());
        assertEquals("http://blog.example/2016/12/quick-guide-of-qr-code-reader.html", Start.outside.get(0).getDataString());
        // Watching the manual entry opens the quick guide and sets SHOWTUTOR, so it is not offered
        // again.
        assertTrue(app.getSharedPreferences("APPDATA", 0).getBoolean("SHOWTUTOR", false));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theBlogListComesFromTheCountrysFile() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        BlogEntry entry = activity.loadBlogEntry(true);
        assertEquals("DE_SCAN_TIPS", entry.getCode());
        assertEquals("https://blog.example/de/scan-tipps.html", entry.getLink());
    }

    @Test
    public void seenEntriesAreSkippedAndTheManualEntryIsOfferedOnlyUntilWatched() {
        seen("EN_SCAN_TIPS", "EN_WIFI_CODES");
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // With every blog entry seen, false still yields the manual entry while true yields null.
        assertEquals("TYPE_MANUAL", activity.loadBlogEntry(false).getCode());
        assertNull(activity.loadBlogEntry(true));
    }
}
