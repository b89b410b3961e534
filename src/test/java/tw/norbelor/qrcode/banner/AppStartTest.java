/*
 * Starts the app from its launcher through Start and, with nothing bought and no ad fill, expects
 * the scanner page in MainFragmentActivity with a single promo view titled qr_title in the ad
 * slot.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void unpaidWithoutAdFillTheLauncherLeadsToTheScannerWithThePromoBanner() throws Exception {
        Activity activity = Start.runUntil(ScannerFragment.class);

        assertTrue(activity instanceof MainFragmentActivity);
        LinearLayout slot = activity.findViewById(R.id.scanhomeAppMainContainer);
        // The promo's title view may not exist yet when the scanner shows, so the test waits for
        // it before checking.
        Start.runUntil(() -> slot.getChildAt(0).findViewById(R.id.title_tv) != null);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(1, slot.getChildCount());
        TextView title = slot.getChildAt(0).findViewById(R.id.title_tv);
        assertEquals(activity.getString(R.string.qr_title), title.getText().toString());
    }
}
