/*
 * Checks when the app asks Play for an in-app review, and that a failed request leaves the app on
 * screen. The first test drives the whole app through Start with a QR picture given to the virtual
 * camera by the camera.image property. It reads two preference files: APPDATA's APPCOUNT for
 * launches and APPREVIEWRATING's per-day COUNT_ key for requests. The second test calls
 * ReviewFlowTask directly to show that the form starts only when the request task carries review
 * info.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The review request. Here, as on a device without the Play Store, Play's review library
 * answers the request with PLAY_STORE_NOT_FOUND, so the app shows no review form.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewRequestTest {
    /**
     * The test's application is the app under test, so its preference files are the ones the app
     * writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this the picture would stay set for later tests in the same JVM, and their scanner
     * page would scan it too.
     */
    @After
    public void clearCamera() {
        System.clearProperty("camera.image");
    }

    /**
     * Reads the key made of COUNT_ and today's local yyyyMMdd, so a request recorded on another
     * day is not counted; it gives 0 when nothing was recorded today.
     */
    private int reviewsAskedToday() {
        return app.getSharedPreferences("APPREVIEWRATING", 0)
                .getInt("COUNT_" + new SimpleDateFormat("yyyyMMdd").format(new Date()), 0);
    }

    /**
     * Back leads to the scanner page, which scans the still-set picture into a new result page;
     * waiting for the scanner first keeps the second wait from passing at once on the old result
     * page.
     */
    private void backToTheNextResult() throws Exception {
        Start.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Start.runUntil(() -> Start.shownPage(Start.current) instanceof ScannerFragment);
        Start.runUntil(() -> Start.shownPage(Start.current) instanceof QrResultFragment);
    }

    @Test
    public void theFirstLaunchAsksForAReviewOnceADayAndTheSecondLaunchDoesNot() throws Exception {
        System.setProperty("camera.image", TestPictures.qrCode("https://example.org/menu?id=42").getPath());
        SharedPreferences appData = app.getSharedPreferences("APPDATA", 0);
        // The first launch counts one launch and records one request.
        Start.runUntil(QrResultFragment.class);
        assertEquals(1, appData.getInt("APPCOUNT", 0));
        assertEquals(1, reviewsAskedToday());
        // A second scan in the same launch and on the same day makes no second request, so the
        // count stays 1.
        backToTheNextResult();
        assertEquals(1, reviewsAskedToday());
        // The request failed (no Play Store), so no review form came up over the app.
        assertTrue(Start.current instanceof MainFragmentActivity);

        // As on a later day: today's slot is free again, but the second launch does not ask.
        app.getSharedPreferences("APPREVIEWRATING", 0).edit().clear().commit();
        // Start launches the launcher activity anew, so this is a second launch; with today's slot
        // cleared it still records no request, so asking depends on the launch count and not only
        // on the day's slot.
        Start.runUntil(QrResultFragment.class);
        assertEquals(2, appData.getInt("APPCOUNT", 0));
        assertEquals(0, reviewsAskedToday());
    }

    @Test
    public void theReviewFormIsLaunchedOnlyWithTheRequestsReviewInfo() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Drops whatever setup itself started, so the checks below see only what ReviewFlowTask
        // starts.
        shadowOf(app).clearNextStartedActivities();

        // A task whose result is null gives no review info, so nothing may be started.
        new ReviewFlowTask(activity, Tasks.forResult(null), ReviewManagerFactory.create(activity)).run();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The fake manager's request completes with review info; handed to the real manager, it
        // starts Play's dialog wrapper activity with a confirmation_intent extra.
        Task request = new FakeReviewManager(activity).requestReviewFlow();
        new ReviewFlowTask(activity, request, ReviewManagerFactory.create(activity)).run();
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.hasExtra("confirmation_intent"));
    }
}
