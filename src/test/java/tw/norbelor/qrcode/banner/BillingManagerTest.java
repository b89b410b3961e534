/*
 * Exercises BillingManager against the BillingClient test store. The store is seeded with
 * purchases or products, a manager is built with a listener that logs every callback into one
 * list, and the main looper is idled so connection and query callbacks run. Connecting always
 * checks the subscription first, so each log opens with subscribed true or false.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final List<String> heard = new ArrayList<>();

    /**
     * The test store is static, so it is emptied after each test.
     */
    @After
    public void emptyStore() {
        BillingClient.resetTestStore();
    }

    /**
     * Idling once lets the connection and the subscription check finish before the manager is
     * returned.
     */
    private BillingManager connect() {
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingListener() {
            public void onRequestFailed(int result) { heard.add("failed " + result); }
            public void onPurchaseResult(int result) { heard.add("result " + result); }
            public void onLaunchStarted(String name) { heard.add("launch " + name); }
            public void onSubscriptionChecked(boolean flag) { heard.add("subscribed " + flag); }
            public void onServiceDisconnected(boolean flag) { heard.add("disconnected"); }
            public void onPurchased(Purchase purchase) { heard.add("purchased"); }
            public void onSetupFailed(BillingResult billingResult, boolean flag) { heard.add("setup failed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void unpaidStoreHasNoSubscription() {
        connect();
        assertEquals(List.of("subscribed false"), heard);
    }

    @Test
    public void boughtSubscriptionIsReportedAndAcknowledged() {
        BillingClient.addTestPurchase("premium", "token-1");
        connect();
        assertEquals(List.of("subscribed true"), heard);

        List<Purchase> stored = new ArrayList<>();
        // A second client queries the same store to see the purchase as BillingManager left it,
        // which must be acknowledged.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> stored.addAll(purchases));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored.get(0).isAcknowledged());
    }

    @Test
    public void launchingAProductTheStoreLacksFails() {
        BillingClient.addTestProduct("premium", "offer-1");
        BillingManager manager = connect();
        manager.launchSubscription("gold");
        shadowOf(Looper.getMainLooper()).idle();
        // The launch is logged before the lookup of a product the store lacks fails, with the code
        // the test store gives.
        assertEquals(List.of("subscribed false", "launch gold", "failed 99"), heard);
    }

    @Test
    public void aSubscriptionOnTheUnpaidStoreEndsCancelledWithoutAPurchase() {
        BillingClient.addTestProduct("premium", "offer-1");
        BillingManager manager = connect();
        manager.launchSubscription("premium");
        shadowOf(Looper.getMainLooper()).idle();
        // On the unpaid store the flow ends in onPurchaseResult with the store's result code,
        // never in onPurchased.
        assertEquals(List.of("subscribed false", "launch premium", "result 77"), heard);
    }
}
