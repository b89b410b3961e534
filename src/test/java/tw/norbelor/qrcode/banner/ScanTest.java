/*
 * Runs scans end to end through the real MainFragmentActivity under Robolectric. Each picture
 * reaches the scanner through the camera.image property. Start.runUntil steps the looper until the
 * wanted page shows in the main frame. The tests check the result page's text, the history rows
 * HistoryDao reads back and the COUNT of scans in APPDATA. They also check that the viewfinder
 * stays tied to the scanner's camera manager across pause and resume, and test the torch item and
 * tap-to-focus.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.scan.HistoryDao;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Keeps a picture from leaking into later tests, whose scanner would otherwise open a result
     * page.
     */
    @After
    public void clearCameraImage() {
        System.clearProperty("camera.image");
    }

    @Test
    public void aQrCodeBeforeTheCameraOpensItsResultAndIsSavedAndCounted() throws Exception {
        System.setProperty("camera.image", TestPictures.qrCode("https://example.org/scan").getPath());
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        Start.runUntil(() -> Start.shownPage(activity) instanceof QrResultFragment);

        View page = Start.shownPage(activity).getView();
        assertEquals("URI", ((TextView) page.findViewById(R.id.codeformat)).getText().toString());
        assertEquals("https://example.org/scan", ((TextView) page.findViewById(R.id.fContent)).getText().toString());
        HistoryDao history = new HistoryDao(activity);
        // The row is saved off the main thread, so the test polls for it instead of asserting at
        // once.
        Start.runUntil(() -> history.getAll().size() == 1);
        assertTrue(history.exists("https://example.org/scan"));
        // COUNT in APPDATA counts scans; it is a different key from APPCOUNT, which
        // ReviewRequestTest reads as the launch count.
        assertEquals(1, activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE).getInt("COUNT", 0));
    }

    @Test
    public void aSecondScanOfAKnownTextIsCountedButAddsNoHistoryRow() throws Exception {
        System.setProperty("camera.image", TestPictures.qrCode("known text").getPath());
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(QrResultFragment.class);
        HistoryDao history = new HistoryDao(activity);
        // Waiting for the first save keeps it from racing with the second scan's lookup of the
        // same text.
        Start.runUntil(() -> history.getAll().size() == 1);
        // The page is kept so that the wait below ends only on a new result page and not on this
        // one.
        Fragment first = Start.shownPage(activity);

        // The thread set is taken before going back, so only threads started by the second scan
        // are joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.runUntil(() -> Start.shownPage(activity) instanceof QrResultFragment && Start.shownPage(activity) != first);
        // The result page saves on a thread of its own: wait for the threads it started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Thread-N is Java's default name for unnamed threads, so this picks the app's unnamed
            // new threads; each join is capped at 5 s so a stuck thread cannot hang the test.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }

        // The known text adds no row, yet the scan is counted: COUNT goes from 1 to 2.
        assertEquals(1, history.getAll().size());
        assertEquals(2, activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE).getInt("COUNT", 0));
    }

    @Test
    public void afterPauseAndResumeTheViewfinderFramesWithTheNewCamera() throws Exception {
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Idling lets the activity attach its first page, the scanner, before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        ScannerFragment scanner = (ScannerFragment) Start.shownPage(controller.get());
        controller.pause().resume();
        View mask = controller.get().findViewById(R.id.viewfinderMask);
        // After resume the mask's private cameraManager field must be the very object the scanner
        // returns now.
        assertSame(scanner.getCameraManager(), ReflectionHelpers.getField(mask, "cameraManager"));
    }

    @Test
    public void theTorchItemSwitchesTheTorchByItsStateAndATapFocusesThere() throws Exception {
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        ScannerFragment scanner = (ScannerFragment) Start.shownPage(activity);
        // The menu is built from the flash check, so the test waits for a flash unit and then has
        // the menu rebuilt.
        Start.runUntil(() -> scanner.hasFlashUnit());
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem torch = shadowOf(activity).getOptionsMenu().findItem(R.id.action_scan_favorite);
        assertEquals(R.drawable.ic_flash_off_white_24dp, shadowOf(torch.getIcon()).getCreatedFromResId());

        // Each selection flips the torch state, 0 to 1 and back to 0, and swaps the icon to match.
        activity.onOptionsItemSelected(torch);
        assertEquals(1, scanner.getTorchState());
        assertEquals(R.drawable.ic_flash_on_white_24dp, shadowOf(torch.getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(torch);
        assertEquals(0, scanner.getTorchState());
        assertEquals(R.drawable.ic_flash_off_white_24dp, shadowOf(torch.getIcon()).getCreatedFromResId());

        View preview = activity.findViewById(R.id.capturePreview);
        View focus = activity.findViewById(R.id.imgFocus);
        // A tap at (100, 150) is a down and an up 50 ms later at the same point.
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 150, 0));
        Start.runUntil(() -> focus.getVisibility() == View.VISIBLE);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) focus.getLayoutParams();
        // The focus image is centred on the tap; for example, a width of 80 gives a left margin of
        // 100 - 40 = 60.
        assertEquals(100 - place.width / 2, place.leftMargin);
        assertEquals(150 - place.height / 2, place.topMargin);
        // SystemClock follows the looper clock that runUntil advances by 50 ms a step, so this
        // measures the app's time, not wall time.
        long shown = SystemClock.uptimeMillis();
        Start.runUntil(() -> focus.getVisibility() != View.VISIBLE);
        assertTrue(SystemClock.uptimeMillis() - shown >= 2500);
    }
}
