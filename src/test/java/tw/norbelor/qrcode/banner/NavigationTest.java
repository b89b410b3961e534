/*
 * Checks how the app moves between its pages under Robolectric: back from each page, the exit
 * dialog and the exit page, the camera permission page, the content page shown during the billing
 * check, the home item's guide link and the banner page. The helpers press back and run the main
 * looper, read the page that Start.shownPage reports, and wait out the exit dialog, whose close
 * button appears only after real time has passed. permissionPage chains the exit dialog and the
 * exit page's scan button to reach the permission page, which two tests then resume with the
 * camera granted or still refused. Setting the camera.image system property to a picture path
 * leads the scanner to the result page.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.scan.BannerFragment;
import app.scan.CameraPermissionFragment;
import app.scan.ContentFragment;
import app.scan.CropScanFragment;
import app.scan.HistoryFragment;
import app.scan.MainMenuFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Moving between pages, leaving the app, and the other screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @After
    public void noPicture() {
        // camera.image is a JVM-wide property, so it is cleared even when a test fails before
        // clearing it itself; otherwise a later test's scanner would still find a picture.
        System.clearProperty("camera.image");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Only the key press is sent, with no release; idle then runs whatever page change the
        // press queued.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Fragment shown(Activity activity) {
        return Start.shownPage(activity);
    }

    /** Back on the scanner: the exit dialog; its close button, shown after two seconds, leads to the exit page. */
    private static Dialog closeExitDialog(Activity activity) throws Exception {
        // The clock starts before back, so the two-second check below measures from the moment the
        // dialog opens.
        long start = System.currentTimeMillis();
        back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog.findViewById(R.id.showExitAppLink_close);
        // The close button starts invisible, so the loop sleeps and runs the looper until it
        // becomes visible or ten seconds have gone by.
        assertEquals(View.INVISIBLE, close.getVisibility());
        while (close.getVisibility() != View.VISIBLE && System.currentTimeMillis() - start < 10_000) {
            Thread.sleep(20);
            idle();
        }
        // At least 2000 ms must have passed before close showed, so a button that appears at once
        // fails here.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        close.performClick();
        idle();
        return dialog;
    }

    /** MainFragmentActivity run to the scanner, then through the exit page's scan button to the permission page. */
    private static ActivityController<MainFragmentActivity> permissionPage() throws Exception {
        // setup() takes the activity through create, start and resume; idle then lets it reach the
        // scanner.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        MainFragmentActivity activity = controller.get();
        idle();
        assertTrue(shown(activity) instanceof ScannerFragment);
        // Closing the exit dialog leaves the app on the exit page, whose btnscan leads to the
        // permission page because the camera has not been granted.
        closeExitDialog(activity);
        activity.findViewById(R.id.btnscan).performClick();
        idle();
        assertTrue(shown(activity) instanceof CameraPermissionFragment);
        // The permission page must have asked for the camera as the first permission of the last
        // request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        return controller;
    }

    @Test
    public void backOnTheScannerLeadsThroughTheExitDialogToTheExitPage() throws Exception {
        Activity activity = Start.runUntil(ScannerFragment.class);
        Dialog dialog = closeExitDialog(activity);
        // The promo inside the dialog's container must show the app's name as its title.
        FrameLayout promo = dialog.findViewById(R.id.showExitAppDialog_container);
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) promo.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(dialog.isShowing());
        assertTrue(shown(activity) instanceof MainMenuFragment);

        // Back on the exit page finishes the activity instead of returning to the scanner.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsFromEachPageToTheScanner() throws Exception {
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_history));
        idle();
        assertTrue(shown(activity) instanceof HistoryFragment);
        back(activity);
        assertTrue(shown(activity) instanceof ScannerFragment);

        // Picking a picture needs the media permission; with it granted, the select item starts a
        // pick for result, which the test answers with a file holding a QR code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_select));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestPictures.qrCode("gallery"))));
        idle();
        assertTrue(shown(activity) instanceof CropScanFragment);
        back(activity);
        assertTrue(shown(activity) instanceof ScannerFragment);

        // The content page and the banner page are put into mainframe directly under the tag
        // TAG_FRAGMENT, and back from each must return to the scanner.
        for (Fragment page : new Fragment[] {new ContentFragment(), new BannerFragment()}) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainframe, page, "TAG_FRAGMENT").commit();
            idle();
            back(activity);
            assertTrue(shown(activity) instanceof ScannerFragment);
        }

        // A picture given through camera.image lets the scanner read a code and show the result
        // page; the property is cleared before back, so the scanner that back reopens finds no
        // picture and stays put.
        System.setProperty("camera.image", TestPictures.qrCode("scanned").getPath());
        Start.runUntil(() -> shown(activity) instanceof QrResultFragment);
        System.clearProperty("camera.image");
        back(activity);
        assertTrue(shown(activity) instanceof ScannerFragment);
    }

    @Test
    public void theCameraPermissionOnceHeldOpensTheScannerWhoseBackNowGoesStraightToTheExitPage() throws Exception {
        ActivityController<MainFragmentActivity> controller = permissionPage();
        MainFragmentActivity activity = controller.get();
        // The system's permission dialog pauses the page; the user allows the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        idle();
        // On resume the permission page finds the camera granted and replaces itself with the
        // scanner.
        assertTrue(shown(activity) instanceof ScannerFragment);

        // With the permission once held, back on the scanner goes straight to the exit page, so
        // the only dialog shown in the whole test is the exit dialog from permissionPage.
        back(activity);
        assertTrue(shown(activity) instanceof MainMenuFragment);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // btnexit on the exit page finishes the activity.
        activity.findViewById(R.id.btnexit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCameraPermissionRefusedAgainSaysWhyAndCloses() throws Exception {
        ActivityController<MainFragmentActivity> controller = permissionPage();
        // Resuming without the grant counts as a second refusal: the page stays, an alert says the
        // camera is needed, and its positive button finishes the activity.
        controller.pause().resume();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.activate_camera), shadowOf(alert).getMessage().toString());
        assertTrue(shown(controller.get()) instanceof CameraPermissionFragment);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theContentPageShowsWhileTheBillingCheckIsUnderWay() {
        // Only create and start run, with no resume, and the looper is stepped one task at a time,
        // so the first page shown is caught before later tasks replace it.
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).create().start().get();
        while (shown(activity) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The content page comes first, with btn_extra gone while the billing check runs; draining
        // the looper then moves on to the scanner.
        assertTrue(shown(activity) instanceof ContentFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_extra).getVisibility());
        idle();
        assertTrue(shown(activity) instanceof ScannerFragment);
    }

    @Test
    public void theHomeExitAdHandlerOpensTheQuickGuideWithoutALoadedExitAd() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
        // With no exit ad loaded, the home item starts a view intent for the quick guide page.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_home));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("http://blog.example/2016/12/quick-guide-of-qr-code-reader.html", guide.getDataString());
    }

    @Test
    public void theBannerPageShowsItsMessageOrTheEndDateAndItsButtonsScanOrClose() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
        BannerFragment banner = new BannerFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainframe, banner, "TAG_FRAGMENT").commit();
        idle();
        // With no end time stored, the banner shows msg_banner, and button_ok leads to the
        // scanner.
        assertEquals(activity.getString(R.string.msg_banner), ((TextView) activity.findViewById(R.id.text_info)).getText().toString());
        activity.findViewById(R.id.button_ok).performClick();
        idle();
        assertTrue(shown(activity) instanceof ScannerFragment);

        // Three days ahead in milliseconds: 3 × 24 × 3600 = 259,200 seconds, times 1000 gives
        // 259,200,000; the L makes the last multiplication a long one.
        long stop = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        // commit writes the end time to the APPDATA preferences synchronously, so the new banner
        // page reads it as soon as it is created.
        activity.getSharedPreferences("APPDATA", Activity.MODE_PRIVATE).edit().putLong("REMOVEBANNERTIMESTAMPSTOP", stop).commit();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainframe, new BannerFragment(), "TAG_FRAGMENT").commit();
        idle();
        // With the end time stored, the text is msg_banner_info filled with that date formatted
        // MM/dd/yyyy in the default time zone, and button_close finishes the activity.
        assertEquals(activity.getString(R.string.msg_banner_info, new SimpleDateFormat("MM/dd/yyyy").format(new Date(stop))),
                ((TextView) activity.findViewById(R.id.text_info)).getText().toString());
        activity.findViewById(R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
